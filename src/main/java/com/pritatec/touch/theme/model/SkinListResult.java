/*
 * Carries one page of skins with its total, page number, size and has-more flag.
 */
package com.pritatec.touch.theme.model;

import com.pritatec.touch.theme.bean.Skin;

import java.util.List;

public class SkinListResult {

    public List<Skin> skins;
    public int total;
    public int pageNo;
    public int pageSize;
    public boolean hasMore;
}
