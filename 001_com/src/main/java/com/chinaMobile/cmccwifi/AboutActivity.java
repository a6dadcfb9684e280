/*
 * Shows the about screen. It has a back bar, the app's version inserted into a localized template,
 * and three contact rows. The rows hand off to a mail client or to one of two other apps
 * identified by package name. Before choosing an intent, the contact handlers check the installed
 * packages through versionExist and getVersionCode. When the target app is absent they fall back
 * to a toast or a web view. onResume and onPause report to the MobclickAgent analytics library
 * only when the app's preferences enable it, and they share that decision through isUseUmeng.
 */
package com.chinamobile.cmccwifi;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AboutActivity extends BaseActivity{
	 
	  /**
	   * Set in onResume from the preference use_umeng, where "1" means on, and read in onPause, so
	   * a pause is reported only when the matching resume was. It keeps its previous value, false
	   * at first, whenever the manager is missing.
	   */
	  private boolean isUseUmeng;

	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
        // 去掉自带的标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
		setContentView(R.layout.about);
		
		LinearLayout title_back = (LinearLayout)findViewById(R.id.title_back);

		LinearLayout mailLayout = (LinearLayout)findViewById(R.id.mail_layout);
		LinearLayout weiboLayout = (LinearLayout)findViewById(R.id.weibo_layout);
		LinearLayout weixinLayout = (LinearLayout)findViewById(R.id.weixin_layout);
		
		title_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView about_version = (TextView)findViewById(R.id.about_version);
		// Keeps only the first five characters of the version string, so "3.5.1.1234" becomes
		// "3.5.1", which then replaces the $version placeholder in the about_version template.
		String version_num = Utils.getVersion(AboutActivity.this).substring(0, 5);
		about_version.setText(getString(R.string.about_version).replace("$version", version_num));
		
		mailLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The address comes from the mail_content string resource. The activity is started
				// only when Utils finds an app that handles this mailto URI; otherwise the user
				// gets a toast instead.
				Uri uri = Uri.parse("mailto:" + getString(R.string.mail_content));
				if (Utils.IsInstalledMailApk(getPackageManager(),uri)) {	//检查邮件客户端
					Intent it = new Intent(Intent.ACTION_SENDTO,uri);
					startActivity(it);
				}else{
					ToastUtil.showLong(AboutActivity.this, "您手机上未安装邮件客户端");
				}
			}
		});
		
		weiboLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);				
					// When the package is installed, the intent carries that package's
					// custom-scheme profile URI; otherwise Utils.startWebView opens the web
					// address. Any exception on either path is caught and ignored, so a failed
					// launch leaves the screen as it was.
					if(versionExist("com.sina.weibo")){
						intent.setData(Uri.parse("sinaweibo://userinfo/?uid=1000000000"));							
					}else{
						Utils.startWebView(AboutActivity.this, "http://weibo.com/exampleaccount");
					}
					startActivity(intent);
				} catch (Exception e) {					
				}			
			}
		});
		
		weixinLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(versionExist("com.tencent.mm")) {
					// A version code of 350 or higher takes the launch-intent path with a custom
					// action and extra. Lower codes send a view intent straight to the package's
					// QR-code activity instead.
					if(getVersionCode("com.tencent.mm")>=350){
						// The package's launcher intent is reused with its action overwritten, and
						// setFlags replaces any flags it carried with FLAG_ACTIVITY_NEW_TASK.
						Intent intent =	getPackageManager().getLaunchIntentForPackage("com.tencent.mm");			
						intent.setAction("ChinaMobile_WLAN");
						intent.putExtra("LauncherUI_From_Biz_Shortcut", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}else{
					    String startURL = "";
		            	 Intent qrInt = new Intent();
				    	 qrInt.setAction(Intent.ACTION_VIEW);
				    	 qrInt.setClassName("com.tencent.mm", "com.tencent.mm.ui.qrcode.GetQRCodeInfoUI");
				    	 qrInt.setData(Uri.parse(startURL));
				    	 startActivity(qrInt);
					}
	            } else {
	            	ToastUtil.showLong(AboutActivity.this, "您手机上未安装微信客户端");
	            }
			}
		});		
		
	}
	/**
	 * Walks every installed package, returns true on the first exact package-name match, and
	 * returns false when none matches.
	 */
	private boolean versionExist(String target){
		boolean installed = false;
		PackageManager pManager = getPackageManager();		
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);		
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = (PackageInfo) paklist.get(i);
			if (target.equals(pak.packageName)) {
				installed = true;
				break;
			}
		}
		return installed;
	}
	/**
	 * Same scan as versionExist, but returns the matching package's versionCode, or 0 when the
	 * package is not installed; the caller checks versionExist first.
	 */
	private int getVersionCode(String target){
		int versionCode = 0;
		PackageManager pManager = getPackageManager();		
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);		
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = (PackageInfo) paklist.get(i);
			if (target.equals(pak.packageName)) {
				versionCode = pak.versionCode;							
				break;
			}
		}
		return versionCode;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (isUseUmeng) {
			MobclickAgent.onPause(this);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The manager can be null; in that case isUseUmeng is left unchanged.
		if (((CMCCApplication) getApplication()).getCMCCManager() != null) {
			isUseUmeng = "1".equals(((CMCCApplication) getApplication())
					.getCMCCManager().getMperferce().use_umeng);
		}
		if (isUseUmeng) {
			MobclickAgent.onResume(this);
		}
	}
	  
  }
