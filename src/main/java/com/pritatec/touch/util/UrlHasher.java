/*
 * Hashes the URL's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex digits.
 * Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff".
 */
package com.pritatec.touch.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A stable key for a URL: the MD5 of its text in hex.
 */
public class UrlHasher {

    public String hash(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Both exceptions are wrapped in IllegalStateException, so callers need not handle
            // checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
