/*
 * Stand-in for the barcode library that the app ships under scrambled names (com.a.a): a thin
 * adapter over zxing core. a_2 is a barcode format (zxing's BarcodeFormat).
 */
package com.a.a;

import com.google.zxing.BarcodeFormat;

public final class a_2 {

    public final BarcodeFormat format;

    public a_2(BarcodeFormat format) {
        this.format = format;
    }
}
