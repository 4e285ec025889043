package app.session;

public class DefaultFolderInfo extends FolderInfo {

	/**
	 * Sets path, and name from its last segment. id stays 0, so this equals any other folder whose
	 * id is 0.
	 */
	public DefaultFolderInfo(String path) {
		this.path = path;
		this.name = StringUtils.getFileName(path);
	}

}
