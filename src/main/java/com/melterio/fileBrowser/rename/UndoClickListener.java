/*
 * Undo button of the rename-complete toast; a click asks the dialog host for another rename, using
 * the folder shown now as root path.
 */
package com.melterio.fileBrowser.rename;

import android.view.View;

class UndoClickListener implements View.OnClickListener {
    final RenameDialogManager presenter;
    final String resourcePath;
    final String resourceName;
    final String newResourceName;

    /**
     * The toast passes the renamed name as resourceName and the previous one as newResourceName,
     * which reverses the rename.
     */
    UndoClickListener(RenameDialogManager presenter, String resourcePath, String resourceName, String newResourceName) {
        this.presenter = presenter;
        this.resourcePath = resourcePath;
        this.resourceName = resourceName;
        this.newResourceName = newResourceName;
    }

    @Override
    public void onClick(View v) {
        presenter.dialogHost.onRenameRequested(resourcePath, resourceName, presenter.resourceModel.getTitle(), newResourceName);
    }
}
