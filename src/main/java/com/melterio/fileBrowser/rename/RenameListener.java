package com.melterio.fileBrowser.rename;

import app.session.ApiException;

/**
 * Interface specifying actions a rename operation can notify a listener of.
 * <p>
 * The flow for the rename is as follows:
 * <ul>
 * <li>{@link #onRenameInput} asks the user for the new name.</li>
 * <li>If a file had an extension and the new name drops or changes it, {@link #onRemoveExtensionPrompt} or {@link #onChangeExtensionPrompt} is called</li>
 * <li>If something is supposed to be done, it starts with a {@link #onProgress()} call and ends with {@link #hideProgress()}</li>
 * <li>Next we have either {@link #showError} or {@link #onRenameResult}. A name conflict calls {@link #onRenameInput} again,
 * otherwise {@link #onRenameResult} notifies the user of the resource's new name.
 * </ul>
 * </p>
 */
public interface RenameListener {
    /**
     * Indicate to the user the rename failed, and some details that give reason to the failure.
     *
     * @param error  Reason why the rename failed.
     * @param errMsg A human readable message to show to the user.
     */
    void showError(ApiException.ErrorCode error, String errMsg);

    /**
     * Hide the progress indicator which was shown to tell user about event.
     */
    void hideProgress();


    /**
     * Warn the user before removing the file's existing extension.
     */
    void onRemoveExtensionPrompt(String resourcePath, String resourceName, String newResourceName);
    
    /**
     * Warn the user before modifying the file's existing extension.
     */
	void onChangeExtensionPrompt(String resourcePath, String resourceName, String newResourceName, String originalExtension);

	/**
     * Get from user the target name for the file.
     */
    void onRenameInput(String resourcePath, String resourceName, String fileExtension, boolean isFolder, RenameResult status);

    /**
     * Confirm with user that the rename operation has completed.
     */
    void onRenameResult(String parentFolderPath, String resourcePath, boolean isFolder, String resourceName);

    /**
     * Show user that work is being done.
     */
    void onProgress();

}
