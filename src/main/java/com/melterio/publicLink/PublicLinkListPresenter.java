/*
 * Fetches the shared-link feed for a URL through the Requester service and keeps the last list
 * loaded. LinkListCallback fills the links field and notifies the listener. getLinks returns null
 * until the first load has answered.
 */
package com.melterio.publicLink;

import java.util.ArrayList;

import app.feed.FeedOp;
import app.feed.SharedLink;
import app.platform.EpicExecutor;
import app.session.ServiceRegistry;
import app.transport.Requester;

public class PublicLinkListPresenter
  implements PublicLinkListSource
{
  private ServiceRegistry services;
  private EpicExecutor linkService;
  ArrayList<SharedLink> links;
  final PublicLinkListListener listener;

  public PublicLinkListPresenter(ServiceRegistry services, PublicLinkListListener listener)
  {
    this.services = services;
    // The Requester entry in the registry is cast to EpicExecutor, so the registered service must
    // have that type.
    this.linkService = ((EpicExecutor)this.services.get(Requester.class));
    this.listener = listener;
  }

  @Override
  public ArrayList<SharedLink> getLinks()
  {
    return this.links;
  }

  @Override
  public void loadLinks(String feedUrl)
  {
    FeedOp.FeedParams params = new FeedOp.FeedParams();
    params.feedUrl = feedUrl;
    this.linkService.execute(params, this.services, new LinkListCallback(this));
  }
}
