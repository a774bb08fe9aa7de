/*
 * Click listener for a skin row's progress bar that forwards each click to the holder it was
 * created with, which decides whether to download or apply the skin.
 */
package com.pritatec.touch.theme.adapter;

import android.view.View;

class SkinClickListener implements View.OnClickListener{

    private final SkinAdapter.SkinViewHolder holder;
    final SkinAdapter adapter;

    SkinClickListener(final SkinAdapter adapter, final SkinAdapter.SkinViewHolder viewHolder){
        this.adapter = adapter;
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        holder.handleDownloadClick();
    }
}
