package com.melterio.fileBrowser.rename;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.platform.PlainActivity;
import app.session.ApiException;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.StringUtils;

import com.melterio.views.ActionToast;
import com.melterio.views.AlertDialogFragment;
import com.melterio.views.ProgressDialog;
import com.melterio.views.RenameConfirmDialog;
import com.melterio.views.RenameDialog;

import pt.ptempresas.android.dvirtual360.R;

/**
 * The presenter class of the file rename operation UI.
 * <p>
 * This class will show all of the various dialogs required for the rename operation.
 * </p>
 */
public class RenameDialogManager implements RenameListener {
    /**
     * Our handler to run a task in the UI thread.
     */
    private final Handler handler;

    /**
     * Model holding the current folder information.
     */
    final FolderState resourceModel;


    /**
     * Popup showing that the rename is in progress.
     */
    ProgressDialog progressDialog;

    /**
     * Our activity to show popup windows on.
     */
    final PlainActivity activity;
    /**
     * Notified whenever progress is hidden. When null, nobody is notified.
     */
    private final RenameCallback callback;

    /**
     * The glue to perform the actual file rename.
     */
    RenameDialogHost dialogHost;

    /**
     * Construct a rename requester for the given folder model, and activity.
     * @param activity Activity to show the popup dialog on.
     * @param context The registry that provides the current folder model.
     * @param callback Notified when the progress is hidden, may be null.
     */
    public RenameDialogManager(PlainActivity activity,
                               ServiceRegistry context,
                               RenameCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The folder model is looked up once. Its title supplies the parent path for the confirm
        // dialog and for undo.
        this.resourceModel = context.get(FolderState.class);
        // Bound to the main looper, so the delayed progress show runs on the UI thread whichever
        // thread calls onProgress.
        this.handler = new Handler(Looper.getMainLooper());
    }

	/**
	 * Dismisses the progress dialog if visible.
	 */
	private void dismissProgressDialog() {
		// Dismiss only a visible dialog. hideProgress can run before the delayed show has fired,
		// or when onProgress was never called.
		if (progressDialog != null && progressDialog.isVisible()) {
			progressDialog.dismiss();
		}
	}
	
 
    /**
     * Asks the user to confirm dropping or changing an extension. The dialog reports to
     * dialogHost, so setDialogHost must have been called first.
     */
    private void showRenameDialog(String resourcePath, String resourceName, String newResourceName, String message)
	{
		RenameConfirmDialog dialog = new RenameConfirmDialog();
		dialog.setRenameListener(dialogHost);
		Bundle data = new Bundle();
		data.putInt("layoutId", R.layout.alert_dialog_with_header);
		// Here the parent path is the current folder title, whereas onRenameInput derives it from
		// resourcePath.
		data.putString("RESOURCE_PARENT_PATH", resourceModel.getTitle());
		data.putString("RESOURCE_PATH", resourcePath);
		data.putString("RESOURCE_NAME", resourceName);
		data.putString("NEW_RESOURCE_NAME", newResourceName);
		data.putString("RENAME_CONSENT_MESSAGE", message);
		dialog.setArguments(data);
		dialog.show(activity.getFragmentManager(), AlertDialogFragment.class.getName());
	}
	
