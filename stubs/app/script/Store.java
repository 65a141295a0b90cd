package app.script;

/**
 * Stand-in for the billing SDK's script engine (outside code): a script table.
 */
public interface Store {
    void put(String key, Object value);

    Object get(String key);

    String getText(int index);
}
