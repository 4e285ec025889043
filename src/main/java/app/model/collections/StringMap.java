package app.model.collections;

import java.util.HashMap;

/**
 * Wrapper for a map of string values.
 */
public class StringMap {

    /**
     * Never initialised here, so it stays null until a caller assigns a map.
     */
    public HashMap<String, String> values;

}
