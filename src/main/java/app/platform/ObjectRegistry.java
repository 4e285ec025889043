/*
 * One-shot handoff store keyed by a prefix plus a class name; for example, activity a.B storing a
 * c.D object gives the key "a.Bc.D". take and takeForClass remove what they return, so each stored
 * object can be taken once.
 */
package app.platform;

import java.util.HashMap;

public class ObjectRegistry {

    private HashMap<String, Object> objects = new HashMap<>();

    public Object takeForClass(PlainActivity activity, Class clasz) {
        String key = activity.getClass().getName() + clasz.getName();
        return objects.remove(key);
    }

    public Object take(String key) {
        return objects.remove(key);
    }

    public String store(String partialKey, Class clasz, Object object) {
        String key = partialKey + clasz.getName();
        objects.put(key, object);
        return key;
    }

    public void put(PlainActivity activity, Object object) {
        String key = activity.getClass().getName();
        key += object.getClass().getName();
        objects.put(key, object);
    }
}
