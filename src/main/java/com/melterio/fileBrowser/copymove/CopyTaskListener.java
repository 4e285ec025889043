package com.melterio.fileBrowser.copymove;

import app.action.transfer.TransferAction.TransferMode;
import app.session.ApiException;
import app.session.FileMetadata;
import app.session.FilePaths;
import app.session.StringUtils;
import app.transport.ItemHandler;
import app.transport.Registry;

import java.util.List;

/**
 * Handles the outcome of a queued copy/move task
 */
class CopyTaskListener implements ItemHandler {
    final TransferPresenter override;
    final TransferMode operation;
    final List<FilePaths> items;

    /**
     * Constructor
     * @param override the transfer presenter
     * @param operation the operation type (copy or move)
     * @param items the items to copy or move
     */
    CopyTaskListener(TransferPresenter override, TransferMode operation, List<FilePaths> items) {
        this.override = override;
        this.operation = operation;
        this.items = items;
    }

    @Override
    public void onSuccess(FileMetadata task) {
        override.view.hideProgress();
        // With no target nothing is reported, although progress has already been hidden.
        if (task.getOwner().getTarget() != null) {
            String name = task.getOwner().getTarget().token;
            String localPath = StringUtils.urlDecode(task.getOwner().getSource().href);
            // The owner's code holds the item count as text. A value that is not a number throws
            // NumberFormatException.
            int numItems = Integer.parseInt(task.getOwner().totalFiles);
            // Restore always gets the single-item message, whatever the count.
            if (numItems == 1 || operation == TransferMode.RESTORE) {
                override.view.showSingleResult(operation, name, localPath);
            } else {
                override.view.showMultiResult(operation, numItems, localPath);
            }
            // Only a move invalidates the target href in the registry. Copy and restore leave it
            // as it is.
            if (operation == TransferMode.MOVE) {
                Registry registry = override.context.get(Registry.class);
                registry.remove(task.getOwner().getTarget().href);
            }
        }
    }

    @Override
    public void onError(FileMetadata task) {
        override.view.hideProgress();
        String conflictType = task.getUrl();
        // The failure reason is read from the task URL and compared ignoring case. Any other
        // reason only hides progress.
        if (conflictType.equalsIgnoreCase("conflict")) {
            // The reason is stored on the owner before the conflict dialog receives it.
            task.getOwner().errorType = conflictType;
            override.view.showConflict(operation, override, task.getOwner(), this.items);
        } else if (conflictType.equalsIgnoreCase("quotaviolation")) {
            override.view.showError(ApiException.ErrorCode.NOT_ENOUGH_QUOTA, null);
        } else if (conflictType.equalsIgnoreCase("passphraserequire")) {
            // A null status makes the first prompt, which has no error line.
            override.view.showPassphrasePrompt(task.getOwner().getTarget().href, null, new PassphraseCallback(this, task));
        }
    }

    @Override
    public void onProgress(FileMetadata task) {
    }
}
