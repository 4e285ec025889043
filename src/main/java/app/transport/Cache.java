/*
 * A key-value cache holding untyped objects by string key, with bulk clearing.
 */
package app.transport;

/**
 * An abstract cache.
 */
public interface Cache {
    Object get(String key);

    void put(String name, Object value);

    void clear();
}
