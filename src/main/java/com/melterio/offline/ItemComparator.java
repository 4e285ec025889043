package com.melterio.offline;

import com.melterio.storage.OfflineItemsManager.OfflineItem;

import java.util.Comparator;

/**
 * Orders items by the presenter's current mode: 0 by name ignoring case, 1 by expiry, 2 by size.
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
				return (int)(o1.info.expiresAt - o2.info.expiresAt);
			} 

			return (int)(o2.info.expiresAt - o1.info.expiresAt);

      case 2:
        if (presenter.sortAscending) {
          return o1.info.size.compareTo(o2.info.size);
        }

        return o2.info.size.compareTo(o1.info.size);
        
      case 0:
        if (presenter.sortAscending) {
          return o1.info.token.compareToIgnoreCase(o2.info.token);
        }
  
        return o2.info.token.compareToIgnoreCase(o1.info.token);

      default:
        return 0;
		}
	}
}
