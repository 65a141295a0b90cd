package app.script;

/**
 * Stand-in for the billing SDK's script engine (outside code): a native function. mode 0 reads a
 * value into args, any other mode applies the values in args.
 */
public interface Callback {
    int handle(Args args, int mode);
}
