/*
 * Holds one page of app entries with its paging counters.
 */
package com.pritatec.touch.bean;

import java.util.List;

public class AppInfoPage {

    public int total;

    public int pageIndex;

    public int pageCount;

    public boolean hasMore;

    public List<AppInfo> apps;
}
