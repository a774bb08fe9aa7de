/*
 * Stand-in for the barcode library (com.a.a): a thin adapter over zxing core. m is a decode
 * result (zxing's Result).
 */
package com.a.a;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;

import java.util.Map;

public final class m {

    private final Result result;

    public m(Result result) {
        this.result = result;
    }

    /** The format. */
    public BarcodeFormat d() {
        return result.getBarcodeFormat();
    }

    /** The raw bytes. */
    public byte[] b() {
        return result.getRawBytes();
    }

    /** The metadata, keyed by the constants of n. */
    public Map<ResultMetadataType, Object> e() {
        return result.getResultMetadata();
    }

    /** The decoded text. */
    @Override
    public String toString() {
        return result.getText();
    }
}
