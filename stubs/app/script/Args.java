package app.script;

import java.util.Vector;

/**
 * Stand-in for the billing SDK's script engine (outside code): the values passed to and from a
 * native callback.
 */
public class Args {
    private Vector values = new Vector();

    /** Appends a value; returns how many values are now held. */
    public int write(Object value) {
        values.addElement(value);
        return values.size();
    }

    public int readInt(int index) {
        return ((Integer) values.elementAt(index)).intValue();
    }

    public boolean readBoolean(int index) {
        return ((Boolean) values.elementAt(index)).booleanValue();
    }
}
