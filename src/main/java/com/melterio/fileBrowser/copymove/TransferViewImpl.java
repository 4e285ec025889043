/*
 * Android implementation of the transfer view. It forwards progress, errors, status and snackbars
 * to the HostActivity, and builds the dialogs and intents itself. Picking a destination stores the
 * callback on the host and starts the folder browser for a result under the host's request code,
 * with one intent form for a single item and another for several. Conflicts open a
 * NameConflictDialog wired back to the listener, passphrases open a TextInputDialog, and results
 * show a snackbar with an undo label. Each message picks its string resource by mode: COPY and
 * MOVE have their own texts, and any other mode falls back to the error string.
 */
package com.melterio.fileBrowser.copymove;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import app.action.transfer.TransferAction.TransferMode;
import app.transfer.ValidateOp;
import app.platform.ObjectRegistry;
import app.platform.PlainActivity;
import app.session.ApiException;
import app.session.ConflictInfo;
import app.session.FilePaths;
import app.session.FolderState;
import app.session.SharedItem;
import app.session.StringUtils;

import com.melterio.fileBrowser.BrowserController;
import com.melterio.fileBrowser.FileBrowserActivity;
import com.melterio.fileBrowser.folderBrowser.FolderBrowserActivity;
import com.melterio.views.ActionToast;
import com.melterio.views.AlertDialogFragment;
import com.melterio.views.LayoutDialog;
import com.melterio.views.NameConflictDialog;
import com.melterio.views.TextInputDialog;

import java.util.ArrayList;
import java.util.List;

import pt.ptempresas.android.dvirtual360.R;

public class TransferViewImpl implements TransferView {
    /**
     * Every output goes through this host; it is protected, so subclasses can reach it too.
     */
    protected HostActivity host;
    private FolderState settings;
    /**
     * Holds the mode of the most recent conflict dialog shown.
     */
    private TransferMode pendingOperation;

    public TransferViewImpl(HostActivity host, FolderState settings) {
        this.host = host;
        this.settings = settings;
    }

    /**
     * Wraps one href in an array for the single-item picker intent.
     */
    private String[] singletonArray(String href) {
        return new String[]{href};
    }

