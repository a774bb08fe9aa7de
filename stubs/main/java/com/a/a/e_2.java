/*
 * Stand-in for the barcode library (com.a.a): a thin adapter over zxing core. e_2 is a decode
 * hint type (zxing's DecodeHintType).
 */
package com.a.a;

import com.google.zxing.DecodeHintType;

public final class e_2 {

    public final DecodeHintType type;

    public e_2(DecodeHintType type) {
        this.type = type;
    }
}
