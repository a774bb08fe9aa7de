package com.pritatec.touch;

/**
 * Implementers must supply both show2() and dismiss(); there are no default methods.
 */
public interface AnimControl {
    void show2();

    void dismiss();
}
