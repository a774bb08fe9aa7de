/*
 * Checks the maker first and then one system property per system family, returning the first that
 * matches, so a device of that maker is never tested for the others. Version numbers come from
 * versionOf, and each family splits into an older and a newer constant at one threshold.
 */
package com.pritatec.touch.util;

/**
 * Tells which maker's system the device runs, from its system properties.
 */
public class RomDetector {

    public enum RomType {
        MIUI, MIUI_V6, EmotionUI, EmotionUI_3, ColorOS, Meizu, Other
    }

    public static RomType getRomType() {
        if (DeviceUtil.isMeizu()) {
            return RomType.Meizu;
        }
        String miui = DeviceUtil.getSystemProperty("ro.miui.ui.version.name");
        if (miui != null) {
            // "V5" and older keep the old permission screen; "V6" and later have the editor.
            return versionOf(miui) >= 6 ? RomType.MIUI_V6 : RomType.MIUI;
        }
        String emui = DeviceUtil.getSystemProperty("ro.build.version.emui");
        if (emui != null) {
            // For example "EmotionUI_3.0" is version 3.
            return versionOf(emui) >= 3 ? RomType.EmotionUI_3 : RomType.EmotionUI;
        }
        if (DeviceUtil.getSystemProperty("ro.build.version.opporom") != null) {
            return RomType.ColorOS;
        }
        return RomType.Other;
    }

    /** The first number in the text, or 0. */
    static int versionOf(String text) {
        // Reads only the first run of digits and stops at the next non-digit: "V5" gives 5, "10.2"
        // gives 10, "V12" gives 12, and "abc" gives 0.
        int value = 0;
        boolean found = false;
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) {
                value = value * 10 + (c - '0');
                found = true;
            } else if (found) {
                break;
            }
        }
        return value;
    }
}
