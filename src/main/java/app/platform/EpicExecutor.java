/*
 * Dispatches request objects to handler actions on one of two fixed pools of five threads and
 * delivers outcomes on the main looper. execute finds the handler by the request's enclosing
 * class, derives a transaction name from it and acquires that name in the ReferenceTracker. It
 * then wraps the work in an AsyncWorkRunnable inside a CancellableTask and submits it to the
 * foreground or background pool. deliverResult and deliverError post outcomes to the main thread
 * and drop them when no callback was given.
 */
package app.platform;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.account.AccountOp;
import app.account.AccountOpImpl;
import app.action.Action;
import app.action.download.DownloadAction;
import app.action.download.DownloadActionImpl;
import app.action.fetch.FetchAction;
import app.action.fetch.FetchActionImpl;
import app.action.remove.RemoveAction;
import app.action.remove.RemoveActionImpl;
import app.action.rename.RenameAction;
import app.action.rename.RenameActionImpl;
import app.action.submit.SubmitAction;
import app.action.submit.SubmitActionImpl;
import app.action.transfer.TransferAction;
import app.action.transfer.TransferActionImpl;
import app.browse.BrowseHandler;
import app.browse.BrowseQuery;
import app.feed.FeedOp;
import app.feed.FeedOpImpl;
import app.feed.ItemOp;
import app.feed.ItemOpImpl;
import app.fetch.FetchHandler;
import app.fetch.FetchQuery;
import app.item.ItemHandler;
import app.item.ItemQuery;
import app.lookup.LookupOp;
import app.lookup.LookupOpImpl;
import app.media.MediaOp;
import app.media.MediaOpImpl;
import app.refcount.ReferenceTracker;
import app.register.RegisterHandler;
import app.register.RegisterQuery;
import app.session.ApiException;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.session2.SessionOp;
import app.session2.SessionOpImpl;
import app.session3.SessionHandler;
import app.session3.SessionQuery;
import app.signin.SignInHandler;
import app.signin.SignInQuery;
import app.sync.SyncOp;
import app.sync.SyncOpImpl;
import app.tags.TagQuery;
import app.tags.TagQueryHandler;
import app.transfer.TransferOp;
import app.transfer.TransferOpImpl;
import app.transfer.ValidateOp;
import app.transfer.ValidateOpImpl;
import app.transport.Requester;
import app.upload.FileUploadTask;
import app.upload.UploadTaskImpl;
import crash.CrashReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class EpicExecutor<ResponseType> implements Requester {
    /**
     * Counts in-flight transactions by name; execute acquires one per submitted request.
     */
    final ReferenceTracker tracker;
    private final ServiceRegistry services;
    /**
     * Background requests get their own pool so they cannot occupy the five foreground workers.
     */
    private final ThreadPoolExecutor executor;
    private final ThreadPoolExecutor backgroundExecutor;
    private final Handler mainHandler;

    /**
     * Keyed by the type enclosing each request class, so all requests nested in one type share a
     * single handler instance across all worker threads.
     */
    private Map<Class<?>, Action> epicHandlers = new HashMap<>();

    public EpicExecutor(ServiceRegistry locator) {
        services = locator;
        // newFixedThreadPool returns a ThreadPoolExecutor, which makes the cast hold; each pool
        // runs at most five tasks at once and queues the rest.
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
        backgroundExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
        epicHandlers.put(SignInQuery.class, new SignInHandler());
        epicHandlers.put(SessionQuery.class, new SessionHandler());
        epicHandlers.put(RegisterQuery.class, new RegisterHandler());
        epicHandlers.put(AccountOp.class, new AccountOpImpl());
        epicHandlers.put(FileUploadTask.class, new UploadTaskImpl());
        epicHandlers.put(TransferOp.class, new TransferOpImpl());
        epicHandlers.put(DownloadAction.class, new DownloadActionImpl());
        epicHandlers.put(ValidateOp.class, new ValidateOpImpl());
        epicHandlers.put(MediaOp.class, new MediaOpImpl());
        epicHandlers.put(RenameAction.class, new RenameActionImpl());
        epicHandlers.put(FetchAction.class, new FetchActionImpl());
        epicHandlers.put(SessionOp.class, new SessionOpImpl());
        epicHandlers.put(TransferAction.class, new TransferActionImpl());
        epicHandlers.put(SubmitAction.class, new SubmitActionImpl());
        epicHandlers.put(ItemQuery.class, new ItemHandler());
        epicHandlers.put(FetchAction.class, new FetchActionImpl());
        epicHandlers.put(ItemOp.class, new ItemOpImpl());
        epicHandlers.put(BrowseQuery.class, new BrowseHandler());
        epicHandlers.put(FetchQuery.class, new FetchHandler());
        epicHandlers.put(LookupOp.class, new LookupOpImpl());
        epicHandlers.put(RemoveAction.class, new RemoveActionImpl());
        epicHandlers.put(FeedOp.class, new FeedOpImpl());
        epicHandlers.put(SyncOp.class, new SyncOpImpl());
        epicHandlers.put(TagQuery.class, new TagQueryHandler());
        // Main-looper handler used to post every success and error callback to the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        tracker = services.get(ReferenceTracker.class);
    }

    void deliverResult(ResponseType result, ResponseCallback callback, String transaction) {
        if (null == callback)
            return;
        // Posts rather than calls, so the callback runs on the main thread whichever worker
        // produced the result.
        mainHandler.post(new AsyncSuccessRunnable(this, callback, result, transaction));
    }

    void deliverError(Throwable error, ResponseCallback callback, String transaction) {
        if (null == callback)
            return;
        // ApiException is treated as an expected outcome; any other throwable is also logged,
        // printed and reported as a crash before being posted.
        if (!(error instanceof ApiException)) {
            Logger.log(Log.INFO, "AsyncEpic", error.toString());
            error.printStackTrace();
            CrashReporter.report(error);
        }
        mainHandler.post(new AsyncErrorRunnable(this, error, callback, transaction));
    }

    @Override
    public <RequestType> Requester.Cancelable execute(RequestType request, ServiceRegistry locator, ResponseCallback callback) {
        return execute(request, locator, callback, false);
    }

    @Override
    public <RequestType> Requester.Cancelable execute(RequestType request, ServiceRegistry services, ResponseCallback callback, boolean isBackground) {
        // Requests are looked up by their enclosing class, so a request nested in SignInQuery
        // resolves to SignInHandler. A top-level or unregistered request gives null, and nothing
        // is submitted or acquired.
        Action epic = epicHandlers.get(request.getClass().getEnclosingClass());
        if (epic == null) {
            Log.e("MELTERIO", "You forgot to add the epic to the epics list");
            return null;
        }

        // Class.toString gives the kind word plus the full name. For an interface in the fixed
        // package, stripping that prefix leaves its short name as the transaction key passed to
        // the tracker and callbacks.
        String transaction = request.getClass().getEnclosingClass().toString();
        String trimText = "interface com.melterio.epics.";
        transaction = transaction.replaceFirst(trimText, "");
        // Acquired before submission, so the count also covers the time the task waits in the
        // queue.
        tracker.acquire(transaction);
        Runnable task = new AsyncWorkRunnable(this, epic, request, services, callback, transaction);
        CancellableTask cancelable = new CancellableTask(task);
        ThreadPoolExecutor pool = isBackground ? backgroundExecutor : executor;
        pool.submit(cancelable);
        // The caller gets the wrapper rather than the pool's Future, so cancel goes through
        // CancellableTask's own state.
        return cancelable;
    }

    /**
     * worker and cancelled are read and written only under this object's monitor, which orders
     * cancel against the start and end of run.
     */
    private class CancellableTask implements Runnable, Cancelable {

        private final Runnable task;
        private boolean cancelled;
        private Thread worker;

        private CancellableTask(Runnable runnable) {
            task = runnable;
        }

        @Override
        public synchronized void cancel() {
            // A task still waiting for a worker never runs: its callback hears of the cancel now.
            if (worker == null && !cancelled)
                deliverError(new ApiException(ApiException.ErrorCode.CANCELED), ((AsyncWorkRunnable) task).callback, ((AsyncWorkRunnable) task).key);
            // Once set, later cancels never send a second CANCELED error.
            cancelled = true;
            // A running task is only interrupted; it ends however its code reacts to the
            // interrupt, and no CANCELED error is sent from here.
            if (worker != null)
                worker.interrupt();

        }

        @Override
        public void run() {
            synchronized (this) {
                // A cancel that came first means the task is skipped; its callback was already
                // told in cancel.
                if (cancelled)
                    return;
                // Recording the thread lets cancel interrupt exactly this run.
                worker = Thread.currentThread();
            }
            try {
                task.run();
            } finally {
                synchronized (this) {
                    worker = null;
                    // After the run the task counts as cancelled with no worker, so a late cancel
                    // does nothing. Thread.interrupted clears any pending interrupt so it does not
                    // carry over to the next task on this pooled thread.
                    cancelled = true;
                    Thread.interrupted();
                }
            }
        }
    }
}
