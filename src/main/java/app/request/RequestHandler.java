package app.request;

import android.os.Handler;
import android.util.Log;

import app.action.fetch.FetchAction;
import app.session.FileMetadata;
import app.session.ServiceRegistry;
import app.transport.ItemHandler;
import app.transport.Requester;
import app.transport.Task;

/**
 * Polls the state of a request and reports it to an {@link ItemHandler}.
 *
 * While the request is running, {@link StatusCallback} schedules the next poll on {@link #handler}.
 */
public class RequestHandler implements Task {

    /**
     * Handler used to schedule the next poll.
     */
    Handler handler;

    private ServiceRegistry session;

    FileMetadata request;

    int interval;

    ItemHandler listener;

    /**
     * The no-argument Handler binds to the calling thread's Looper, so init must run on such a
     * thread and before execute. interval is the postDelayed delay in milliseconds.
     */
    @Override
    public void init(ServiceRegistry session, FileMetadata request, int interval, ItemHandler listener) {
        this.handler = new Handler();
        this.session = session;
        this.request = request;
        this.interval = interval;
        this.listener = listener;
    }

    @Override
    public void execute() {
        /* Ask the requester service for the current state of the request. */
        Requester requester = session.get(Requester.class);
        // Each poll builds fresh params from the latest request, which StatusCallback replaces
        // after every result.
        FetchAction.FetchRequest params = new FetchAction.FetchRequest();
        params.path = request.getName();
        params.limit = request.getRevision();

        Log.d("DEBUG: ", "handleRequest()");
        requester.execute(params, session, new StatusCallback(this));
    }

    /**
     * Returns a new runnable on every call, so each scheduled poll is posted separately.
     */
    final Runnable createTask() {
        /* Create a task that runs the request again. */
        return new ExecuteRunnable(this);
    }

}
