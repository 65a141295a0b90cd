package app.script;

import java.util.Hashtable;

/**
 * Stand-in for the billing SDK's script engine (outside code): a table kept in a Hashtable; its
 * texts are the values stored under their index.
 */
public class HashStore implements Store {
    private Hashtable entries = new Hashtable();

    public void put(String key, Object value) {
        entries.put(key, value);
    }

    public Object get(String key) {
        return entries.get(key);
    }

    public String getText(int index) {
        return (String) entries.get(String.valueOf(index));
    }
}
