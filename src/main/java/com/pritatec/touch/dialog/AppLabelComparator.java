package com.pritatec.touch.dialog;

import java.util.Comparator;

/**
 * Sorts by title using the shared collator.
 */
class AppLabelComparator
        implements Comparator {

    AppLabelComparator() {
    }

    public final int compareLabels(AppInfo2 shortcutinfo,
                                   AppInfo2 shortcutinfo1) {
        int i = LauncherModel.sCollator.compare(
                shortcutinfo.title.toString(),
                shortcutinfo1.title.toString());
        // Equal titles fall back to component name, so two different apps never compare as equal.
        if (i == 0) {
            i = shortcutinfo.componentName.compareTo(shortcutinfo1.componentName);
        }
        return i;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareLabels((AppInfo2) obj, (AppInfo2) obj1);
    }
}
