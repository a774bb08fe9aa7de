package com.pritatec.touch;

/**
 * Implementers must supply both show() and dismiss(); there are no default methods.
 */
public interface AnimControl {
    void show();

    void dismiss();
}
