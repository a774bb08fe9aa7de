package com.pritatec.touch.dialog;

import java.util.Comparator;

/**
 * Compares titles with compareToIgnoreCase instead of the collator, with no tie-break.
 */
class TitleComparator
        implements Comparator
{

    TitleComparator()
    {
    }

    public final int compareTitles(AppInfo2 shortcutinfo, AppInfo2 shortcutinfo1)
    {
        return shortcutinfo.getTitleString().compareToIgnoreCase(shortcutinfo1.getTitleString());
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareTitles((AppInfo2)obj, (AppInfo2)obj1);
    }

}
