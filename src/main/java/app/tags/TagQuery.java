package app.tags;

import app.action.Action;

/**
 * Sends this device's info (app version, model, system, id) to the server.
 */
public interface TagQuery extends Action<TagQuery.TagQueryRequest, TagQuery.TagQueryResult> {

    class TagQueryRequest {
        /**
         * The id of the device object on the server.
         */
        public String name;
    }

    class TagQueryResult {
    }
}
