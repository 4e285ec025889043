package com.melterio.fileBrowser.copymove;

import app.action.transfer.TransferAction.TransferMode;
import app.transfer.ValidateOp;
import app.session.FileMetadata;
import app.transport.Requester;

/**
 * Callback used to start a copy/ move operation of an encrypted item after validating the passphrase
 */
class ValidatePassphraseTask extends Requester.ResponseCallback {
    final TransferPresenter presenter;
    final String code;
    final TransferMode operation;
    final String folder;
    final String name;
    final String itemHref;
    final FileMetadata task;

    /**
     * Constructor
     * @param presenter the transfer presenter
     * @param code the entered passphrase
     * @param operation the operation type (copy or move)
     * @param folder the destination folder href
     * @param name the name of the item
     * @param itemHref the href of the item
     * @param task the download task
     */
    ValidatePassphraseTask(TransferPresenter presenter, String code, TransferMode operation, String folder, String name, String itemHref, FileMetadata task) {
        this.presenter = presenter;
        this.code = code;
        this.operation = operation;
        this.folder = folder;
        this.name = name;
        this.itemHref = itemHref;
        this.task = task;
    }

    @Override
    public void onResult(Object o) {
        ValidateOp.ValidateResult originRes = (ValidateOp.ValidateResult) o;
        // Only VALID starts the transfer, now carrying the passphrase. Every other status,
        // TOO_MANY included, reprompts with NOT_VALID, so the view shows the wrong-passphrase
        // text.
        if (originRes.status == ValidateOp.ValidateStatus.VALID) {
            presenter.startTransfer(code, operation, null, folder, this.name, this.itemHref);
        } else {
            presenter.view.showPassphrasePrompt(task.getOwner().getTarget().href, ValidateOp.ValidateStatus.NOT_VALID, new PassphraseRetryCallback(this));
        }
    }
}
