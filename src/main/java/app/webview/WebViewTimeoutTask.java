package app.webview;

class WebViewTimeoutTask implements Runnable {
    final PortalWebViewClient portal;

    WebViewTimeoutTask(PortalWebViewClient portal) {
        this.portal = portal;
    }

    @Override
    public void run() {
        // Only the latest load's timer is still posted when it runs.
        if (portal.loading) {
            portal.screen.onBackPressed();
            portal.screen.showErrorMessage("Timeout - could not reach Portal");
        }
    }
}
