package app.feed;

import app.action.Action;

import java.util.List;

/**
 * Operation to fetch a feed.
 */
public interface FeedOp extends Action<FeedOp.FeedParams, FeedOp.FeedResult> {

    /**
     * Result with feed info.
     */
    class FeedResult {
        /**
         * Holds the list returned by the remote service as is.
         */
        public List<SharedLink> entries;
    }

    /**
     * Request for feed.
     */
    class FeedParams {
        public String feedUrl;
    }

}
