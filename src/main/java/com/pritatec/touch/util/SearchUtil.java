/*
 * Tells typed web addresses from search words with the platform's WEB_URL pattern. extractUrl
 * finds the first address in a longer text and passes it through resolveUrl for the same scheme
 * handling.
 */
package com.pritatec.touch.util;

import android.util.Patterns;

import java.util.regex.Matcher;

public class SearchUtil {

    /**
     * The URL to load when the typed text is a web address ("http://" is added when it has no
     * scheme), or null when it is words to search for.
     */
    public static String resolveUrl(String input) {
        String text = input == null ? "" : input.trim();
        if (text.isEmpty() || text.contains(" ") || !Patterns.WEB_URL.matcher(text).matches()) {
            return null;
        }
        return text.matches("(?i)^[a-z][a-z0-9+.-]*://.*") ? text : "http://" + text;
    }

    /**
     * The first web address in the text, with "http://" added when it has no scheme, or null when
     * it holds none.
     */
    public static String extractUrl(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? resolveUrl(matcher.group()) : null;
    }
}
