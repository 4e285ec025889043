/*
 * Receives each poll result for a RequestHandler, writes the returned metadata back onto it and
 * reports the state to its listener. Only the running state schedules another poll through the
 * owner's Android Handler, so polling stops once the request completes or fails.
 */
package app.request;

import android.util.Log;

import app.action.fetch.FetchAction;
import app.transport.Requester;

class StatusCallback extends Requester.ResponseCallback<FetchAction.FetchResult> {

    final RequestHandler owner;

    StatusCallback(RequestHandler handler) {
        this.owner = handler;
    }

    @Override
    public void onResult(FetchAction.FetchResult result) {
        // This is stored before the switch so that the next poll reads the updated name and
        // revision.
        owner.request = result.data;
        switch (owner.request.getType()) {
            case COMPLETED:
                Log.d("DEBUG: ", "onCompleted()");
                owner.listener.onSuccess(owner.request);
                break;
            case FAILED:
                Log.d("DEBUG: ", "onFailed()");
                owner.listener.onError(owner.request);
                break;
            case RUNNING:
                Log.d("DEBUG: ", "onRunning()");
                owner.listener.onProgress(owner.request);
                /* Poll again after the interval. */
                owner.handler.postDelayed(owner.createTask(), owner.interval);
                break;
        }
    }

}
