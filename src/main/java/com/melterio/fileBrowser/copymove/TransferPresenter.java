/*
 * Drives copy, move and restore flows. A request opens the destination picker with a callback, and
 * the folder the user picks starts a transfer request whose reply queues a server task watched by
 * CopyTaskListener. That listener reports results or conflicts. A conflict choice comes back
 * through the TransferListener methods, which tag the ConflictInfo with a handler and resend the
 * request. Encrypted targets go through validatePassphrase, which, once the passphrase is valid,
 * resends the single-item transfer with the passphrase as its path. The view, context and api from
 * the base class are shared by every callback.
 */
package com.melterio.fileBrowser.copymove;

import app.action.transfer.TransferAction.TransferMode;
import app.action.transfer.TransferAction.TransferRequest;
import app.transfer.ValidateOp;
import app.request.RequestHandler;
import app.session.ConflictInfo;
import app.session.FileMetadata;
import app.session.FilePaths;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.Task;

import com.melterio.fileBrowser.create.PresenterBase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * MVP Presenter for Transfer operations (copy, move, restore)
 */
public class TransferPresenter extends PresenterBase<TransferView> implements TransferListener {

    /**
     * One task runner for all copy tasks; runCopyTask initialises it again with a fresh listener
     * each time it runs.
     */
    private Task queue;

    public TransferPresenter(ServiceRegistry context, TransferView view, RequestHandler queue) {
        super(context, view);
        this.queue = queue;
    }

    /**
     * Builds a one-entry list whose remote path is source and target joined by a slash, and whose
     * local path is name. For example, ("/a", "b", "/x/b") gives remote "/a/b" and local "/x/b".
     */
    List<FilePaths> createPathEntries(String source, String target, String name) {
        List<FilePaths> items = new ArrayList<>();
        FilePaths entry = new FilePaths();
        entry.setRemotePath(source + "/" + target);
        entry.setLocalPath(name);
        items.add(entry);
        return items;
    }

    /**
     * Each href becomes an entry pointing at href plus "/" plus its own encoded file name, so
     * every item keeps its name in the destination folder. conflictInfo is null on a first attempt
     * and set when resending after a conflict.
     */
    void startBatchTransfer(TransferMode op, ConflictInfo conflictInfo, String href, String... hrefs) {
        view.showStarted(op);
        List<FilePaths> filePaths = new LinkedList<>();
        for (String name : hrefs) {
            FilePaths entry = new FilePaths(name, href + "/" + StringUtils.toEncodedUri(StringUtils.getFileName(name)));
            filePaths.add(entry);
        }
        TransferRequest batch = new TransferRequest();
        batch.items = filePaths;
        batch.target = conflictInfo;
        batch.mode = op;
        // The callback keeps this same list, so a later conflict can resend exactly these entries.
        api.execute(batch, context, new BatchMoveCallback(this, batch, filePaths));
    }

    /**
     * Single-item variant: every href maps to href plus "/" plus the encoded name, so all entries
     * share one destination name. path is null except after passphrase validation, when it carries
     * the passphrase.
     */
    void startTransfer(String path, TransferMode op, ConflictInfo conflictInfo, String href, String name, String... hrefs) {
        view.showStarted(op);
        List<FilePaths> filePaths = new LinkedList<>();
        for (String href1 : hrefs) {
            FilePaths entry = new FilePaths(href1, href + "/" + StringUtils.toEncodedUri(name));
            filePaths.add(entry);
        }
        TransferRequest singleItemBatch = new TransferRequest();
        singleItemBatch.items = filePaths;
        singleItemBatch.target = conflictInfo;
        singleItemBatch.path = path;
        // RESTORE is sent as COPY. The callback still gets op, so the listener treats the result
        // as a restore and shows a single-item result.
        singleItemBatch.mode = op == TransferMode.RESTORE
                ? TransferMode.COPY
                : op;
        api.execute(singleItemBatch, context, new CopyTaskCallback(this, op, href, name, hrefs));
    }

    /**
     * Validates the passphrase against the link stored for href. ValidatePassphraseTask then
     * either restarts the transfer into folder with the passphrase or prompts again, reading the
     * target href from download.
     */
    void validatePassphrase(String code, String href, FileMetadata download, TransferMode operation, String folder, String name, String itemHref) {
        FolderState settings = context.get(FolderState.class);
        ValidateOp.ValidateParams originParams = new ValidateOp.ValidateParams();
        originParams.origin = settings.getLinkFor(href);
        originParams.code = code;
        api.execute(originParams, context, new ValidatePassphraseTask(this, code, operation, folder, name, itemHref, download));
    }

    public void runCopyTask(TransferMode operation, FileMetadata download, List<FilePaths> items) {
        // The listener receives operation and items, so it can word the result, remove moved
        // targets from the registry and resend on conflict.
        queue.init(context, download, 300, new CopyTaskListener(this, operation, items));
        queue.execute();
    }

    /**
     * Create a callback to run a single item transfer operation
     *
     * @param i    the transfer mode (copy, move, restore)
     * @param name the name of the item
     * @param href the href of the item
     * @return the created callback, non-null
     */
    public HrefCallback createSingleTargetCallback(TransferMode i, String name, String href) {
        return new SingleTargetCallback(this, i, name, href);
    }

