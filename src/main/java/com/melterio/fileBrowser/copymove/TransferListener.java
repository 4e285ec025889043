/*
 * Actions a transfer view can ask of its presenter: copy or move one shared item or a list of
 * them, and settle a name conflict by rename, override or skip. The conflict actions also carry
 * the pending path entries.
 */
package com.melterio.fileBrowser.copymove;

import app.action.transfer.TransferAction.TransferMode;
import app.session.ConflictInfo;
import app.session.FilePaths;
import app.session.SharedItem;

import java.util.ArrayList;
import java.util.List;

public interface TransferListener {
    void requestRename(TransferMode mode, ConflictInfo info, List<FilePaths> items);

    void requestCopy(ArrayList<SharedItem> items);

    void requestMoveItem(SharedItem item);

    void requestOverride(TransferMode mode, ConflictInfo info, List<FilePaths> items);

    void requestSkip(TransferMode mode, ConflictInfo info, List<FilePaths> items);

    void requestMove(ArrayList<SharedItem> items);

    void requestCopyItem(SharedItem item);
}
