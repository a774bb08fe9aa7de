/*
 * Orders LauncherAppInfo items by rank, highest first, by reversing the result of each comparison.
 * Equal ranks return 0, so a stable sort leaves ties in their original order.
 */
package com.pritatec.touch.dialog;

import java.util.Comparator;

class RankDescComparator
        implements Comparator
{

    RankDescComparator()
    {
    }

    public final int compareRanksDesc(LauncherAppInfo first, LauncherAppInfo second)
    {
        if(first.rank < second.rank)
            return 1;
        if(first.rank > second.rank)
            return -1;
        return 0;
    }

    @Override
    public int compare(Object lhs, Object rhs)
    {
        return compareRanksDesc((LauncherAppInfo)lhs, (LauncherAppInfo)rhs);
    }
}
