package app.script;

/**
 * Stand-in for the billing SDK's script engine (outside code). It runs no scripts: its global
 * table holds what the game and the SDK dialog put there, and release calls a Callback.
 */
public class Engine {
    public static Engine instance;
    private Store globals = new HashStore();

    public static void init() {
        instance = new Engine();
    }

    public Store store() {
        return globals;
    }

    /** Calls the function fn (a Callback) with args. */
    public int release(Object fn, Args args) {
        return ((Callback) fn).handle(args == null ? new Args() : args, 1);
    }
}
