package com.melterio.fileBrowser.copymove;

import app.action.transfer.TransferAction.TransferMode;

/**
 * Callback used in single item transfer operations
 */
class SingleTargetCallback implements HrefCallback {
    final TransferPresenter presenter;
    final TransferMode operation;
    final String name;
    final String href;

    /**
     * Constructor
     *
     * @param presenter  the transfer presenter
     * @param i          the transfer mode (copy, move, restore)
     * @param name       the name of the item
     * @param href       the href of the item
     */
    SingleTargetCallback(TransferPresenter presenter, TransferMode i, String name, String href) {
        this.presenter = presenter;
        this.operation = i;
        this.name = name;
        this.href = href;
    }

    @Override
    public void onHrefResolved(String resolvedHref) {
        // The first attempt sends no passphrase and no conflict info. The item href is the only
        // source, and its target is resolvedHref plus the encoded item name.
        presenter.startTransfer(null, operation, null, resolvedHref, name, this.href);
    }
}
