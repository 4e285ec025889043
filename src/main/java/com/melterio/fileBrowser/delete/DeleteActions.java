/*
 * Operations that the delete confirmation dialog and the restore flow invoke; DeletePresenter
 * implements them.
 */
package com.melterio.fileBrowser.delete;

import app.session.SharedItem;

public interface DeleteActions {

	void restore(SharedItem... items);

	void confirmDelete(String path, String... names);

	void delete(String path, String... names);

}
