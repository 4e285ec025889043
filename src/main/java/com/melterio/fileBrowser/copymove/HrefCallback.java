package com.melterio.fileBrowser.copymove;

/**
 * Callback receiving the destination href chosen for a copy/move operation
 */
public interface HrefCallback {

    /**
     * Callback invoked when the target href of a copy/move operation is resolved.
     *
     * @param resolvedHref the resolved destination href
     */
    void onHrefResolved(String resolvedHref);
}
