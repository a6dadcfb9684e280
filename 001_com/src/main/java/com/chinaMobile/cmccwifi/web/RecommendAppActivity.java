/*
 * Shows a list of recommended apps that a marketing push service returns, but only once the device
 * is known to be logged in on the current Wi-Fi hotspot. onCreate checks the connection status.
 * When logged in it posts message 1 straight away; when the status is -1 it probes the login state
 * on a background thread behind a cancellable progress dialog; when not connected it only shows an
 * alert. Message 1 calls loadRecommendList. Its callback turns the response entries into
 * RecommendAppInfoModule objects and posts message 2, carrying the list or null on failure.
 * Message 2 hides the progress area and either fills the adapter or shows an empty view with a
 * tip.
 */
package com.chinamobile.cmccwifi.web;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.MarketingListener;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.adapter.RecommendAppListAdapter;
import com.chinamobile.cmccwifi.business.PushBizRequester;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.datamodule.AdAttributeModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐界面
 */
public class RecommendAppActivity extends BaseActivity {
	private static final String TAG = "RecommendAppActivity";
	
	private ListView listView;
	RecommendAppListAdapter adapter;
	private LinearLayout progressLayout;
	private Dialog dialog;
	private CMCCManager cmccManager;
	/**
	 * Set only when the status is -1. It is used to fill the not-logged-in message and to check on
	 * retry that the device is still on the same hotspot.
	 */
	private String ssid;// 记录热点
	private List<RecommendAppInfoModule> appList;//应用列表
	private PackageManager packageManager;
	/**
	 * Set by the progress dialog's cancel listener and read by the background thread after
	 * detection, so a cancelled check neither loads the list nor shows the error dialog.
	 */
	private boolean cancelled = false;// 对话框取消标记
	
    @SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil2.logInfo(TAG, "onCreate()");
		
		//隐藏Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.applyWindowStyle(this);
		//绑定布局
		setContentView(R.layout.recommend_app);
		
		cmccManager = ((CMCCApplication)getApplication()).getCmccManager();

		// Marks the run state online only when both the manager and its state object exist.
		if (cmccManager != null) {
			if(cmccManager.getCmccState() != null) {
				cmccManager.getCmccState().setRunState(ConstantDefine.stateOnline);	
			}
		}

		packageManager = this.getPackageManager();
                		
		listView = (ListView) findViewById(R.id.recommend_app_listview);
		listView.setVerticalFadingEdgeEnabled(false);
		
		//点击返回按钮事件监听
		LinearLayout backButton = (LinearLayout) findViewById(R.id.back_linear);
		
