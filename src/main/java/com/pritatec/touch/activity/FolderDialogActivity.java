/*
 * Picker dialog that lets the user add installed apps to the recent-app list. onCreate reads the
 * stored recent items, shows a progress spinner and creates a LauncherModel that loads apps and
 * also serves as a package-change receiver. onAppsLoaded keeps only apps not already in the list
 * and binds the page view through FolderPageAdapter. Icon taps toggle a check and record
 * selections in addedApps, and OK turns those into RecentTaskItems, saves them and broadcasts
 * "Action.Update.apps". onDestroy broadcasts the switcher show action and unregisters the model.
 */
package com.pritatec.touch.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;
import com.pritatec.touch.bean.RecentTaskItem;
import com.pritatec.touch.delay.SwitcherBroadcastController;
import com.pritatec.touch.dialog.LauncherAppInfo;
import com.pritatec.touch.dialog.CheckViewIcon;
import com.pritatec.touch.dialog.CustomizePageView;
import com.pritatec.touch.dialog.IconCache;
import com.pritatec.touch.dialog.LaunchItem;
import com.pritatec.touch.dialog.LauncherModel;
import com.pritatec.touch.dialog.PagedAdapter;
import com.pritatec.touch.recentUse.RecentAppStore;
import com.pritatec.touch.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FolderDialogActivity extends BaseActivity implements OnClickListener,LauncherModel.Callbacks{
	RelativeLayout dialogLayout;

	private CustomizePageView pageView;

	private LauncherModel launcherModel;
	ArrayList<LauncherAppInfo> loadedApps = new ArrayList<>();
	/**
	 * This grid size is passed to CustomizePageView in onCreate.
	 */
	private int pageColumns = 4;
	private int pageRows = 4;

	/**
	 * recentApps holds what the store already contains, addedApps collects new selections, and
	 * removedApps records unchecked items that matched a stored one.
	 */
	private ArrayList<LaunchItem> recentApps = new ArrayList<LaunchItem>();
	private ArrayList<LaunchItem> addedApps = new ArrayList<LaunchItem>();
	private ArrayList<LaunchItem> removedApps = new ArrayList<LaunchItem>();
	private PagedAdapter pageListener = new FolderPageAdapter(this);

	public static interface OnConfirmListener{
		public void onConfirm();
	}

	OnConfirmListener listener;

	private void bindPageView(){
		pageView.setPageAdapter(pageListener);
		pageView.loadPages();
	}

	/**
	 * This returns the first item whose component equals the app's and whose title is a suffix of
	 * the app's title, so "Mail" matches an app titled "My Mail". It returns null when nothing
	 * matches.
	 */
	private LaunchItem findMatchingItem(ArrayList<LaunchItem> apps,LauncherAppInfo info){
		for (LaunchItem app : apps) {
			if(app.getComponentName().equals(info.getComponentName()) 
					&& ((info.title.toString().endsWith(app.title.toString())))){
				return app;
			}
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_apps_dialog);
		dialogLayout = (RelativeLayout) findViewById(R.id.dialog_relativelayout);

		pageView = (CustomizePageView) findViewById(R.id.customize_pageview);
		pageView.setPageColumns(pageColumns);
		pageView.setPageRows(pageRows);

		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		// prepare initial data
		loadedApps.clear();
		// The stored items serve both to filter loaded apps in onAppsLoaded and to enforce the
		// size limit in onClick.
		recentApps = RecentAppStore.toDialogItems(RecentAppStore.loadRecentApps(null));
		// The spinner is inflated into dialogLayout and removed by hideProgressBar once apps are
		// loaded or any view is clicked.
		LayoutInflater.from(this).inflate(R.layout.apps_customize_progressbar, dialogLayout);
		registerPackageReceiver();
	}

	@Override
	protected void onDestroy() {
		sendBroadcast(new Intent(SwitcherBroadcastController.showAction));
		if(launcherModel != null){
			unregisterReceiver(launcherModel);
		}
		// Setting loadedApps to null makes a late onAppsLoaded callback skip adding apps and
		// refreshing the page.
		loadedApps = null;
		System.gc();
		super.onDestroy();
	}

	private void hideProgressBar(){
		View progressBar = dialogLayout.findViewById(R.id.apps_customize_progress_bar);
		// The null check makes repeated calls harmless after the spinner has already been removed.
		if(progressBar != null){
			((ViewGroup)progressBar.getParent()).removeView(progressBar);
		}
	}

	@Override
	public void onClick(View v) {
		hideProgressBar();
		switch(v.getId()){
		case R.id.btn_ok:
			if(listener != null){
				listener.onConfirm();
			}
			List<RecentTaskItem> recentTaskItems = new ArrayList<RecentTaskItem>();
			for(int i=0;i < addedApps.size();i++){
				LaunchItem apps = addedApps.get(i);
				RecentTaskItem recentItem = new RecentTaskItem();
				recentItem.intent = apps.intent;
				recentItem.title = apps.title.toString();
				recentTaskItems.add(recentItem);
			}
			// Nothing is saved or broadcast when no app was added.
			if(recentTaskItems.size()>0){
				RecentAppStore.addAndSave(recentTaskItems);
				sendBroadcast(new Intent("Action.Update.apps"));
			}
			finish();
			break;

		case R.id.btn_cancel:
			finish();
			break;

		default:
			// Any other clicked view is assumed to be a CheckViewIcon tagged with its LauncherAppInfo.
			CheckViewIcon viewIcon = (CheckViewIcon)v;
			LauncherAppInfo info = (LauncherAppInfo) v.getTag();

			if(viewIcon.isChecked()){

				LaunchItem item = findMatchingItem(recentApps, info);
				if(item != null){
					removedApps.add(item);
				}

				// Matching uses the intent URI string. The loop breaks right after removing,
				// because continuing a for-each over a list that was just modified would throw
				// ConcurrentModificationException.
				for (LaunchItem app : addedApps) {
					if(app.intent.toUri(0).equals(info.intent.toUri(0))){
						addedApps.remove(app);
						break;
					}
				}
				viewIcon.setChecked(false);
			}else{
				System.out.println("mContents.size():"+recentApps.size());
				System.out.println("mAddcontents.size():"+addedApps.size());
				// Adding is refused when stored plus pending items already reach
				// RecentAppStore.maxItems. For example, with a limit of 8, five stored and three
				// added items block the next tap and leave the icon unchecked.
				if(recentApps.size() + (addedApps.size()) >= RecentAppStore.maxItems){
					ToastUtil.makeToast(this, R.string.swicther_add_error).show();
					return;
				}
				viewIcon.setChecked(true);
				addedApps.add(info.toLaunchItem());
			}
			break;
		}
	}

	public void refreshPage(){
		hideProgressBar();
		bindPageView();
	}

	private void registerPackageReceiver(){
		IconCache iconCache = new IconCache(LauncherApplication.getInstance());
		launcherModel = new LauncherModel(LauncherApplication.getInstance(),iconCache);
		launcherModel.setCallbacks(this);
		launcherModel.startLoader(true);
		// The model receives package add, remove and change broadcasts on the "package" scheme
		// until onDestroy unregisters it.
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packageFilter.addDataScheme("package");
		registerReceiver(launcherModel, packageFilter);
	}

	@Override
	public boolean isSearching() {
		return false;
	}

	@Override
	public void onAppsLoaded(ArrayList<LauncherAppInfo> appInfos) {
		for (LauncherAppInfo appInfo : appInfos) {
			if(findMatchingItem(recentApps, appInfo) == null){
				if(loadedApps != null)loadedApps.add(appInfo);
			}
		}
		if(loadedApps != null)
		refreshPage();
	}

	@Override
	public void onAppsUpdated(ArrayList<LauncherAppInfo> appInfos,
			boolean reorderTables) {
	}

	@Override
	public void onAppsAdded(ArrayList<LauncherAppInfo> appInfos) {
	}

	@Override
	public void onAppsChanged(ArrayList<LauncherAppInfo> appInfos,
			boolean onlyFavorites) {
	}

	@Override
	public void onLoadStart() {
	}

	@Override
	public void onLoadFinished() {
	}

	@Override
	public boolean isPageEmpty() {
		return false;
	}

	@Override
	public void onRecentUpdated(ArrayList<com.pritatec.touch.dialog.LaunchItem> appInfos) {
	}
}
