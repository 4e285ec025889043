package app.item;

import app.session.FilePaths;
import app.session.StringUtils;

/**
 * The location of an item to rename: the item's path (the first value, which the rename screens
 * call the parent path), its current name, the folder it is shown in, and its new name. As
 * FilePaths, the local path is the item's current path and the remote path the same folder with
 * the new name.
 */
public class ItemLocation extends FilePaths {

    public String parentFolderPath;
    public String resourcePath;
    public String resourceRootPath;
    public String newResourcePath;

    public ItemLocation(String parentFolderPath, String resourcePath, String resourceRootPath, String newResourcePath) {
        super(parentFolderPath, siblingPath(parentFolderPath, newResourcePath));
        this.parentFolderPath = parentFolderPath;
        this.resourcePath = resourcePath;
        this.resourceRootPath = resourceRootPath;
        this.newResourcePath = newResourcePath;
    }

    // The path of name in the folder that holds path.
    private static String siblingPath(String path, String name) {
        String parent = StringUtils.getParentPath(path);
        return parent.isEmpty() ? name : parent + "/" + name;
    }
}
