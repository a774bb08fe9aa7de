/*
 * Grid adapter for downloadable skins, built on LazyImageAdapter. Each row's SkinViewHolder binds
 * a Skin to a SkinDownloadController, shows the skin's name, price and cover, and drives a
 * ThemeDownProgressBar. Clicks go through SkinClickListener to handleDownloadClick, and download
 * callbacks come back to the holder to update the bar and show toasts. Holders are kept in a list
 * so that unbindDownloads can release the download service of every row.
 */
package com.pritatec.touch.theme.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;
import com.pritatec.touch.event.EventTracker;
import com.pritatec.touch.imageload.DisplayOptions;
import com.pritatec.touch.imageload.ImageLoader;
import com.pritatec.touch.theme.bean.Skin;
import com.pritatec.touch.theme.bean.SkinCover;
import com.pritatec.touch.theme.model.SkinDownloadController;
import com.pritatec.touch.theme.plugin.ThemeManager;
import com.pritatec.touch.theme.service.ThemeDownloadCallback;
import com.pritatec.touch.theme.view.ThemeDownProgressBar;
import com.pritatec.touch.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SkinAdapter extends LazyImageAdapter {

	private final List<SkinViewHolder> holders = new ArrayList<SkinViewHolder>();
	
	@Override
	public int getCount() {
		// Reports the exact item count, so the parent's even padding and its hidden trailing row
		// are not used here.
		return items.size();
	}

	public <T> SkinAdapter(List<T> skinList) {
		super(skinList);
	}

	@Override
	public View createView(int position, View view, Context context) {
		SkinViewHolder holder;
		if (view == null) {
			holder = new SkinViewHolder();
			// A holder is recorded once, when its view is inflated, so the list grows with the
			// number of row views created, not with the number of items.
			holders.add(holder);

			view = View.inflate(context, R.layout.skin_item, null);
			holder.cover = (SkinCover) view.findViewById(R.id.skin_img);
			holder.nameView = (TextView) view.findViewById(R.id.skin_name);
			holder.priceView = (TextView) view.findViewById(R.id.skin_price);
			holder.progressBar = (ThemeDownProgressBar) view.findViewById(R.id.skin_state);
			view.setTag(holder);

			DisplayOptions.setLoadFlag(holder.cover, 4, true);
			DisplayOptions.setDisplayOptions(holder.cover, imageOptions);
		}
		// Recycled views reach here with holder unset, so it is read back from the view tag.
		if (isValidPosition(position)) {
			holder = (SkinViewHolder) view.getTag();
			Skin skin = (Skin) items.get(position);
			// Rebinding the download controller on every call ties the holder to the current skin;
			// SkinDownloadListener compares against holder.skin to drop reports for other
			// packages.
			holder.bindSkin(skin);
			holder.progressBar.setState(holder.downloader.getProgressState());
			holder.nameView.setText(skin.name);
			holder.priceView.setText("￥"+skin.price);
			// A new listener is created on each bind and replaces the previous one on the bar.
			holder.progressBar.setOnClickListener(new SkinClickListener(this, holder));
		

			SkinCover imageView = holder.cover;
			// SkinCover.setTag resets the image to the loading placeholder and arms the fade-in,
			// so it is called only when the row shows a different skin; rebinding the same skin
			// keeps the current picture.
			if (imageView.getTag() != skin) {
				imageView.setTag(skin);
			}

			// Passes needsRefresh, which is true from a fling until the next refresh run.
			DisplayOptions.setLoadFlag(imageView, 3, needsRefresh);
			ImageLoader.getInstance().load(imageView, skin.coverUrl);
		}
		return view;
	}

	/** Lets go of the download service for every row, when the list leaves the screen. */
	public void unbindDownloads() {
		for (SkinViewHolder holder : holders) {
			holder.downloader.unbindDownloadService();
		}
	}

	class SkinViewHolder implements SkinDownloadController.DownloadCallback {

        public SkinDownloadController downloader = new SkinDownloadController(this);

        public SkinCover cover;
		public TextView nameView;
		public TextView priceView;
        public ThemeDownProgressBar progressBar;
        public Skin skin;

        public void bindSkin(final Skin skin) {
            downloader.bindDownloadService(skin);
            this.skin = skin;

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onStatus(final int state) {
            // Codes 400 and 401 show the parse error and let the user download again; 406 only
            // shows the version error; other states are ignored.
            switch (state) {
                case 401:
                case 400:
                    ToastUtil.makeText(LauncherApplication.getInstance(),R.string.launcher_theme_details_error_parsexml).show();
                    progressBar.setState(ThemeDownProgressBar.ProgressState.P_ReDownLoad);
                    break;
                case 406:
                    ToastUtil.makeText(LauncherApplication.getInstance(), R.string.launcher_theme_details_error_version).show();
                    break;
            }

        }

        private ThemeDownloadCallback.ThemeDownloadCallbackStub createDownloadListener() {
            return new SkinDownloadListener(this);
        }

        // 点击进度条时调用
        final void handleDownloadClick() {
            ThemeDownProgressBar.ProgressState state = progressBar.getState();
            // A fresh listener is attached on every click, before the state check.
            downloader.setProgressListener(createDownloadListener());
            // Download, redownload and update states start a download after switching the bar to
            // loading; a finished state applies the theme; any other state, such as loading, does
            // nothing further.
            if (state == ThemeDownProgressBar.ProgressState.P_DownLoad || state == ThemeDownProgressBar.ProgressState.P_ReDownLoad
                    || state == ThemeDownProgressBar.ProgressState.P_UPDATE) {
                progressBar.setState(ThemeDownProgressBar.ProgressState.P_Loading);
                downloader.startDownload();
                EventTracker.sendEvent(LauncherApplication.getInstance(), R.string.V100_groom_skindown_click);
            } else if (state == ThemeDownProgressBar.ProgressState.P_Finish){
                downloader.applyTheme();
            }
        }

        @Override
		public void onStateChanged(final ThemeDownProgressBar.ProgressState state) {
			progressBar.setState(state);
		}

		@Override
		public void onProgress(float progress) {
			progressBar.setProgress(progress);
		}

		@Override
		public void onError(int errorCode) {
			// Codes not listed leave the bar unchanged.
			switch (errorCode) {
			case 200: // 下载成功
				progressBar.setState(ThemeDownProgressBar.ProgressState.P_Finish);
				ThemeManager.getInstance().refreshThemeNames();
				break;
			case 402: // 下载失败
			case 405:
				ToastUtil.makeText(LauncherApplication.getInstance(),R.string.launcher_theme_details_error_download).show();
				progressBar.setState(ThemeDownProgressBar.ProgressState.P_ReDownLoad);
				break;
			}
		}
	}
}
