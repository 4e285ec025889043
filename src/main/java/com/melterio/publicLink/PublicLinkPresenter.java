/*
 * Sends the item requests behind a link's screen: loading a link, creating one with a permission
 * and optional expiry, and disabling one. Each goes through the base class api with its own
 * callback, and that callback updates the PublicLinkView.
 */
package com.melterio.publicLink;

import java.util.Date;

import app.feed.ItemOp;
import app.feed.SharedLink;
import app.session.ServiceRegistry;
import app.usecase.api.model.LinkPermission;
import com.melterio.fileBrowser.create.PresenterBase;

public class PublicLinkPresenter extends PresenterBase<PublicLinkView>
  implements PublicLinkRequests
{
  public PublicLinkPresenter(ServiceRegistry services, PublicLinkView view)
  {
    super(services, view);
  }

  @Override
  public void loadItemLink(SharedLink link)
  {
    // Loading an existing link hides the loading indicator instead of showing it, unlike
    // createLink.
    this.view.setLoadingVisible(false);
    ItemOp.ItemParams params = new ItemOp.ItemParams();
    params.requestTag = link.href;
    params.useCache = true;
    params.feedEntry = link;
    this.api.execute(params, this.context, new LinkRevokeCallback(this));
  }

  @Override
  public void createLink(String path, String itemKey, LinkPermission permission, Date expiration)
  {
    this.view.setLoadingVisible(true);
    ItemOp.ItemParams params = new ItemOp.ItemParams();
    params.requestTag = path;
    params.itemKey = itemKey;
    params.fetchType = permission;
    // An expiry both sets since and turns on forceRefresh. Without one, since stays null and
    // forceRefresh is false.
    params.forceRefresh = (expiration != null);
    params.since = expiration;
    this.api.execute(params, this.context, new LinkCreateCallback(this));
  }

  @Override
  public void disableLink(SharedLink link)
  {
    // The caller's SharedLink is marked for removal before it is sent, so the flag stays set on
    // that object even if the request fails.
    link.remove = true;
    ItemOp.ItemParams params = new ItemOp.ItemParams();
    params.requestTag = link.href;
    params.feedEntry = link;
    params.useCache = true;
    this.api.execute(params, this.context, new LinkDisableCallback(this));
  }
}
