/*
 * Orders LauncherAppInfo items by getTitleString with compareToIgnoreCase, so "alpha" and "Alpha"
 * compare equal. No locale collator is used.
 */
package com.pritatec.touch.dialog;

import java.util.Comparator;

class TitleComparator
        implements Comparator
{

    TitleComparator()
    {
    }

    public final int compareTitles(LauncherAppInfo first, LauncherAppInfo second)
    {
        return first.getTitleString().compareToIgnoreCase(second.getTitleString());
    }

    @Override
    public int compare(Object lhs, Object rhs)
    {
        return compareTitles((LauncherAppInfo)lhs, (LauncherAppInfo)rhs);
    }

}
