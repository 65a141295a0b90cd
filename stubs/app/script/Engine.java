package app.script;

/**
 * Stand-in for the billing SDK's script engine (outside code). It runs no scripts: it exists from
 * the start, as the SDK's does; its global table holds the SDK's price texts ("itp") and what the
 * game and the SDK dialog put there, and release calls a Callback.
 */
public class Engine {
    public static Engine instance = new Engine();
    private Store globals = new HashStore();

    public Engine() {
        // the price of paid items 1-5 (texts 599-603): one message of 2 yuan each, as text 604 says
        Store prices = new HashStore();
        for (int i = 1; i <= 5; i++) {
            prices.put(String.valueOf(i), "2 yuan");
        }
        globals.put("itp", prices);
    }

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
