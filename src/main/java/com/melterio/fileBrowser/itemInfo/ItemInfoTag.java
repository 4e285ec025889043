/*
 * Marker interface with no members, so it asks nothing of implementers.
 */
package com.melterio.fileBrowser.itemInfo;

public interface ItemInfoTag {
}
