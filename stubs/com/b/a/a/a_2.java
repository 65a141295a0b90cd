package com.b.a.a;

/**
 * Stand-in for the premium-SMS billing SDK (outside code): a listener type the game implements.
 */
public interface a_2 {
}
