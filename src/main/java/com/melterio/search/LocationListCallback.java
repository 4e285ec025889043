/*
 * Shows the recent items when the request returns any. Otherwise, and on any error, it brings up
 * the keyboard instead.
 */
package com.melterio.search;

import app.session.ApiException;
import app.transport.RequestSender;
import app.usecase.files.RecentItemsUseCase;

class LocationListCallback
  implements RequestSender.ResponseHandler<RecentItemsUseCase.RecentItemsResponse>
{
  final SearchPresenter presenter;
  final SearchResultsView view;

  LocationListCallback(SearchPresenter presenter, SearchResultsView view)
  {
    this.presenter = presenter;
    this.view = view;
  }

  @Override
  public void onResult(RecentItemsUseCase.RecentItemsResponse response)
  {
    String[] items = response.items;
    // A null array and an empty array both count as having no recent items.
    if ((items != null) && (items.length > 0))
    {
      this.view.showRecent(items);
      return;
    }
    this.view.showKeyboard();
  }

  @Override
  public void onError(ApiException.ErrorCode errorCode, String message)
  {
    this.view.showKeyboard();
  }
}
