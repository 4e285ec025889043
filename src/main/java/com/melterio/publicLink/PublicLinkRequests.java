/*
 * Link actions a screen can ask for: loading, creating with a permission and optional expiry, and
 * disabling.
 */
package com.melterio.publicLink;

import java.util.Date;

import app.feed.SharedLink;
import app.usecase.api.model.LinkPermission;

public interface PublicLinkRequests
{
  void loadItemLink(SharedLink link);

  void createLink(String path, String itemKey, LinkPermission permission, Date expiration);

  void disableLink(SharedLink link);
}
