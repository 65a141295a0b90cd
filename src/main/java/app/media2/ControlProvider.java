/*
 * Lets a caller look up a control object by its type name.
 */
package app.media2;

public interface ControlProvider {
    public Control getControl(String controlType);
}
