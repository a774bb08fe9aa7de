/*
 * Stand-in for the barcode library (com.a.a): a thin adapter over zxing core. n names the result
 * metadata types (zxing's ResultMetadataType) that the app reads.
 */
package com.a.a;

import com.google.zxing.ResultMetadataType;

public final class n {

    public static final ResultMetadataType UPC_EAN_EXTENSION = ResultMetadataType.UPC_EAN_EXTENSION;
    public static final ResultMetadataType ORIENTATION = ResultMetadataType.ORIENTATION;
    public static final ResultMetadataType ERROR_CORRECTION_LEVEL = ResultMetadataType.ERROR_CORRECTION_LEVEL;
    public static final ResultMetadataType BYTE_SEGMENTS = ResultMetadataType.BYTE_SEGMENTS;

    private n() {
    }
}
