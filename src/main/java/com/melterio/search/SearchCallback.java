package com.melterio.search;

import app.session.ApiException;
import app.session.FolderInfo;
import app.transport.RemoteService;

/**
 * Both results and errors are re-posted through runOnUiThread. The cast requires the view to be a
 * SearchActivity.
 */
class SearchCallback
  implements RemoteService.ChangeObserver
{
  final SearchPresenter presenter;
  final SearchResultsView view;

  SearchCallback(SearchPresenter presenter, SearchResultsView view)
  {
    this.presenter = presenter;
    this.view = view;
  }

  @Override
  public void onError(ApiException error)
  {
    ((SearchActivity)this.view).runOnUiThread(new ErrorRunnable(this, error));
  }

  @Override
  public void onFolderChanged(FolderInfo result)
  {
    ((SearchActivity)this.view).runOnUiThread(new ResultsRunnable(this, result));
  }
}
