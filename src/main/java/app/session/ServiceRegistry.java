/*
 * Type-keyed service map: each Class key holds one instance, a later registration replaces the
 * earlier one, and a lookup of an unregistered type returns null.
 */
package app.session;

import java.util.HashMap;

public class ServiceRegistry {

    private HashMap<Class, Object> services = new HashMap<>();

    public <T> T get(Class<T> type) {
        return (T)services.get(type);
    }

    public <T> T getService(Class<T> type) {
        return get(type);
    }

    public  <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public void put(Class<?> type, Object service) {
        services.put(type, service);
    }

}
