/*
 * Compares with String.compareTo, by UTF-16 code units, so capitals sort first: "Zone" comes
 * before "apple".
 */
package com.pritatec.touch.util;

import java.util.Comparator;

/**
 * Orders request parameter names alphabetically, so a signature does not depend on map order.
 */
public class KeyComparator implements Comparator<String> {

    @Override
    public int compare(String left, String right) {
        return left.compareTo(right);
    }
}
