package app.usecase.api.model;

import java.util.List;

/**
 * One page of collaborator search results.
 */
public class ItemList {
    public boolean hasMore;
    public List<ShareItem> items;
}
