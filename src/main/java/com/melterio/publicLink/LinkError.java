/*
 * Failure kinds that the link callbacks pass to PublicLinkView.showLinkError.
 */
package com.melterio.publicLink;

public enum LinkError
{
  RESOURCE_NOT_FOUND, PERMISSION_DENIED, EXPIRATION_DATE_INVALID;
}
