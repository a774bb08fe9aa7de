/*
 * Reads and writes that state through the telephony carriers provider. getValue scans the apn
 * column and reports 0 as soon as one entry carries the suffix. setValue walks every row and adds
 * or removes the suffix wherever the row differs from the wanted state. Each cursor is closed in
 * finally, even when a read or update throws.
 */
package com.pritatec.touch.tools.apn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The older mobile data switch: data is off while every access point name carries the
 * SuffixUtil suffix, which keeps the phone from finding them, and on again once it is removed.
 * The value is 1 for on and 0 for off.
 */
class SettingsAccessor {

    private static final Uri APN_URI = Uri.parse("content://telephony/carriers");

    private final ContentResolver resolver;

    SettingsAccessor(ContentResolver resolver) {
        this.resolver = resolver;
    }

    int getValue() {
        Cursor cursor = resolver.query(APN_URI, new String[]{"apn"}, null, null, null);
        if (cursor == null) {
            // A null cursor counts as on.
            return 1;
        }
        try {
            while (cursor.moveToNext()) {
                if (hasSuffix(cursor.getString(0))) {
                    // One suffixed entry is enough to report off, so a partly switched list reads
                    // as off.
                    return 0;
                }
            }
            return 1;
        } finally {
            cursor.close();
        }
    }

    void setValue(int value) {
        Cursor cursor = resolver.query(APN_URI, new String[]{"_id", "apn"}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String apn = cursor.getString(1);
                String changed = null;
                // Rows already in the wanted state are left alone, so a second setValue with the
                // same value changes nothing.
                if (value == 1 && hasSuffix(apn)) {
                    changed = SuffixUtil.removeSuffix(apn);
                } else if (value != 1 && !hasSuffix(apn)) {
                    // Any value other than 1 counts as off.
                    changed = SuffixUtil.addSuffix(apn);
                }
                if (changed != null) {
                    ContentValues values = new ContentValues();
                    values.put("apn", changed);
                    // Each row is updated by its _id, read from column 0 of the same cursor row.
                    resolver.update(APN_URI, values, "_id=?", new String[]{cursor.getString(0)});
                }
            }
        } finally {
            cursor.close();
        }
    }

    private static boolean hasSuffix(String apn) {
        // Treats what addSuffix appends to an empty string as the suffix; a null apn counts as
        // unsuffixed.
        return apn != null && apn.endsWith(SuffixUtil.addSuffix(""));
    }
}
