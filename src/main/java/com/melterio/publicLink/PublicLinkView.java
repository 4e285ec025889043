/*
 * Screen side of the link requests: loading state, the created link, its disabling and typed
 * errors.
 */
package com.melterio.publicLink;

public abstract interface PublicLinkView
{
  public abstract void hideLoading();

  public abstract void showLinkError(LinkError error, String message);

  public abstract void showLink(String itemId, String itemText);

  public abstract void setLoadingVisible(boolean visible);

  public abstract void showLinkDisabled();
}
