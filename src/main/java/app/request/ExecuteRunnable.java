/*
 * Wraps a RequestHandler so that its execute call can be posted as a Runnable.
 */
package app.request;

class ExecuteRunnable implements Runnable {

    final RequestHandler handler;

    ExecuteRunnable(RequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.execute();
    }

}
