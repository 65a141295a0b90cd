// Stand-in for the billing library's d.e_2 (outside code, not shipped here): the view it passes
// to d_2 callbacks.
package d;

public class e_2 {
}
