// Stand-in for the billing library's d.d_2 (outside code, not shipped here): the callback
// interface it calls.
package d;

public interface d_2 {
    int a(e_2 view, int alpha);
}
