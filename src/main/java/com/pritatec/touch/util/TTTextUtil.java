/*
 * Produces a hex signature for a parameter map. Entries are ordered by KeyComparator, each key is
 * joined to its value, and the string is passed to the native nativeUrlWithKey. The returned bytes
 * are hex-encoded. The textutil library is loaded once in the static block; if loading fails, the
 * error is printed and signParams returns an empty string.
 */
package com.pritatec.touch.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TTTextUtil {

    static {
        try {
            System.loadLibrary("textutil");
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
    }

    public static String signParams(Map<String, String> param) {
        String ret = "";
        try {
            TreeMap<String, String> treeMap = new TreeMap<String, String>(new KeyComparator());
            treeMap.putAll(param);
            Set<Map.Entry<String, String>> entries = treeMap.entrySet();
            StringBuilder builder = new StringBuilder();
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                builder.append(entry.getKey());
                builder.append(entry.getValue());
            }
            byte[] ciphertext = nativeUrlWithKey(builder.toString());
            builder.delete(0, builder.length());
            for (byte b : ciphertext) {
                // The mask makes the byte unsigned and a single digit is zero-padded, so -1
                // becomes "ff" and 10 becomes "0a". The output is lowercase, two characters per
                // byte.
                String s = Integer.toHexString(b & 0xFF);
                if (s.length() == 1)
                    builder.append("0");
                builder.append(s);
            }
            ret = builder.toString();
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    private native static byte[] nativeUrlWithKey(String source);

}
