package app.model.collections;

import app.session.SharedItem;

import java.util.ArrayList;

/**
 * Wrapper for a list of entries.
 */
public class ItemList {

    /**
     * Public and never initialised here, so it stays null until a caller assigns a list.
     */
    public ArrayList<SharedItem> items;

}
