/*
 * Posts an observer's folder result to the presenter on the UI thread, tagged with the search it
 * belongs to.
 */
package com.melterio.search;

import app.session.FolderInfo;

class ResultsRunnable
  implements Runnable
{
  final SearchCallback callback;
  final FolderInfo result;

  ResultsRunnable(SearchCallback callback, FolderInfo result)
  {
    this.callback = callback;
    this.result = result;
  }

  @Override
  public void run()
  {
    this.callback.presenter.sendResult(this.callback, this.result);
  }
}
