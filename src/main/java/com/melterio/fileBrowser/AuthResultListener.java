package com.melterio.fileBrowser;

/**
 * Inner callback to handle continuing from auth validation requests.
 */
class AuthResultListener implements BrowserController.PathCallback {

	/**
	 * Once auth validation succeeds, the empty view is shown and browsing resumes at href.
	 */
	final AccessCheckCallback outer;

	AuthResultListener(AccessCheckCallback outer) {
		this.outer = outer;
	}

	@Override
	public void onResult(
		String href, String name) {
		outer.browser.listener.showEmpty();
		outer.browser.fetchInfo(href, name);
	}
}
