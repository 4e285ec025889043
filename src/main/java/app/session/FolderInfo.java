/*
 * A serializable, cloneable description of a folder whose identity is its id alone. equals and
 * hashCode ignore the path, name and children.
 */
package app.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FolderInfo implements Serializable, Cloneable {

	public enum Permission				{ READ_ONLY, READ_WRITE, PREVIEW_ONLY }

	public int id;
	public String path;
	public FolderInfo.Permission kind;
	public String name;
	public SharedItem.ShareSettings permissions;
	public boolean shared;
	public boolean locked;
	public long modified;
	public List<SharedItem> children = new ArrayList<SharedItem>();

	/** The same folder with a list of children of its own. */
	public FolderInfo copy() {
		try {
			FolderInfo copy = (FolderInfo) clone();
			// clone is shallow, so the list is copied to keep adds and removes on the copy from
			// changing the original. The SharedItem objects themselves stay shared.
			copy.children = new ArrayList<SharedItem>(children);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof FolderInfo && ((FolderInfo)other).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

}
