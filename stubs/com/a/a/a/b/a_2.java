package com.a.a.a.b;

/**
 * Stand-in for the premium-SMS billing SDK (outside code): the listener its dialog reports to.
 */
public interface a_2 {
    void a(String first, String second, String third, boolean paid);
}