	/**
	 * Hides the progress dialog if needed.
	 */
	@Override
	public void hideProgress() {
		dismissProgressDialog();
        // Cancels a pending show, so an operation that ends within 500 ms never shows the dialog.
        // A null token clears every callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.onComplete();
        }
    }

	/**
	 * Display a dialog warning the user of an error condition.
	 *
	 * @param errorCode    The code we encountered.
	 * @param errorMessage Details for the description of the specific error.
	 */
	@Override
	public void showError(ApiException.ErrorCode errorCode, String errorMessage) {
		// With no activity the error is dropped.
		if (activity != null) {
			activity.runOnUiThread(new ShowErrorRunnable(this, errorCode, errorMessage));
		}
	}

	/**
	 * Set this before any dialog is shown, because the dialogs hand the user's choices to this
	 * host.
	 */
	public void setDialogHost(RenameDialogHost host) {
		dialogHost = host;
	}

	@Override
	public void onRemoveExtensionPrompt(String resourcePath, String resourceName, String newResourceName) {
		showRenameDialog(resourcePath, resourceName, newResourceName, this.activity.getString(R.string.removedFileExtension));
	}
	
	@Override
	public void onChangeExtensionPrompt(String resourcePath, String resourceName, String newResourceName, String originalExtension) {
		// The extension the caller passes is formatted into the localized warning.
		showRenameDialog(resourcePath, resourceName, newResourceName, String.format(this.activity.getString(R.string.changedFileExtension), originalExtension));
	}

    /**
     * Get the target of the rename operation from the user.
     * <p>
     * This method will create the popup dialog to show the user with the update name text box.
     * When the user has made its selection / modification, the Glue logic class is going to be called to execute.
     * </p>
     *
     * @param resourcePath
     *            path of the resource
     * @param resourceName
     *            The old name
     * @param fileExtension
     *            The file extension
     */
    @Override
    public void onRenameInput(String resourcePath,
                              String resourceName, 
                              String fileExtension,
                              boolean isFolder,
                              RenameResult status) {
        RenameDialog dialog = new RenameDialog();
        dialog.setFileRenamer(dialogHost);
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", R.layout.alert_input_dialog);
        bundle.putString("alertTitle", this.activity.getString(isFolder ? R.string.renameFolder : R.string.renameFile));
        bundle.putString("RESOURCE_PARENT_PATH", StringUtils.getParentPath(resourcePath));
        bundle.putString("RESOURCE_PATH", resourcePath);
        bundle.putString("RESOURCE_NAME", resourceName);
        bundle.putString("RESOURCE_EXTENSION", fileExtension);
        bundle.putBoolean("RESOURCE_IS_FOLDER", isFolder);

        // Only a name conflict adds an error text, so the retried input shows why the last name
        // was rejected.
        if (status == RenameResult.NAME_CONFLICT) {
            bundle.putString("errorMsg", this.activity.getResources().getText(R.string.renameConflictMessage).toString());
        }
        bundle.putString("rightButtonText", this.activity.getString(R.string.alertDialogOK));
        bundle.putString("leftButtonText", this.activity.getString(R.string.alertDialogCancel));
        dialog.setArguments(bundle);
        dialog.show(this.activity.getFragmentManager(), AlertDialogFragment.class.getName());
    }

    /**
     * Notify the user the outcome of the file rename action.
     * <p>
     * This method will prepare a message to show to the user, and create the popup toast dialog to display the message with.
     * </p>
     * @param resourcePath
     *            path of the resource
     * @param resourceName
     *            The old name
     * @param isFolder
     *            Whether the resource is a folder
     * @param newResourceName
     *            the updated name
     */
    @Override
    public void onRenameResult(String resourcePath, String resourceName, boolean isFolder, String newResourceName) {
        String message;

		// A null new name selects the failure message instead of the completion pattern.
		if (newResourceName == null) {
			message = this.activity.getString(R.string.renameFailedTitle);
		} else {
            String renamePattern = this.activity.getString(R.string.renameComplete);
            String folderOrFile = this.activity.getString(isFolder ? R.string.folder : R.string.file);
			message = String.format(renamePattern, folderOrFile, StringUtils.ellipsize(newResourceName, 30, 10));
		}

        // The toast offers to undo the rename
		ActionToast toast = new ActionToast(
				this.activity,
                message,
				Toast.LENGTH_LONG,
				this.activity.getString(R.string.undoActionButton),
				new UndoClickListener(this, resourcePath, newResourceName, resourceName),
				false);
        this.activity.showToast(toast);
    }

    /**
     * Indicate to the user that an update operation is going on.
     * <p>
     * This method will create the progress dialog, and set its title.
     * It will also post a delayed task to actually display this progress dialog.
     * This method does so to wait a bit before displaying the progress bar
     * </p>
     */
    @Override
    public void onProgress() {
        String message = this.activity.getString(R.string.renameProgress);
        Bundle messageBundle = new Bundle();
        messageBundle.putString("PROGRESS_DIALOG_TITLE", message);
        // A new dialog replaces the field on every call. hideProgress dismisses only the latest
        // one.
        progressDialog = new ProgressDialog();
        progressDialog.setArguments(messageBundle);
        // The 500 ms delay lets fast operations call hideProgress and cancel this before anything
        // appears.
        handler.postDelayed(new ProgressDialogRunnable(this), 500);

    }

    /**
     * Called from hideProgress each time progress ends.
     */
    public interface RenameCallback {
        void onComplete();
    }
}
