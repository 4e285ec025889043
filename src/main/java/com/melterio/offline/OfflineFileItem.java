/*
 * A search result row with the offline state it shows, UPDATED unless set otherwise, and the
 * progress listener the adapter attaches during a transfer.
 */
package com.melterio.offline;

import com.melterio.search.SearchResult;
import com.melterio.storage.OfflineItemsManager;
import com.melterio.storage.OfflineItemsManager.OfflineItem.OfflineItemState;

public class OfflineFileItem extends SearchResult {
	public OfflineItemsManager.OfflineItemListener download;
	public OfflineItemState status = OfflineItemState.UPDATED;
}
