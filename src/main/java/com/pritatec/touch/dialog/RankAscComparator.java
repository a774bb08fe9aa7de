/*
 * Orders LauncherAppInfo items by rank, lowest first. Equal ranks compare as 0, so a stable sort
 * keeps their input order. Explicit < and > tests avoid the overflow that subtracting ranks could
 * cause.
 */
package com.pritatec.touch.dialog;

import java.util.Comparator;

class RankAscComparator
        implements Comparator
{

    RankAscComparator()
    {
    }

    public final int compareRanksAsc(LauncherAppInfo first, LauncherAppInfo second)
    {
        if(first.rank < second.rank)
            return -1;
        if(first.rank > second.rank)
            return 1;
        return 0;
    }

    @Override
    public int compare(Object lhs, Object rhs)
    {
        return compareRanksAsc((LauncherAppInfo)lhs, (LauncherAppInfo)rhs);
    }

}
