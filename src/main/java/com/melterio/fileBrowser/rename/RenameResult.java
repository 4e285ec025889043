/*
 * Status passed to onRenameInput; NAME_CONFLICT adds the conflict error message.
 */
package com.melterio.fileBrowser.rename;

public enum RenameResult {
	OK,
	NAME_CONFLICT
}
