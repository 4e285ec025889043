/*
 * Completes a request from PublicLinkPresenter.disableLink by hiding the loading indicator, then
 * telling the view the link is disabled or, for a missing file, showing RESOURCE_NOT_FOUND.
 */
package com.melterio.publicLink;

import app.session.ApiException;
import app.transport.Requester;

class LinkDisableCallback extends Requester.ResponseCallback
{
  final PublicLinkPresenter presenter;

  LinkDisableCallback(PublicLinkPresenter presenter)
  {
    this.presenter = presenter;
  }

  @Override
  public void onError(ApiException.ErrorCode errorCode, String message)
  {
    // Only FILE_NOT_FOUND reaches the view as a link error; other codes stop after hiding the
    // loading indicator.
    super.onError(errorCode, message);
    ((PublicLinkView)this.presenter.view).hideLoading();
    if (errorCode == ApiException.ErrorCode.FILE_NOT_FOUND)
      ((PublicLinkView)this.presenter.view).showLinkError(LinkError.RESOURCE_NOT_FOUND, message);
  }

  @Override
  public void onResult(Object response)
  {
    ((PublicLinkView)this.presenter.view).hideLoading();
    ((PublicLinkView)this.presenter.view).showLinkDisabled();
  }
}
