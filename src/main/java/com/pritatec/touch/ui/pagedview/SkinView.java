/*
 * Shows the downloadable skins as an auto-loading list, ten per request. The footer calls
 * onLoadMore, and requestPage sends a signed request tagged with a SkinListResult.
 * SkinResponseCallback passes the reply to parseResponse, which fills the result and posts it
 * through SkinHandler to onDataLoaded, where the skins are appended and pageIndex advances. The
 * theme receiver is registered when the view is attached and unregistered when it is detached,
 * together with releasing the adapter's downloads.
 */
package com.pritatec.touch.ui.pagedview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.pritatec.touch.R;
import com.pritatec.touch.bean.ServerConfig;
import com.pritatec.touch.common.widget.XListView;
import com.pritatec.touch.dialog.SimplePage;
import com.pritatec.touch.download.ApiClient;
import com.pritatec.touch.download.ApiRequest;
import com.pritatec.touch.theme.adapter.SkinAdapter;
import com.pritatec.touch.theme.bean.Skin;
import com.pritatec.touch.theme.model.SkinListResult;
import com.pritatec.touch.util.TTTextUtil;
import com.pritatec.touch.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinView extends SimplePage implements XListView.OnXListViewListener {

	private List<Skin> skins = new ArrayList<Skin>();
	private final int pageSize = 10;
	/**
	 * Next page to request: starts at 0 and advances only on a non-empty page, so a failed or
	 * empty reply retries the same index.
	 */
	private int pageIndex;

	static final int skinsMessageId = 112;
	/**
	 * Uses the looper of the thread that builds this view.
	 */
	private Handler handler = new SkinHandler(this);

	BroadcastReceiver themeReceiver = new SkinThemeReceiver(this);

	SkinAdapter adapter;

	XListView listView;

	public SkinView(Context context) {
		this(context, null);
	}

	public SkinView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SkinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@Override
	protected void onAttachedToWindow() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pritatec.touch.action.THEME_CHANGE");
		// Registered on every attach and unregistered on every detach, so theme changes reach this
		// page only while it is attached.
		getContext().registerReceiver(themeReceiver, new IntentFilter(filter));
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (themeReceiver != null) {
			getContext().unregisterReceiver(themeReceiver);
		}
		// The adapter is created in initView, so it is set by the time the view is detached.
		adapter.unbindDownloads();
		super.onDetachedFromWindow();
	}

	private void initView() {
		listView = (XListView) LayoutInflater.from(getContext()).inflate(R.layout.market_left, null);
		addView(listView);
		listView.setOnXListViewListener(this);
		listView.setHeaderEnabled(false);
		listView.setAutoLoad(true);
		adapter = new SkinAdapter(skins);
		listView.setAdapter(adapter);
		updateEmptyView();
	}

	/**
	 * Fills page.skins from the "skin" array. The page is posted only when that key exists; other
	 * replies end the footer's loading, after a toast for an error code or a reply that can't be
	 * read.
	 */
	void parseResponse(SkinListResult page, String response) {
		// Set first, so page.skins is empty rather than null when no skins are parsed.
		page.skins = new ArrayList<Skin>();
		try {
			// 解析返回的结果
			JSONObject result = new JSONObject(response);
			// A missing code or a code of 0 is success; any other value shows the toast and sends
			// no page.
			if (result.has("code") && (0 != result.getInt("code"))) {
				ToastUtil.makeText(getContext(), R.string.service_fail).show();
			} else if (result.has("skin")) {
				JSONArray skinList = result.getJSONArray("skin");
				for (int i = 0; i < skinList.length(); i++) {
					Skin skin = new Skin();
					JSONObject entry = skinList.getJSONObject(i);
					// Absent keys are skipped, leaving that Skin field at its default.
					if (entry.has("name")) {
						skin.name = entry.getString("name");
					}
					if (entry.has("icon_url")) {
						skin.coverUrl = entry.getString("icon_url");
					}
					if (entry.has("price")) {
						skin.price = entry.getString("price");
					}
					if (entry.has("describe")) {
						skin.description = entry.getString("describe");
					}
					if (entry.has("file_url")) {
						skin.downloadUrl = entry.getString("file_url");
					}
					if (entry.has("id")) {
						skin.id = entry.getInt("id");
					}
					if (entry.has("package_name")) {
						skin.packageName = entry.getString("package_name");
					}
					page.skins.add(skin);
				}
				// Going through the handler makes onDataLoaded run on the handler's thread.
				Message msg = new Message();
				msg.obj = page;
				msg.what = skinsMessageId;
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

		ApiRequest request = new ApiRequest(ServerConfig.skinListUrl);
		request.setConnectTimeout(5000);
		Map<String, String> params = new HashMap<String, String>();
		params.put("page_index", String.valueOf(pageIndex));
		params.put("page_size", String.valueOf(pageSize));
		// Whole seconds: 1,234,567 ms becomes 1234.
		long time = System.currentTimeMillis() / 1000;
		params.put("dateline", String.valueOf(time));
		// Signed over page_index, page_size and dateline before the token is added.
		String token = TTTextUtil.signParams(params);
		params.put("token", token);
		request.setParams(params);
		// Returns as the tag in onSuccess; for example the third load asks for page_index 2 with
		// page_size 10.
		SkinListResult page = new SkinListResult();
		page.pageNo = pageIndex;
		page.pageSize = pageSize;
		request.setTag(page);
		ApiClient.execute(request, requestCallback);
	}

	private ApiClient.ApiCallback requestCallback = new SkinResponseCallback(this);

	/**
	 * Stops the footer first so a new load can start. A non-empty page is appended, pageIndex
	 * moves on and the rows are redrawn. An empty page with hasMore false turns the footer off, so
	 * no further loads are asked for.
	 */
	public void onDataLoaded(SkinListResult page) {
		listView.stopLoadMore();

		List<Skin> skins = page.skins;
		if (null != skins && (!skins.isEmpty())) {
			this.skins.addAll(skins);
			pageIndex++;
			adapter.notifyDataSetChanged();
			if (page.hasMore) {
				listView.setFooterEnabled(false);
			}
		} else if (page.hasMore) {
			ToastUtil.makeText(getContext(), String.valueOf(page.total)).show();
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
		if (skins.isEmpty()) {
			listView.startLoadMore();
		}
	}
}
