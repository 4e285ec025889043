package com.melterio.fileBrowser.folderBrowser;

import android.content.Context;

import app.session.FolderState;
import app.session.ServiceRegistry;

import com.melterio.fileBrowser.FileBrowserAdapter2;

import java.util.Collections;
import java.util.HashSet;

/**
 * The state of the folder browser user interface.
 * <p>
 * It manages the information related to the folder we are currently in, and whether the user may select
 * it as the target location.
 * </p>
 */
public class FolderSelectionModel extends FileBrowserAdapter2 {
    private final FolderState resourceModel;
    /**
     * Path to a folder that may not be chosen as the target location for the operation.
     */
    private String startPath;
    /**
     * Paths of folders that, with their contents, are not valid target locations.
     */
    private HashSet<String> forbiddenFolders;

    /**
     * forbiddenFolders must not be null, because Collections.addAll throws on a null array.
     */
    public FolderSelectionModel(Context context, ServiceRegistry viewModel, String startPath, String[] forbiddenFolders) {
        super(context, viewModel);
        resourceModel = viewModel.get(FolderState.class);
        this.startPath = startPath;
        this.forbiddenFolders = new HashSet<String>();
        Collections.addAll(this.forbiddenFolders, forbiddenFolders);
    }

    /**
     * A substring match on path plus "/" catches descendants only: "/a" matches "/a/b" and
     * "/x/a/b", but not "/a" or "/ab". Empty entries are skipped, since "/" alone would match any
     * nested path.
     */
    private boolean isInsideForbiddenFolder(String resourcePath) {
        for (String forbiddenPath : forbiddenFolders) {
            if (0 < forbiddenPath.length()) {
                if (resourcePath.contains(forbiddenPath + "/")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Verify if the given folder name is the root.
     *
     * @param folderName Name we are looking for.
     */
    @Override
    public boolean isRootFolder(String folderName) {
        // The root is the empty name.
        return folderName.equals("");
    }

    /**
     * Can a new folder be created in this location.
     *
     * @return Depending if the current folder is a read-only folder or not.
     */
    @Override
    public boolean canCreateFolder() {
        // An empty current path bypasses the exact forbidden check, unlike in
        // isCurrentFolderForbidden.
        String currentPath = resourceModel.getTitle();
        // Folder creation is possible if:
        return resourceModel.getSettings().createFolder // READ_ONLY is not enabled on this folder.
               //
               && (0 >= currentPath.length() || !forbiddenFolders.contains(currentPath)) // The path is empty, or not a forbidden path.
               //
               && !isInsideForbiddenFolder(currentPath); // The user is not inside one of the forbidden paths.
    }

    /**
     * Can files be placed in this location.
     *
     * @return True when the current folder accepts new files.
     */
    public boolean isFolderSelectable() {
        return resourceModel.getSettings().createFile;
    }

    /**
     * Is the current folder one that the user can not select as the target location.
     *
     * @return True indicates the folder should be grayed-out.
     */
    public boolean isCurrentFolderForbidden() {
        String currentPath = resourceModel.getTitle();
        // An empty startPath never matches, so only forbidden folders are excluded then.
        boolean isStartPath = ((0 < startPath.length()) && currentPath.equals(startPath));
        return (forbiddenFolders.contains(currentPath) || isInsideForbiddenFolder(currentPath)) || isStartPath;
    }

    @Override
    public boolean isSeparator(int index) {
        return !resourceModel.getItem(index).isPublic;
    }

    @Override
    public boolean isPreviewOnly(int index) {
        return false;
    }
}