    /**
     * Keeps, in order, only the hrefs of items whose isPublic flag is set. For example, [a public,
     * b not, c public] gives [a, c], and an empty array if none are public.
     */
    private String[] selectedHrefs(SharedItem[] items) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            SharedItem item = items[i];
            if (item.isPublic) {
                list.add(item.href);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    protected String getStringById(int resId) {
        return host.getString(resId);
    }

    protected Resources getResources() {
        return host.getResources2();
    }

    protected FragmentManager getSupportFragmentManager() {
        return host.getSupportFragmentManager();
    }

    @Override
    public void hideProgress() {
        host.hideProgress();
    }

    @Override
    public void showError(ApiException.ErrorCode result, String msg) {
        this.host.showError(result, msg);
    }

    @Override
    public void showStarted(TransferMode op) {
        // RESTORE falls to the default and shows the error string, because startTransfer passes
        // the original mode here rather than the COPY it sends.
        int messageId = 0;
        switch (op) {
            case COPY:
                messageId = R.string.copyProgress;
                break;
            case MOVE:
                messageId = R.string.moveProgress;
                break;
            default:
                messageId = R.string.error;
        }
        host.showStatus(host.getString(messageId));
    }

    @Override
    public void showConflict(TransferMode op, TransferListener listener, ConflictInfo conflictInfo, List<FilePaths> items) {
        NameConflictDialog dialog = new NameConflictDialog();
        dialog.setFileOperationListener(listener);
        dialog.setConflict(op, conflictInfo);
        dialog.setPendingItems(items);
        final Bundle bundle = new Bundle();
        bundle.putInt("layoutId", R.layout.name_conflict_menu);
        dialog.setArguments(bundle);
        // Recorded before the dialog is shown.
        pendingOperation = op;
        dialog.show(getSupportFragmentManager(), LayoutDialog.class.getName());
    }

    @Override
    public void openDestinationPicker(TransferMode mode, HrefCallback callback, SharedItem... items) {
        // The callback is stored on the host before the picker starts, so the picker's result can
        // be routed back to it.
        host.setCallback(callback);
        int messageId = 0;
        switch (mode) {
            case COPY:
                messageId = R.string.copy;
                break;
            case MOVE:
                messageId = R.string.move;
                break;
            default:
                messageId = R.string.error;
        }
        String title = getResources().getString(messageId);
        // The cast requires the host's activity to be a PlainActivity; otherwise it throws
        // ClassCastException.
        PlainActivity activity = (PlainActivity) host.getFragmentActivity();
        ObjectRegistry presenter = activity.getServiceLocator().get(ObjectRegistry.class);
        // Stores the current folder title in the registry under FileBrowserActivity before the
        // picker opens.
        presenter.store("", FileBrowserActivity.class, settings.getTitle());
        // The picker opens in the first item's parent folder. items must not be empty, or this
        // throws ArrayIndexOutOfBoundsException.
        String path = StringUtils.getParentPath(items[0].href);
        Intent data;
        // One item gets the item intent with its public flag and its own href. Several items get
        // the multiple intent, whose href list holds only the public items while the full item
        // array is still passed.
        if (items.length == 1) {
            data = FolderBrowserActivity.createItemIntent(host.getFragmentActivity(), title, "", "", items[0].isPublic, path, singletonArray(items[0].href), items[0], TransferMode.toCode(mode));
        } else {
            data = FolderBrowserActivity.createMultipleIntent(host.getFragmentActivity(), title, "", "", path, selectedHrefs(items), items, TransferMode.toCode(mode));
        }
        host.startActivityForResult(data, this.host.getRequestCode());
    }

    @Override
    public void showSingleResult(TransferMode op, String name, String localPath) {
        String message;
        // A null path leaves no destination to report, so the failure title is shown instead.
        if (localPath == null) {
            message = getStringById(R.string.renameFailedTitle);
        } else {
            String source = StringUtils.getParentFolderName(localPath);
            int messageId = 0;
            switch (op) {
                case COPY:
                    messageId = R.string.copyComplete;
                    break;
                case MOVE:
                    messageId = R.string.moveComplete;
                    break;
                default:
                    messageId = R.string.error;
            }
            // Name and folder are each shortened by ellipsize with 30 and 10. An empty parent
            // folder name shows the root folder label.
            message = String.format(getStringById(messageId), StringUtils.ellipsize(name, 30, 10), StringUtils.ellipsize(source.isEmpty() ? getStringById(R.string.root_folder_name) : source, 30, 10));
        }
        // Both result snackbars carry the undo button label.
        ActionToast toast = new ActionToast(this.host.getContext(), message, 1, getStringById(R.string.undoActionButton), null, false);
        host.showSnackbar(toast);
    }

    @Override
    public void showMultiResult(TransferMode op, int count, String localPath) {
        String message;
        // A count of zero shows the failure title instead of a count.
        if (count == 0) {
            message = getStringById(R.string.renameFailedTitle);
        } else {
            String source = StringUtils.getParentFolderName(localPath);
            int messageId = 0;
            switch (op) {
                case COPY:
                    messageId = R.string.multiCopyComplete;
                    break;
                case MOVE:
                    messageId = R.string.multiMoveComplete;
                    break;
                default:
                    messageId = R.string.error;
            }
            String subMessage = getStringById(messageId);
            String dstPath = StringUtils.ellipsize(source.isEmpty() ? getStringById(R.string.root_folder_name) : source, 30, 10);
            // For example, a count of 3 with parent folder "Docs" formats the multi-complete
            // string with 3 and "Docs".
            message = String.format(subMessage, count, dstPath);
        }
        ActionToast toast = new ActionToast(this.host.getContext(), message, 1, getStringById(R.string.undoActionButton), null, false);
        host.showSnackbar(toast);
    }

    @Override
    public void showPassphrasePrompt(String href, ValidateOp.ValidateStatus status, BrowserController.PathCallback listener) {
        TextInputDialog dialogFragment = new TextInputDialog();
        dialogFragment.setListener(listener);
        final Bundle args = new Bundle();
        args.putString("href", href);
        args.putInt("layoutId", R.layout.alert_input_dialog);
        // The title quotes the folder's file name taken from the href, such as "Secret" for an
        // href ending in /Secret.
        args.putString("alertTitle", String.format(getStringById(R.string.passphraseRequiredText), "\"" + StringUtils.getFileName(href) + "\""));
        // A null status adds no error line; NOT_VALID and TOO_MANY each add their own message.
        if (status == ValidateOp.ValidateStatus.NOT_VALID) {
            args.putString("errorMsg", getStringById(R.string.wrong_phassphrase_msg));
        } else if (status == ValidateOp.ValidateStatus.TOO_MANY) {
            args.putString("errorMsg", getStringById(R.string.too_many_wrong_phassphrase_msg));
        }
        args.putString("rightButtonText", getStringById(R.string.alertDialogOK));
        args.putString("leftButtonText", getStringById(R.string.alertDialogCancel));
        dialogFragment.setArguments(args);
        // Shown through the activity's framework fragment manager, not the support manager used
        // for the conflict dialog.
        dialogFragment.show(host.getFragmentActivity().getFragmentManager(), AlertDialogFragment.class.getName());
    }
}
