/*
 * Callback told when the shared-link list has been fetched, receiving its entries.
 */
package com.melterio.publicLink;

import java.util.ArrayList;

import app.feed.SharedLink;

public abstract interface PublicLinkListListener
{
  public abstract void onLinksLoaded(ArrayList<SharedLink> links);
}
