package com.melterio.fileBrowser.rename;

import app.session.FileMetadata;
import app.session.StringUtils;
import app.transport.ItemHandler;

/**
 * Handles the outcome of the task that fetches the renamed resource.
 */
class RenameTaskListener implements ItemHandler {

    final RenameController controller;

    RenameTaskListener(RenameController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(FileMetadata output) {
        // Progress ends before the outcome is reported, both here and in onError.
        controller.view.hideProgress();
        // Without share data the outcome is unknown. All nulls make the manager show the failure
        // message.
        if (output.getOwner().getTarget() == null) {
            controller.view.onRenameResult(null, null, false, null);
        }
        else {
            String rootFolderHREF = output.getOwner().getTarget().token;
            boolean isDirectory = output.getOwner().getTarget().isPublic;
            String path = output.getOwner().getSource().href; // the renamed item, which the undo renames back
            String resourceName = StringUtils.getFileName(StringUtils.urlDecode(output.getOwner().getSource().href));
            controller.view.onRenameResult(path, rootFolderHREF, isDirectory, resourceName);
        }
    }

    @Override
    public void onError(FileMetadata file) {
        controller.view.hideProgress();
        // Only a url equal to "conflict", ignoring case, reopens the input with the conflict
        // message. Other errors report all nulls so the manager shows the failure message.
        if (file.getUrl().equalsIgnoreCase("conflict")) {
            controller.view.onRenameInput(controller.resource.href,
                                          controller.resource.token,
                                          controller.resource.extension,
                                          controller.resource.isPublic,
                                          RenameResult.NAME_CONFLICT);
        }
        else {
            controller.view.onRenameResult(null, null, false, null);
        }
    }

    @Override
    public void onProgress(FileMetadata file) {
    }
}
