/*
 * Handles the answer to a link-creation request sent by PublicLinkPresenter.createLink. Either way
 * it first hides the loading indicator on the presenter's view. On success it shows the new link's
 * id and text. On failure it maps three server error codes to LinkError values.
 */
package com.melterio.publicLink;

import app.feed.ItemOp;
import app.session.ApiException;
import app.transport.Requester;

class LinkCreateCallback extends Requester.ResponseCallback
{
  final PublicLinkPresenter presenter;

  LinkCreateCallback(PublicLinkPresenter presenter)
  {
    this.presenter = presenter;
  }

  @Override
  public void onError(ApiException.ErrorCode errorCode, String message)
  {
    // The base class handling runs first. An error code other than the three checked below only
    // hides the loading indicator.
    super.onError(errorCode, message);
    ((PublicLinkView)this.presenter.view).hideLoading();
    if (errorCode == ApiException.ErrorCode.FILE_NOT_FOUND)
      ((PublicLinkView)this.presenter.view).showLinkError(LinkError.RESOURCE_NOT_FOUND, message);
    if (errorCode == ApiException.ErrorCode.PERMISSION_DENIED)
      ((PublicLinkView)this.presenter.view).showLinkError(LinkError.PERMISSION_DENIED, message);
    if (errorCode == ApiException.ErrorCode.EXPIRATION_DATE_INVALID)
      ((PublicLinkView)this.presenter.view).showLinkError(LinkError.EXPIRATION_DATE_INVALID, message);
  }

  @Override
  public void onResult(Object response)
  {
    ((PublicLinkView)this.presenter.view).hideLoading();
    // The response is cast to ItemOp.ItemResult without a check, so only that result type can
    // reach this callback.
    ItemOp.ItemResult result = (ItemOp.ItemResult)response;
    String itemId = result.itemId;
    String itemText = result.itemText;
    ((PublicLinkView)this.presenter.view).showLink(itemId, itemText);
  }
}
