package app.webview;

class WebViewTimeoutTask implements Runnable {
    final PortalWebViewClient portal;

    WebViewTimeoutTask(PortalWebViewClient portal) {
        this.portal = portal;
    }

    @Override
    public void run() {
        // Reads the shared flag, so an older page's timer also ends a newer load that is still
        // running.
        if (portal.loading) {
            portal.screen.onBackPressed();
            portal.screen.showErrorMessage("Timeout - could not reach Portal");
        }
    }
}