		//获取进度条控件
		progressLayout = (LinearLayout) findViewById(R.id.head_progressLayout);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.head_progressBar);
				
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		   
		appList = new ArrayList<RecommendAppInfoModule>();
		// The adapter starts with this empty list, and later results reach it through setApps.
		// Reassigning the appList field alone would not change what the adapter shows.
		adapter = new RecommendAppListAdapter(this, appList);
		listView.setAdapter(adapter);

  
		//弹窗提示
		int connResult = WifiUtils.getConnectionStatus(this, (cmccManager != null && cmccManager.getCmccState() != null) ? cmccManager.getCmccState().getmConnState().isConnected() : false);
		
        // -1 is the case resolved by probing the login state. For 1 and 0 the branches below act
        // directly, and any other value does nothing.
        if (connResult == -1) {
            ssid = WifiUtils.getConnectedSsid(this);
        	
            cancelled = false;
			// The dialog is created only while the activity is alive, but the thread still starts.
			// The dismiss step therefore checks dialog for null.
			if (!isFinishing()) {
	            dialog = CmccWifiUtils.createProgressDialog(this, getString(R.string.tips), getString(R.string.detect_cmcc), null, null);
	            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	
	                @Override
	                public void onCancel(DialogInterface dialog) {
	                    cancelled = true;
	                }
	            });
	            dialog.show();
			}

            new Thread() {
            	
                @Override
                public void run() {
                
                    // A blocking login-state probe, run off the main thread. Only a result of 1
                    // counts as logged in.
                    final int state = (new LoginStateDetector()).getLoginState();// 获取登录状态
                    
                    // Dismissal is posted to the main thread because the dialog is a UI object.
                    // Any exception from dismiss is swallowed so the result handling below still
                    // runs.
                    handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (!isFinishing() && dialog != null && dialog.isShowing()) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        }
                    });

                    if (!cancelled) {
                        if (state == 1) {
                        	handler.sendEmptyMessage(1);
                        } else {
                            // 显示错误弹窗
                        	handler.post(new Runnable() {
                                @Override
                                public void run() {
                                	// The "$ssid" placeholder is replaced with the recorded
                                	// hotspot name, or with an empty string when it is null.
                                	CmccWifiUtils.createAlertDialog(RecommendAppActivity.this, getString(R.string.tips), getString(R.string.not_login).replace("$ssid", ssid != null ? ssid : ""), true, getString(R.string.yes), getString(R.string.no), new RetryListener() {

                                		@Override
                                		public void onRetry() {
                                			// If the device is no longer on the recorded hotspot,
                                			// it shows a toast (only when ssid is non-null) and
                                			// stays open. Otherwise it returns RESULT_OK with the
                                			// launching intent and finishes.
                                			if (!WifiUtils.isConnectedToSsid(RecommendAppActivity.this, ssid)) {
                                				if (ssid != null) {
                                					ToastUtil.showShortTip(RecommendAppActivity.this, getString(R.string.cmcc_disconnect_retry).replace("$ssid", ssid));
                                				}
                                			} else {
                                				setResult(RESULT_OK, getIntent());
                                				finish();
                                			}
                                		}

                                		@Override
                                		public void onGiveUp() {
                                		}

                                	}).show();
                                }
                            });
                        }
                    }
                }
            }.start();
        } else if (connResult == 1){//已登录
        	// Already logged in, so the list loads at once with no progress dialog.
        	handler.sendEmptyMessage(1);
        } else if (connResult == 0){//未连接则弹窗提示
        	// Not connected. Only this alert appears and the list is never requested.
        	dialog = CmccWifiUtils.createAlertDialog(this, getString(R.string.tips), getString(R.string.no_available_network), true, getString(R.string.ok), null, null);
        	dialog.show();
        }
	}

	/**
	 * Created as a field, so it is bound to the main thread and both messages run on the UI
	 * thread. Message 1 starts a load, and message 2 carries the result list in obj, or null for
	 * failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadRecommendList("primary-portal.example");//获取精品应用列表
				break;

			case 2:
				try {
					progressLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					
					// 更新应用列表
					if (null != msg.obj && msg.obj instanceof List<?>) {
						LogUtil2.logInfo(TAG, "更新应用推荐列表信息");
						// Replaces the field with the list built by the response callback.
						appList = (ArrayList<RecommendAppInfoModule>)msg.obj;
						// A non-null but empty list means the request succeeded with no matching
						// apps, so the empty view shows a plain tip instead of the failure text.
						if (appList.size() > 0) {
							adapter.setApps(appList);
							adapter.notifyDataSetChanged();
						} else {
							//无应用时显示空列表提示
				            LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty_list_view);
				            TextView txTipsTextView = (TextView) findViewById(R.id.text_tips);
				            txTipsTextView.setText("暂时没有热门信息。");
				            listView.setEmptyView(emptyView);			
						}
					} else {
			            // A null obj means both portals failed or parsing threw. The empty view
			            // then shows the failure tip, and tapping it restarts the load from the
			            // primary portal.
			            LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty_list_view);
			            TextView txTipsTextView = (TextView) findViewById(R.id.text_tips);
			            txTipsTextView.setText(Html.fromHtml(getString(R.string.update_app_list_fail_tips)));
			            emptyView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								//重新获取应用列表
								loadRecommendList("primary-portal.example");
							}
						});
			            listView.setEmptyView(emptyView);
					}
				
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			default:
				break;
			}
		}
	};
	
	/**
	 * 加载应用列表
	 */
	private void loadRecommendList(String from) {
		// The progress area stays visible and the list hidden until message 2 arrives.
		progressLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
				
		// A new requester per call, so the callback's from always names the portal this attempt
		// used.
		final PushBizRequester pushBizRequester = new PushBizRequester(from);
		pushBizRequester.setCallback(new MarketingListener() {
						
			/**
			 * 应用列表响应数据接收
			 */
			@Override
			public void onMarketingList(ResponseHeader header, List<PushMarketingBizInfo> markeList) {
				try {	
					// Only a non-null header with code 0 is treated as success.
					if (header != null && header.getCode() == 0) {
											
						List<RecommendAppInfoModule> appModules = new ArrayList<RecommendAppInfoModule>();	
                        for (int i = 0; (markeList != null) && (i < markeList.size()); i++) {
                        						                        	
	                        	PushMarketingBizInfo pushMarketingBizInfo = markeList.get(i);
	                        	// Only entries with the app-recommendation resource code become
	                        	// list items, and all others are skipped.
	                        	if ("CP2000000001".equals(pushMarketingBizInfo.getResourceCode())) {//应用推荐资源代码
	                        		RecommendAppInfoModule appModule = new RecommendAppInfoModule();
	                        		
	                        		List<AdAttributeModule> attributeList = pushMarketingBizInfo.getAdAttributeList();
									// Each attribute is matched by its code and unknown codes are
									// ignored. If a code repeats, the later value overwrites the
									// earlier one.
									for (int j = 0; j < attributeList.size(); j++) {
										
										AdAttributeModule adAttributeModule = attributeList.get(j);
										
										if ("CPC2001".equals(adAttributeModule.getAttributeCode())) {//应用名称
											appModule.setAppName(adAttributeModule.getValue());
										} else if ("CPC2002".equals(adAttributeModule.getAttributeCode())) {//应用简介
											appModule.setAppSummary((adAttributeModule.getValue()));
										} else if ("CPC2003".equals(adAttributeModule.getAttributeCode())) {//应用详细说明
											appModule.setAppDetailDesp(adAttributeModule.getValue());
										} else if ("CPC2006".equals(adAttributeModule.getAttributeCode())) {//应用程序包名
                                            String packageName = adAttributeModule.getValue();
											appModule.setPackageName(packageName);
											// Installed means the package has a launcher activity.
											// A null or empty package name gives false without
											// querying the PackageManager.
											appModule.setApkInstalled((packageName != null && packageName.length() > 0) ? CmccWifiUtils.hasLauncherActivity(packageManager, packageName) : false);
										} else if ("CPC2005".equals(adAttributeModule.getAttributeCode())) {//应用图标地址
											appModule.setAppIconUrl(adAttributeModule.getValue());
										} else if ("CPC2007".equals(adAttributeModule.getAttributeCode())) {//应用下载地址
											appModule.setAppDownloadUrl(adAttributeModule.getValue());
										}  else if ("CPC2004".equals(adAttributeModule.getAttributeCode())) {//应用文件大小
											appModule.setAppFileSize(adAttributeModule.getValue());
										}  else if ("CPC0049".equals(adAttributeModule.getAttributeCode())) {//应用图标后缀名
											appModule.setImageFileSuffix(adAttributeModule.getValue());
										}
									}
									// Scheduling times and identifiers come from the entry itself,
									// not from its attributes.
									appModule.setStartTime(pushMarketingBizInfo.getStartTime());
									appModule.setEndTime(pushMarketingBizInfo.getEndTime());
									appModule.setResouceid(pushMarketingBizInfo.getResouceid());
									appModule.setResourceCode(pushMarketingBizInfo.getResourceCode());
									appModule.setActivityCode(pushMarketingBizInfo.getActivityCode());
									appModules.add(appModule);
	                        	}
						}
                        
						// The list is posted even when empty, so the handler can show the
						// no-content tip.
						if(appModules.size() >= 0){
						    LogUtil2.logInfo(TAG, "获取应用推荐列表成功 " + appModules.size());
						  
						    handler.sendMessage(handler.obtainMessage(2, appModules));
						}
					} else {
						LogUtil2.logInfo(TAG, "获取应用推荐列表失败");
						//上报平台错误
						CmccWifiUtils.reportPlatformError(RecommendAppActivity.this, from, "pushMarketingBizInfo"+".service");
							
						// Example: a primary-portal error reports the failure and retries on the
						// backup portal. A backup error reports again and posts null, so there is
						// at most one fallback per load.
						if ("primary-portal.example".equals(from)) {
							loadRecommendList("backup-portal.example");
						} else {
							handler.sendMessage(handler.obtainMessage(2, null));
						}

					}

				} catch (Exception ex) {
					ex.printStackTrace();
					// Any exception while parsing shows the failure view rather than leaving the
					// progress area up.
					handler.sendMessage(handler.obtainMessage(2, null));
				}
			}
		});
		try {
			 
			List<ReqPushBizMsgModule> reqModulesList = new ArrayList<ReqPushBizMsgModule>();
			ReqPushBizMsgModule reqPushBizMsgModule = new ReqPushBizMsgModule();
			reqPushBizMsgModule.resourceCode = "CP2000000001";
			reqPushBizMsgModule.lastTime = "";
			reqModulesList.add(reqPushBizMsgModule);
			
			String ssid = WifiUtils.getConnectedSsid(RecommendAppActivity.this);
			// The cache is keyed by the current SSID. An entry marks the user info as sufficient
			// and supplies the phone number, and with no entry enough stays false and phone empty.
			GovBusinessStatusModule govBusinessStatusModule = cmccManager.getOrgStateCache().get(ssid);
			//用户信息是否齐全，根据是否有政企验证缓存判断
			boolean enough = false;
			String phone = "";
			if (govBusinessStatusModule != null) {
				enough = true;
				phone = govBusinessStatusModule.getPhone_num();
			}
			
			// The result arrives through the callback set above. If this call throws, the
			// exception is only printed, no message 2 is sent and the progress area stays visible.
			pushBizRequester.sendPushRequest(this.getApplicationContext(), "0", reqModulesList, cmccManager.getCmccState(), cmccManager.getMperferce(), ssid, enough, phone);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
