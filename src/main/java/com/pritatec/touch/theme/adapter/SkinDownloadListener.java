package com.pritatec.touch.theme.adapter;

import com.pritatec.touch.theme.service.ThemeDownloadCallback;

/**
 * Binder callbacks arrive off the main thread, so updates are passed through the downloader's
 * handler.
 */
class SkinDownloadListener extends ThemeDownloadCallback.ThemeDownloadCallbackStub{

    final SkinAdapter.SkinViewHolder holder;

    SkinDownloadListener(final SkinAdapter.SkinViewHolder viewHolder){
        this.holder = viewHolder;
    }

    /** 下载进度的更新 */
    @Override
    public void onProgress(final String from, final float progress) {
        // The service reports by package name. Reports for any other package than this holder's
        // current skin, such as those of a row that was rebound, are ignored.
        if (holder.skin.packageName.equals(from)) {
            // what 0 carries a Float progress; what 1 (below) carries an Integer result code.
            holder.downloader.getHandler().sendMessage(
                    holder.downloader.getHandler().obtainMessage(0, Float.valueOf(progress)));
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onResult(final String from, final int code) {
        if (holder.skin.packageName.equals(from)) {
            holder.downloader.getHandler()
                    .sendMessage(
                            holder.downloader.getHandler().obtainMessage(
                                    1, Integer.valueOf(code)));
        }
    }
}
