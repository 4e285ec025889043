package com.melterio.fileBrowser.copymove;

import app.action.transfer.TransferAction.TransferMode;
import app.transfer.ValidateOp;
import app.session.ApiException;
import app.session.ConflictInfo;
import app.session.FilePaths;
import app.session.SharedItem;

import com.melterio.fileBrowser.BrowserController;

import java.util.List;

/**
 * MVP View interface for transfer operations (copy, move, restore)
 */
public interface TransferView {

    /**
     * Hide the progress dialog
     */
    void hideProgress();

    /**
     * Show an error message to the user
     *
     * @param result the error code
     * @param msg    the error message
     */
    void showError(ApiException.ErrorCode result, String msg);

    /**
     * Show that a transfer operation has started
     *
     * @param mode the transfer mode (copy, move, restore)
     */
    void showStarted(TransferMode mode);

    /**
     * Show result for multiple items transfer
     *
     * @param mode      the transfer mode
     * @param count     the number of items transferred
     * @param localPath the decoded path whose parent folder is shown as destination
     */
    void showMultiResult(TransferMode mode, int count, String localPath);

    /**
     * Show a name conflict dialog
     *
     * @param mode     the transfer mode
     * @param listener the transfer listener
     * @param info     the conflict information
     * @param items    the list of items involved in the conflict
     */
    void showConflict(TransferMode mode, TransferListener listener, ConflictInfo info, List<FilePaths> items);

    /**
     * Open the destination picker to choose where to copy/move items
     *
     * @param mode     the transfer mode (copy or move)
     * @param callback callback to receive the selected destination
     * @param items    the items to be transferred
     */
    void openDestinationPicker(TransferMode mode, HrefCallback callback, SharedItem... items);

    /**
     * Show result for single item transfer
     *
     * @param mode      the transfer mode
     * @param name      the name of the transferred item
     * @param localPath the decoded path whose parent folder is shown as destination
     */
    void showSingleResult(TransferMode mode, String name, String localPath);

    /**
     * Show passphrase input dialog
     *
     * @param href     the href of the encrypted folder
     * @param status   the current validation status (null for initial prompt, NOT_VALID for retry)
     * @param callback callback to receive the entered passphrase
     */
    void showPassphrasePrompt(String href, ValidateOp.ValidateStatus status, BrowserController.PathCallback callback);
}
