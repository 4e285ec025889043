/*
 * Receives the shared-link feed requested by PublicLinkListPresenter.loadLinks, stores its entries
 * on the presenter and passes the same list on to the listener.
 */
package com.melterio.publicLink;

import java.util.ArrayList;

import app.feed.FeedOp;
import app.transport.Requester;

class LinkListCallback extends Requester.ResponseCallback
{
  final PublicLinkListPresenter presenter;

  LinkListCallback(PublicLinkListPresenter presenter)
  {
    this.presenter = presenter;
  }

  @Override
  public void onResult(Object response)
  {
    FeedOp.FeedResult result = (FeedOp.FeedResult)response;
    // The list is stored before the listener is told, so getLinks already returns it inside
    // onLinksLoaded.
    this.presenter.links = ((ArrayList)result.entries);
    this.presenter.listener.onLinksLoaded((ArrayList)result.entries);
  }
}
