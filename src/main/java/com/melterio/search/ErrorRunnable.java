/*
 * Carries an observer error onto the UI thread, then hands its code and message to the presenter,
 * tagged with the search it came from.
 */
package com.melterio.search;

import app.session.ApiException;

class ErrorRunnable
  implements Runnable
{
  final SearchCallback callback;
  final ApiException error;

  ErrorRunnable(SearchCallback callback, ApiException error)
  {
    this.callback = callback;
    this.error = error;
  }

  @Override
  public void run()
  {
    this.callback.presenter.sendError(this.callback, this.error.getErrorCode(), this.error.getMessage());
  }
}
