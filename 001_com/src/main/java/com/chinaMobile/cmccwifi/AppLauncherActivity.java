/*
 * Shows a quick-launch grid of apps whose package names are kept, joined by semicolons, in the
 * preference pref_app_launcher_package. Each onResume calls init, which reads that value on a
 * worker thread, keeps the installed packages and rewrites the preference if any are gone. It then
 * posts to mHandler: a tips layout when nothing is left, otherwise the list with a trailing "add"
 * placeholder. The add button and the placeholder open AllAppActivity with request code 2. The
 * package name it returns is added and saved by addAppLauncher. A long press turns on delete mode,
 * shown by finish_image; tapping finish_image or pressing back turns it off.
 */
package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.chinamobile.cmccwifi.activity.AllAppActivity;
import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.InstallPackageInfo;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppLauncherActivity extends BaseActivity {
	/**
	 * What init's worker posts to mHandler: whether to show the tips layout, then the list to
	 * display.
	 */
	private final static int MSG_SHOW_TIPS_LAYOUT=1;
	private final static int MSG_LOAD_DATA=2;
	private GridView appGridView;
	private LinearLayout tips_layout;
	private ImageView btn_add_app;
	private ImageView finish_image;
	ImageView loading;//加载图片
	private GridViewAdapter gridViewAdapter;
	private PackageManager pm;
	private CMCCManager mCMCCManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_launcher);
		// Without a manager the activity closes; onResume repeats the check before init, which
		// reads preferences through the manager.
		mCMCCManager = ((CMCCApplication)getApplication()).getCMCCManager();
		if(mCMCCManager == null){
			finish();
		}else{
			pm = getPackageManager();
			appGridView = (GridView)findViewById(R.id.app_gridview);
			tips_layout = (LinearLayout)findViewById(R.id.tips_layout);
			btn_add_app = (ImageView)findViewById(R.id.btn_add_app);
			finish_image = (ImageView)findViewById(R.id.finish_image);
			// The same computed size is used for each grid icon in getView, so the add button
			// matches the app icons.
			int size = Utils.computeIconSize(this);
			LayoutParams layoutParams = new LayoutParams(size, size);
			btn_add_app.setLayoutParams(layoutParams);
			btn_add_app.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent drawerAppintent = new Intent(AppLauncherActivity.this,AllAppActivity.class);
					drawerAppintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Request code 2 is the only code onActivityResult handles.
					startActivityForResult(drawerAppintent,2);
				}
			});
			loading = (ImageView) findViewById(R.id.loading_image);
			// The spinner runs until the first MSG_SHOW_TIPS_LAYOUT arrives, which init posts in
			// every case.
			Animation animation = AnimationUtils.loadAnimation(AppLauncherActivity.this, R.anim.loading_progress);
			// 使用ImageView显示动画
			animation.setInterpolator(new LinearInterpolator());
			loading.setAnimation(animation);
			findViewById(R.id.background_layout).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			finish_image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Leaves delete mode; setShowDeleteBtn redraws the grid without delete
					// buttons.
					finish_image.setVisibility(View.INVISIBLE);
					gridViewAdapter.setShowDeleteBtn(false);
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mCMCCManager == null){
			finish();
		}else{
			RunLogCat.i("AppLauncherActivity", "onResume()");
			// Runs on every resume, so a package added in onActivityResult, which Android calls
			// before onResume, shows up after this reload.
			init();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		RunLogCat.i("AppLauncherActivity", "onPause()");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The first back press only leaves delete mode and consumes the key; a second press goes
		// to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(gridViewAdapter!=null && gridViewAdapter.isShowDeleteBtn()){
				finish_image.setVisibility(View.INVISIBLE);
				gridViewAdapter.setShowDeleteBtn(false);
				result = true;
			}else{
				result = super.onKeyDown(keyCode, event);
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_SHOW_TIPS_LAYOUT:
				loading.clearAnimation();
				((LinearLayout)findViewById(R.id.loading_layout)).setVisibility(View.GONE);
				// obj true means no stored app is installed. The grid is emptied, delete mode is
				// dropped and the tips are shown. obj false just hides the tips.
				if(msg.obj!=null){
					boolean isShow = (Boolean)msg.obj;
					if(isShow){
						packageInfoList = new ArrayList<InstallPackageInfo>();
						if(gridViewAdapter!=null){
							gridViewAdapter.setListitem(packageInfoList);
							gridViewAdapter.notifyDataSetChanged();
						}
						if(gridViewAdapter!=null && gridViewAdapter.isShowDeleteBtn()){
							finish_image.setVisibility(View.INVISIBLE);
							gridViewAdapter.setShowDeleteBtn(false);
						}
						tips_layout.setVisibility(View.VISIBLE);
					}else{
						tips_layout.setVisibility(View.GONE);
					}
				}
				break;
			case MSG_LOAD_DATA:
				// The list ends with the "add" placeholder, so selecting size-1 scrolls to it. The
				// adapter now holds this same list object.
				packageInfoList = (List<InstallPackageInfo>)msg.obj;
				if(gridViewAdapter==null){
					gridViewAdapter = new GridViewAdapter(AppLauncherActivity.this);
					appGridView.setAdapter(gridViewAdapter);
				}
				gridViewAdapter.setListitem(packageInfoList);
				appGridView.setSelection(packageInfoList.size()-1);
				gridViewAdapter.notifyDataSetInvalidated();
				break;
			}
		}
	};
	/**
	 * Activity-level list used by addAppLauncher. It is replaced by each MSG_LOAD_DATA, or by a
	 * new empty list when the tips are shown.
	 */
	List<InstallPackageInfo> packageInfoList = new ArrayList<InstallPackageInfo>();
	/**
	 * A new list is filled on a worker thread, then handed to the adapter through
	 * mHandler.
	 */
	private void init(){
		final List<InstallPackageInfo> newList = new ArrayList<InstallPackageInfo>();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Stored as a semicolon-joined list, e.g. "a.b;c.d" gives two packages to check.
				String app_launcher_package = mCMCCManager.getMperferce().pref_app_launcher_package;
			
				if(app_launcher_package!=null && app_launcher_package.length()>0){
					String  pkg[] = app_launcher_package.split(";");
					if(pkg!=null){
						// Set when any stored package is no longer installed. The preference is
						// then rewritten with only the installed ones, from this worker thread.
						boolean isUpdateAppLauncher = false;
						for(int i=0;i<pkg.length;i++){
							boolean isApkInstalled = Utils.isApkInstalled(pm, pkg[i].toString());
							if (isApkInstalled) {
								InstallPackageInfo packageInfo = new InstallPackageInfo();
								packageInfo.setPackageName(pkg[i].toString());			
								Utils.fillPackageInfo(pm, packageInfo);
								newList.add(packageInfo);
							} else {
								isUpdateAppLauncher = true;
							}
						}
						if(isUpdateAppLauncher){
							updateAppLauncher(newList);
						}
					}
				}
				// Counts installed apps only; the placeholder is added after this check.
				int size = newList.size();
				if(size==0){
					Message msg = new Message();
					msg.what = MSG_SHOW_TIPS_LAYOUT;
					msg.obj = true;
					mHandler.sendMessage(msg);
				}else{
					// Both messages go to the same handler in order, so the tips are hidden and
					// the spinner cleared before the data arrives.
					Message msg = new Message();
					msg.what = MSG_SHOW_TIPS_LAYOUT;
					msg.obj = false;
					mHandler.sendMessage(msg);
					
					// placeholder entry shown as the add button
					InstallPackageInfo packageInfo = new InstallPackageInfo();
					packageInfo.setAppName("add");
					newList.add(packageInfo);
					mHandler.obtainMessage(MSG_LOAD_DATA, newList).sendToTarget();
				}
				
			}
		});
		thread.start();
	}
	
	private void updateAppLauncher(List<InstallPackageInfo> packageInfoList) {
		// Joins package names with ";". Entries without a package name, such as the placeholder,
		// are skipped. E.g. [a, b, placeholder] gives "a;b;" because b is not the last index;
		// String.split drops the trailing empty piece when init reads it back.
		StringBuffer keyValue = new StringBuffer();
		for (int i = 0; i < packageInfoList.size(); i++) {
			if (packageInfoList.get(i).getPackageName() != null
					&& packageInfoList.get(i).getPackageName().length() > 0) {
				keyValue.append(packageInfoList.get(i).getPackageName());
				if (i < packageInfoList.size() - 1) {
					keyValue.append(";");
				}
			}
		}
		
		// Wraps the single key/value pair in an update list and hands it to the application to
		// store.
		CMCCKeyValueList updateMap = new CMCCKeyValueList();
		CMCCEntity prefKeyValue = new CMCCEntity();
		prefKeyValue.setKey("pref_app_launcher_package");
		prefKeyValue.setValue(keyValue.toString());
		updateMap.getUpdateList().add(prefKeyValue);
		((CMCCApplication)getApplication()).updatePerferce(updateMap);
	}
	
	private void addAppLauncher(String packageName){
		boolean isAdd = true;
		// Duplicate check by package name. The placeholder has no package name, so the null check
		// skips it.
		for (int i = 0; i < packageInfoList.size(); i++) {
			if (packageInfoList.get(i).getPackageName() != null
					&& packageInfoList.get(i).getPackageName().length() > 0
					&& packageInfoList.get(i).getPackageName().equals(packageName)) {
				isAdd = false;
				break;
			}
		}
		if (isAdd) {
			InstallPackageInfo packageInfo = new InstallPackageInfo();
			packageInfo.setPackageName(packageName);
			Utils.fillPackageInfo(pm, packageInfo);
			// Appended after the placeholder and saved at once; the reload in onResume rebuilds
			// the list with the placeholder last again.
			packageInfoList.add(packageInfo);
			updateAppLauncher(packageInfoList);
			
			/**添加事件统计**/
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appName", packageInfo.getAppName());
			mCMCCManager.mobclickAgentOnEvent(AppLauncherActivity.this, "addQuickApp", map);
		} else {
			ToastUtil.showLong(AppLauncherActivity.this, getString(R.string.have_added));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with RESULT_OK is handled, reading the "packageName" extra; other
		// results are ignored.
		switch (requestCode) {
		case 2:
			switch(resultCode){
			case Activity.RESULT_OK:
				String packageName = data.getExtras().getString("packageName");
				if(packageName!=null && packageName.length()>0){
					addAppLauncher(packageName);
				}
				break;
			}
			break;
		}
	}

	class GridViewAdapter extends BaseAdapter {
		private Context context;
		/**
		 * After MSG_LOAD_DATA this is the same object as the activity's list, so the delete
		 * handler's changes affect both.
		 */
		List<InstallPackageInfo> packageInfoList = new ArrayList<InstallPackageInfo>();
		/**
		 * Delete-mode flag. It is set through setShowDeleteBtn and also directly by the long-press
		 * handler.
		 */
		public boolean isShowDeleteBtn = false;
		public void setListitem(List<InstallPackageInfo> packageInfoList) {
			this.packageInfoList = packageInfoList;
			this.notifyDataSetChanged();
		}
		public GridViewAdapter(Context context) {
			this.context = context;
		}
		public boolean isShowDeleteBtn() {
			return isShowDeleteBtn;
		}
		public void setShowDeleteBtn(boolean isShowDeleteBtn) {
			this.isShowDeleteBtn = isShowDeleteBtn;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return packageInfoList.size();
		}
	
		@Override
		public Object getItem(int position) {
			// Returns the position, not the entry; callers that need the entry read
			// packageInfoList.
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views may be recycled from the other branch, so every listener, image and visibility
			// below is set again on each call.
			final InstallPackageInfo packageInfo = packageInfoList.get(position);
			View v;
			if(convertView == null) {  
				v = LayoutInflater.from(context).inflate(R.layout.app_gridview_item, null);  
	        } else {  
	        	v = convertView; 
	        } 
			ImageView btn_delete = (ImageView)v.findViewById(R.id.btn_delete);
			ImageView app_icon = (ImageView)v.findViewById(R.id.app_icon);
			TextView app_name = (TextView)v.findViewById(R.id.app_name);
			
			int size = Utils.computeIconSize(AppLauncherActivity.this);
			LayoutParams layoutParams = new LayoutParams(size, size);
			app_icon.setLayoutParams(layoutParams);
			
			// Falls back to the package name when there is no label. The placeholder is recognised
			// only by the name "add" that init gives it.
			String name="";
			if(packageInfo.getAppName()!=null){
				name = packageInfo.getAppName();
			}else{
				name = packageInfo.getPackageName();
			}
			if(name.equals("add")){
				app_icon.setImageResource(R.drawable.btn_add_app);
				app_icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent drawerAppintent = new Intent(AppLauncherActivity.this,AllAppActivity.class);
						drawerAppintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(drawerAppintent,2);
						// Opening the picker also leaves delete mode.
						setShowDeleteBtn(false);
					}
				});
				app_icon.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
				btn_delete.setVisibility(View.INVISIBLE);
				app_name.setVisibility(View.INVISIBLE);
			}else{
				Drawable icon = packageInfo.getIcon();
				if(icon!=null){
					app_icon.setImageDrawable(icon);
				}else{
					app_icon.setImageResource(R.drawable.empty);
				}
				app_name.setText(name);
				app_name.setVisibility(View.VISIBLE);
				app_icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps launch only outside delete mode. If getLauncherIntent throws,
						// getLauncherIntent2 is tried; if that throws too, a failure toast is
						// shown.
						if (!isShowDeleteBtn) {
							try {
								RunLogCat.i("AllAppActivity", "调用了方法一打开");
								Intent systemIntent;
								systemIntent = Utils.getLauncherIntent(pm,packageInfo.getPackageName());
								// NEW_TASK starts the chosen app in its own task rather than on
								// top of this activity.
								systemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(systemIntent);
							} catch (Exception e) {
								try {
									RunLogCat.i("AllAppActivity", "调用了方法二打开");
									Intent systemIntent = Utils.getLauncherIntent2(pm,packageInfo.getPackageName());
									systemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(systemIntent);
								} catch (Exception e2) {
									ToastUtil.showLong(context, "打开应用失败");
								}
							}
						}
					}
		        });
				app_icon.setOnLongClickListener(new OnLongClickListener() {	
					@Override
					public boolean onLongClick(View v) {
						// Turns on delete mode for every non-placeholder item at once and shows
						// finish_image as the way out.
						isShowDeleteBtn = true;
						finish_image.setVisibility(View.VISIBLE);
						notifyDataSetChanged();
						return false;
					}
				});
				
				if (isShowDeleteBtn) {
					btn_delete.setVisibility(View.VISIBLE);
					btn_delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removes the entry, saves the remaining names (the placeholder is
							// skipped), then empties the shown list. The grid stays empty until
							// init's worker reloads it from the preference. Delete mode stays on
							// after the reload unless no apps remain, in which case
							// MSG_SHOW_TIPS_LAYOUT turns it off.
							packageInfoList.remove(packageInfo);
							updateAppLauncher(packageInfoList);
							packageInfoList.clear();
							init();
							notifyDataSetChanged();
							
						}
					});
				} else {
					btn_delete.setVisibility(View.GONE);
				}
			}
			return v;
		}
	}
}
