/*
 * Operations the search screen asks of its presenter: searches by query, path, sort and refresh,
 * cancelling, recent queries, tabs and messages. SearchPresenterFactory returns a SearchPresenter
 * as this type.
 */
package com.melterio.search;

public interface SearchPresenter2 {
	void searchWithRefresh(String query, String path, boolean folderOnly, boolean showProgress);
	
	void searchFor(String query);
	
	void searchIn(String query, String path);
	
	void searchRecent(String query);
	
	void searchPage(String query, String path, int sortBy, boolean ascending);
	
	void cancelSearch();
	
	void reload();
	
	void selectTab(int index);
	
	void showMessage(int stringResourceId);
	
	void removeRecent(String query);
	
	void setTabsVisible(boolean folderOnly, String path);
}
