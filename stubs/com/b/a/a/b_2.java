package com.b.a.a;

/**
 * Stand-in for the premium-SMS billing SDK (outside code): a callback type the game only declares.
 */
public interface b_2 {
}
