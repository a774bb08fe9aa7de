/*
 * Orders LauncherAppInfo items by title, using the shared LauncherModel.sCollator. The untyped
 * compare only casts both arguments and delegates to compareLabels.
 */
package com.pritatec.touch.dialog;

import java.util.Comparator;

class AppLabelComparator
        implements Comparator {

    AppLabelComparator() {
    }

    public final int compareLabels(LauncherAppInfo first,
                                   LauncherAppInfo second) {
        int i = LauncherModel.sCollator.compare(
                first.title.toString(),
                second.title.toString());
        // When the collator sees the titles as equal, the component names decide. Two different
        // apps with the same title then still get a fixed, distinct order.
        if (i == 0) {
            i = first.componentName.compareTo(second.componentName);
        }
        return i;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareLabels((LauncherAppInfo) lhs, (LauncherAppInfo) rhs);
    }
}
