package com.melterio.fileBrowser.rename;

import app.session.SharedItem;

/**
 * This interface specifies the required interactions that are needed for presenting the rename dialogs
 */
public interface RenameDialogHost {
    /**
     * Called with the resource the user wants to rename.
     *
     * @param resource Information about the resource.
     */
    void onResourceLoaded(SharedItem resource);

    /**
     * Called to indicate the user has a selected a name for this resource.
     *
     * @param resourceParentPath The path of this resource.
     * @param resourceName       The name of the file/folder to rename.
     * @param fileExtension      Extension of the resource being renamed.
     * @param isFolder           Is the user renaming a folder.
     * @param resourceRootPath   The folder containing the resource.
     * @param newResourceName    What was the new name the user has specified.
     */
    void onRenameSubmitted(String resourceParentPath,
                           String resourceName,
                           String fileExtension,
                           boolean isFolder,
                           String resourceRootPath,
                           String newResourceName);

    /**
     * This method requests that the resource is renamed on the server.
     * <p>
     * This may happen either after the user gave a new name, or after the user agreed to the extension change.
     * </p>
     *
     * @param parentFolderPath   the path of the resource
     * @param resourcePath       the current name of the resource
     * @param resourceRootPath   the folder containing the resource
     * @param newResourcePath    the name of the resource once this operation completes.
     */
    void onRenameRequested(String parentFolderPath, String resourcePath, String resourceRootPath, String newResourcePath);
}
