/*
 * Plain mutable record for one search result, read by SearchResultAdapter to set a row's text,
 * icons, styling and indicators.
 */
package com.melterio.search;

import app.session.SharedItem;

public class SearchResult {
    public String name;
    public CharSequence details;
    public int iconRes;
    public int actionIconRes;
    public String path;
    public SharedItem.Access permission;
    public boolean shared;
    public boolean hasLink;
    public boolean availableOffline;
    public boolean deleted;
    public String deletedBy;
}
