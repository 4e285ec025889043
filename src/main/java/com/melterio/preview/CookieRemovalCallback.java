/*
 * Completion callback handed to CookieManager.removeSessionCookies by WebPreviewFragment on API 21
 * and above; it holds that fragment.
 */
package com.melterio.preview;

import android.webkit.ValueCallback;

class CookieRemovalCallback implements ValueCallback<Boolean> {

    final WebPreviewFragment owner;

    CookieRemovalCallback(WebPreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(Boolean aBoolean) {

    }
}