    /**
     * Create a callback to run a batch transfer operation
     *
     * @param i     the transfer mode (copy, move, restore)
     * @param hrefs the list of item hrefs
     * @return the created callback, non-null
     */
    public HrefCallback createMultiTargetCallback(TransferMode i, String... hrefs) {
        return new MultiTargetCallback(this, i, hrefs);
    }

    @Override
    public void requestRename(TransferMode transferMode, ConflictInfo conflictInfo, List<FilePaths> filePaths) {
        // The handler label goes on the shared ConflictInfo before either branch runs, because
        // that object travels with the resent request as its target.
        conflictInfo.handler = "Rename";
        // A non-null list means the conflict came from a batch. Null means a single item, rebuilt
        // from the parent of the conflict source href and the target's token and href.
        if (filePaths != null) {
            startBatchTransfer(transferMode, conflictInfo, filePaths);
        } else {
            startTransfer(null, transferMode, conflictInfo, StringUtils.getParentPath(conflictInfo.getSource().href), conflictInfo.getTarget().token, conflictInfo.getTarget().href);
        }
    }

    @Override
    public void requestCopy(ArrayList<SharedItem> itemsToCopy) {
        // Parallel arrays: the hrefs feed the batch callback, and the items feed the picker.
        String[] hrefsToCopy = new String[itemsToCopy.size()];
        SharedItem[] items = new SharedItem[itemsToCopy.size()];
        for (int i = 0; i < itemsToCopy.size(); i++) {
            hrefsToCopy[i] = itemsToCopy.get(i).href;
            items[i] = itemsToCopy.get(i);
        }
        // The folder chosen in the picker reaches MultiTargetCallback, which calls
        // startBatchTransfer with these hrefs.
        view.openDestinationPicker(TransferMode.COPY, createMultiTargetCallback(TransferMode.COPY, hrefsToCopy), items);
    }

    @Override
    public void requestMoveItem(SharedItem itemToMove) {
        // Single-item move: the item's token becomes the destination name, and its href the
        // source.
        view.openDestinationPicker(TransferMode.MOVE, createSingleTargetCallback(TransferMode.MOVE, itemToMove.token, itemToMove.href), itemToMove);
    }

    @Override
    public void requestOverride(TransferMode transferMode, ConflictInfo conflictInfo, List<FilePaths> filePaths) {
        conflictInfo.handler = "Override";
        if (filePaths != null) {
            startBatchTransfer(transferMode, conflictInfo, filePaths);
        } else {
            conflictInfo.getSource();
            conflictInfo.getTarget();
            startTransfer(null, transferMode, conflictInfo, StringUtils.getParentPath(conflictInfo.getSource().href), conflictInfo.getTarget().token, conflictInfo.getTarget().href);
        }
    }

    @Override
    public void requestSkip(TransferMode transferMode, ConflictInfo conflictInfo, List<FilePaths> filePaths) {
        // Same routing as requestRename and requestOverride: the server leaves the conflicting item as it is.
        conflictInfo.handler = "Skip";
        if (filePaths != null) {
            startBatchTransfer(transferMode, conflictInfo, filePaths);
        } else {
            startTransfer(null, transferMode, conflictInfo, StringUtils.getParentPath(conflictInfo.getSource().href), conflictInfo.getTarget().token, conflictInfo.getTarget().href);
        }
    }

    /** Sends the pending items again from the conflicting item's folder. */
    private void startBatchTransfer(TransferMode transferMode, ConflictInfo conflictInfo, List<FilePaths> filePaths) {
        // Each entry's local path is taken as the href to resend.
        String[] strings = new String[filePaths.size()];
        for (int i = 0; i < filePaths.size(); i++) {
            strings[i] = filePaths.get(i).getLocalPath();
        }
        // The resend goes into the parent folder of the conflict source href, with the handler
        // already set on conflictInfo.
        startBatchTransfer(transferMode, conflictInfo, StringUtils.getParentPath(conflictInfo.getSource().href), strings);
    }

    @Override
    public void requestMove(ArrayList<SharedItem> itemsToMove) {
        String[] hrefsToMove = new String[itemsToMove.size()];
        SharedItem[] items = new SharedItem[itemsToMove.size()];
        for (int i = 0; i < itemsToMove.size(); i++) {
            hrefsToMove[i] = itemsToMove.get(i).href;
            items[i] = itemsToMove.get(i);
        }
        // Same as requestCopy, with MOVE as the mode for both the picker and the callback.
        view.openDestinationPicker(TransferMode.MOVE, createMultiTargetCallback(TransferMode.MOVE, hrefsToMove), items);
    }

    @Override
    public void requestCopyItem(SharedItem itemToCopy) {
        // Single-item copy: the picked folder reaches SingleTargetCallback, which calls
        // startTransfer with the token as the name.
        view.openDestinationPicker(TransferMode.COPY, createSingleTargetCallback(TransferMode.COPY, itemToCopy.token, itemToCopy.href), itemToCopy);
    }
}
