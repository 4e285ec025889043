package app.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FolderInfo implements Serializable {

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

	/**
	 * Equality and hash use only id, so folders with the same id are equal whatever their path or
	 * children.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof FolderInfo && ((FolderInfo)other).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

}
