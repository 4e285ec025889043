package app.feed;

import app.action.Action;
import app.usecase.api.model.LinkPermission;

import java.util.Date;

/**
 * Operation to fetch an item's text.
 */
public interface ItemOp extends Action<ItemOp.ItemParams, ItemOp.ItemResult> {

    /**
     * Item result.
     */
    class ItemResult {
        public String itemId;
        public String itemText;
    }

    /**
     * Request to fetch or pick item.
     */
    class ItemParams {
        public String itemKey;
        /**
         * Echoed back as the result's itemId.
         */
        public String requestTag;
        public LinkPermission fetchType;
        public Date since;
        public boolean forceRefresh;
        /**
         * Used only when useCache is set; otherwise the key, fetch type, refresh flag and since
         * date are used.
         */
        public SharedLink feedEntry;
        public boolean useCache;
    }

}
