/*
 * View contract that the presenter drives: titles, paths, messages, result and recent lists,
 * keyboard, refresh, and screen states such as empty, loading and results. SearchPresenterFactory
 * hands it to the presenter through a weak reference.
 */
package com.melterio.search;

import java.util.List;

import app.session.ApiException;

public interface SearchResultsView {
	void showTitle(String s);
	void showPath(String path);
	void showError(String errorText);
	void showInfo(String infoMessage);
	void showResultList(List<SearchResult> resultList);
	void showRecent(String[] recents);
	void showQueryHint(String message);
	void finishSearch();
	void setActionEnabled(int resourceId, boolean enabled);
	void setIcon(int resourceId);
	void showStatus(int stringResourceId);
	void showToast(String message);
	void showDialog(ApiException.ErrorCode errorCode, String message);
	void hideKeyboard();
	void showKeyboard();
	void hideRefresh();
	void hideAll();
	void showEmpty();
	void showResults();
	void showLoading();
	void setRefreshing(boolean refreshing);
}
