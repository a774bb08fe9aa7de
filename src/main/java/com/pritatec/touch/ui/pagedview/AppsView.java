/*
 * Shows the recommended apps as an auto-loading list. Loading runs in a loop: the list footer
 * calls onLoadMore, and requestPage sends a signed request tagged with a fresh AppInfoPage.
 * AppsResponseCallback hands the reply to parseResponse, which fills the page and posts it through
 * AppsHandler. onDataLoaded then appends the rows and advances pageIndex. appList is handed to the
 * adapter; onDataLoaded adds to it and then calls notifyDataSetChanged, and the first load is
 * started from the constructor while the list is still empty.
 */
package com.pritatec.touch.ui.pagedview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritatec.touch.R;
import com.pritatec.touch.bean.AppInfo;
import com.pritatec.touch.bean.AppInfoPage;
import com.pritatec.touch.bean.ServerConfig;
import com.pritatec.touch.common.widget.XListView;
import com.pritatec.touch.dialog.SimplePage;
import com.pritatec.touch.download.ApiClient;
import com.pritatec.touch.download.ApiRequest;
import com.pritatec.touch.imageload.DisplayOptions;
import com.pritatec.touch.imageload.ImageLoader;
import com.pritatec.touch.theme.adapter.LazyImageAdapter;
import com.pritatec.touch.theme.bean.SkinCover;
import com.pritatec.touch.util.TTTextUtil;
import com.pritatec.touch.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsView extends SimplePage implements XListView.OnXListViewListener {

	/**
	 * Given to the adapter at construction; onDataLoaded appends each loaded page to it.
	 */
	private List<AppInfo> appList = new ArrayList<AppInfo>();
	private final int pageSize = 10000;
	/**
	 * Index of the next page to ask for. It starts at 0 and rises by one only when a non-empty
	 * page arrives, so after a failed or empty reply the same index is requested again.
	 */
	private int pageIndex;

	/**
	 * Tag for page messages; AppsHandler matches this value in its switch.
	 */
	static final int appsMessageId = 113;
	/**
	 * Built with the no-argument Handler constructor, so it delivers to the looper of the thread
	 * that creates this view.
	 */
	private Handler handler = new AppsHandler(this);

	BroadcastReceiver themeReceiver = new AppsThemeReceiver(this);

	/**
	 * Package-private so the theme receiver can redraw rows and the callback can stop the footer.
	 */
	AppAdapter adapter;
	XListView listView;

	public AppsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public AppsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView() {
		listView = (XListView) LayoutInflater.from(getContext()).inflate(R.layout.market_right, null);
		addView(listView);
		listView.setOnXListViewListener(this);
		listView.setHeaderEnabled(false);
		listView.setAutoLoad(true);
		adapter = new AppAdapter(appList);
		listView.setAdapter(adapter);
		updateEmptyView();
	}

	/**
	 * Fills page.apps from the JSON reply and posts the page to the handler. The message is sent
	 * only when "recommend_app" is present; otherwise the footer's loading ends, after a toast for a
	 * non-zero "code" or a parse exception. Parse exceptions are caught here, so they never reach
	 * the caller.
	 */
	void parseResponse(AppInfoPage page, String response) {
		// Set before parsing, so page.apps is an empty list, never null, when the reply has no
		// apps.
		page.apps = new ArrayList<AppInfo>();
		try {
			// 解析返回的结果
			JSONObject result = new JSONObject(response);
			// A code of 0, or no code key at all, counts as success; for example {"code":3} only
			// shows the toast and sends no page.
			if (result.has("code") && (0 != result.getInt("code"))) {
				ToastUtil.makeText(getContext(), R.string.service_fail).show();
			} else if (result.has("recommend_app")) {
				JSONArray appList = result.getJSONArray("recommend_app");
				for (int i = 0; i < appList.length(); i++) {
					AppInfo app = new AppInfo();
					JSONObject entry = appList.getJSONObject(i);
					// Each key is read only if present, so a missing key leaves that AppInfo field
					// at its default.
					if (entry.has("id")) {
						app.id = entry.getInt("id");
					}
					if (entry.has("name")) {
						app.appName = entry.getString("name");
					}
					if (entry.has("url")) {
						app.downloadUrl = entry.getString("url");
					}
					if (entry.has("icon")) {
						app.iconUrl = entry.getString("icon");
					}
					if (entry.has("package_full_name")) {
						app.packageName = entry.getString("package_full_name");
					}
					if (entry.has("type")) {
						app.type = entry.getString("type");
					}
					if (entry.has("describe")) {
						app.describe = entry.getString("describe");
					}
					page.apps.add(app);
				}
				// Posting through the handler makes onDataLoaded run on the handler's thread,
				// whatever thread calls this method.
				Message msg = new Message();
				msg.obj = page;
				msg.what = appsMessageId;
				handler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.makeText(getContext(), R.string.service_fail).show();
		}
		// A reply that brings no page ends the loading here, so the footer can load again.
		listView.stopLoadMore();
	}

	private void requestPage(int pageIndex, int pageSize) {

		ApiRequest request = new ApiRequest(ServerConfig.navListUrl);
		request.setConnectTimeout(5000);
		Map<String, String> params = new HashMap<String, String>();
		params.put("page_index", String.valueOf(pageIndex));
		params.put("page_size", String.valueOf(pageSize));
		// Whole seconds: for example 1,234,567 ms becomes 1234.
		long time = System.currentTimeMillis() / 1000;
		params.put("dateline", String.valueOf(time));
		// The token is computed while the map holds only page_index, page_size and dateline, so it
		// does not cover itself.
		String token = TTTextUtil.signParams(params);
		params.put("token", token);
		request.setParams(params);
		// The page travels as the request tag and comes back in onSuccess, carrying the requested
		// index in pageCount.
		AppInfoPage page = new AppInfoPage();
		page.total = 0;
		page.pageCount = pageIndex;
		request.setTag(page);
		ApiClient.execute(request, requestCallback);
	}

	private ApiClient.ApiCallback requestCallback = new AppsResponseCallback(this);

	/**
	 * Runs on the handler's thread. It stops the footer first so a new load can start. A non-empty
	 * page is appended, pageIndex moves on and the rows are redrawn. An empty page with hasMore
	 * false turns the footer off, so no further loads are asked for.
	 */
	public void onDataLoaded(AppInfoPage page) {
		listView.stopLoadMore();

		List<AppInfo> apps = page.apps;
		if (null != apps && (!apps.isEmpty())) {
			appList.addAll(apps);
			pageIndex++;
			adapter.notifyDataSetChanged();
			if (page.hasMore) {
				listView.setFooterEnabled(false);
			}
		} else if (page.hasMore) {
			ToastUtil.makeText(getContext(), String.valueOf(page.pageIndex)).show();
		} else {
			listView.setFooterEnabled(false);
		}
	}

	@Override
	public void onRefresh() {
		// need not do so
	}

	@Override
	public void onTouchDown() {
		// do nothing
	}

	@Override
	public void onLoadMore() {
		requestPage(pageIndex, pageSize);
	}

	// Starts loading the first page while nothing is shown yet
	private void updateEmptyView() {
		if (appList.isEmpty()) {
			listView.startLoadMore();
		}
	}

	/**
	 * Binds each AppInfo to a row holding its name, an icon loaded lazily from iconUrl, and a
	 * download button.
	 */
	public class AppAdapter extends LazyImageAdapter<AppInfo> {

		final AppsView appsView = AppsView.this;

		public AppAdapter(List<AppInfo> items) {
			super(items);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View createView(int position, View view, Context context) {
			// A row is inflated and its holder filled only when no recycled view is passed in;
			// otherwise the recycled row is reused as it is.
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(context, R.layout.app_item, null);
				holder.thumbnail = (SkinCover) view.findViewById(R.id.app_img);
				holder.nameView = (TextView) view.findViewById(R.id.app_name);
				holder.downloadButton = (Button) view.findViewById(R.id.app_download);
				view.setTag(holder);
				DisplayOptions.setLoadFlag(holder.thumbnail, 4, true);
				DisplayOptions.setDisplayOptions(holder.thumbnail, imageOptions);
			}

			// Read back from the tag in both cases, so fresh and recycled rows go through the same
			// binding steps.
			holder = (ViewHolder) view.getTag();
			final AppInfo appInfo = items.get(position);
			holder.nameView.setText(appInfo.appName);
			// A new listener on each bind keeps the button tied to this position's app when the
			// row is reused.
			holder.downloadButton.setOnClickListener(new AppDownloadClickListener(this, appInfo));

			// Compared by identity: the tag is replaced only when the row now shows a different
			// AppInfo object.
			if (holder.thumbnail.getTag() != appInfo) {
				holder.thumbnail.setTag(appInfo);
			}
			DisplayOptions.setLoadFlag(holder.thumbnail, 3, needsRefresh);
			ImageLoader.getInstance().load(holder.thumbnail, appInfo.iconUrl);
			return view;
		}

		/**
		 * Caches the row's child views, so findViewById runs once for each inflated row.
		 */
		private class ViewHolder {
			public TextView nameView;
			public SkinCover thumbnail;
			public Button downloadButton;
		}
	}
}
