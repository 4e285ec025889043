package com.melterio.fileBrowser.copymove;

import app.action.transfer.TransferAction.TransferMode;

/**
 * Callback used in batch transfer operations
 */
class MultiTargetCallback implements HrefCallback {
    final TransferPresenter presenter;
    final TransferMode operation;
    final String[] items;

    /**
     * Constructor
     * @param presenter the transfer presenter
     * @param i the transfer mode (copy, move, restore)
     * @param items the hrefs of the items to transfer
     */
    MultiTargetCallback(TransferPresenter presenter, TransferMode i, String[] items) {
        this.presenter = presenter;
        this.operation = i;
        this.items = items;
    }

    @Override
    public void onHrefResolved(String resolvedHref) {
        // Each href in items keeps its own file name under resolvedHref. The first attempt sends
        // no conflict info.
        presenter.startBatchTransfer(operation, null, resolvedHref, items);
    }
}
