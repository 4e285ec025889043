/*
 * Handles the recent-items reply after removeRecent. With no items left it brings up the keyboard;
 * otherwise it passes a returned removedIndex to the view's setIcon. Errors are ignored.
 */
package com.melterio.search;

import app.session.ApiException;
import app.transport.RequestSender;
import app.usecase.files.RecentItemsUseCase;

class SuggestionCallback
  implements RequestSender.ResponseHandler<RecentItemsUseCase.RecentItemsResponse>
{
  final SearchPresenter presenter;
  final SearchResultsView view;

  SuggestionCallback(SearchPresenter presenter, SearchResultsView view)
  {
    this.presenter = presenter;
    this.view = view;
  }

  @Override
  public void onResult(RecentItemsUseCase.RecentItemsResponse response)
  {
    String[] items = response.items;
    if ((items == null) || (items.length == 0))
    {
      this.view.showKeyboard();
      return;
    }
    Integer removedIndex = response.removedIndex;
    // A reply with items but no removedIndex leaves the view unchanged.
    if (removedIndex != null)
      this.view.setIcon(removedIndex);
  }

  @Override
  public void onError(ApiException.ErrorCode errorCode, String message)
  {
  }
}
