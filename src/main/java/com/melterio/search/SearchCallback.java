package com.melterio.search;

import app.session.ApiException;
import app.session.FolderInfo;
import app.transport.RemoteService;
import app.transport.RequestSender;
import app.usecase.files.FileSyncUseCase;

/**
 * One search: its direct response or error, which arrive on the UI thread, and the observer's
 * later results and errors, re-posted through runOnUiThread. The cast requires the view to be a
 * SearchActivity.
 */
class SearchCallback
  implements RemoteService.ChangeObserver, RequestSender.ResponseHandler<FileSyncUseCase.FileSyncResponse>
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
  public void onResult(FileSyncUseCase.FileSyncResponse response)
  {
    this.presenter.sendResponse(this, response);
  }

  @Override
  public void onError(ApiException.ErrorCode errorCode, String message)
  {
    this.presenter.sendError(this, errorCode, message);
  }

  @Override
  public void onFolderChanged(FolderInfo result)
  {
    ((SearchActivity)this.view).runOnUiThread(new ResultsRunnable(this, result));
  }
}
