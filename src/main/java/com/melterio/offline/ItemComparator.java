package com.melterio.offline;

import com.melterio.storage.OfflineItemsManager.OfflineItem;

import java.util.Comparator;

/**
 * Orders items by the presenter's current mode: 0 by name ignoring case, 1 by size, 2 by last modified.
 * Any other mode returns 0, so the sort keeps the existing order.
 */
class ItemComparator implements Comparator<OfflineItem> {

	final OfflinePresenter presenter;
	
	ItemComparator(OfflinePresenter presenter) {
		this.presenter = presenter;
	}
	
	@Override
	public int compare(OfflineItem o1, OfflineItem o2) {
		switch(presenter.sortMode) {
		case 1:
			if (presenter.sortAscending) {
				return Long.compare(o1.sharedItem.expiresAt, o2.sharedItem.expiresAt);
			} 

			return Long.compare(o2.sharedItem.expiresAt, o1.sharedItem.expiresAt);

      case 2:
        if (presenter.sortAscending) {
          return o1.sharedItem.lastModified.compareTo(o2.sharedItem.lastModified);
        }

        return o2.sharedItem.lastModified.compareTo(o1.sharedItem.lastModified);
        
      case 0:
        if (presenter.sortAscending) {
          return o1.sharedItem.token.compareToIgnoreCase(o2.sharedItem.token);
        }
  
        return o2.sharedItem.token.compareToIgnoreCase(o1.sharedItem.token);

      default:
        return 0;
		}
	}
}
