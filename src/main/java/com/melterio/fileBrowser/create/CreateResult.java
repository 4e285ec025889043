/*
 * Tells showFolderDialog whether it opens fresh or after a failed request.
 */
package com.melterio.fileBrowser.create;

public enum CreateResult {
	OK, NAME_CONFLICT
}
