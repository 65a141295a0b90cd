/*
 * Checked exception carrying no extra state, with only the implicit no-argument constructor.
 */
package app.lifecycle;

public class LifecycleException extends Exception {
}
