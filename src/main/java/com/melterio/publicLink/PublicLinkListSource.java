/*
 * Loads the shared links for a feed URL and reads back the last list loaded.
 */
package com.melterio.publicLink;

import java.util.ArrayList;

import app.feed.SharedLink;

public abstract interface PublicLinkListSource
{
  public abstract ArrayList<SharedLink> getLinks();

  public abstract void loadLinks(String feedUrl);
}
