package com.pritatec.touch.dialog;

import java.util.Comparator;

/**
 * Sorts by rank, highest first.
 */
class RankDescComparator
        implements Comparator
{

    RankDescComparator()
    {
    }

    public final int compareRanksDesc(AppInfo2 shortcutinfo, AppInfo2 shortcutinfo1)
    {
        if(shortcutinfo.rank < shortcutinfo1.rank)
            return 1;
        if(shortcutinfo.rank > shortcutinfo1.rank)
            return -1;
        // Equal ranks return 0, so a stable sort keeps their existing order.
        return 0;
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareRanksDesc((AppInfo2)obj, (AppInfo2)obj1);
    }
}
