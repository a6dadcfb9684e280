/*
 * Shows one month's usage history. The month and year come from the launching intent and are
 * turned into a begin and end timestamp in one of two formats, picked by the is_new_interface
 * preference. initHistoryRecord chooses stored credentials from the connected network and roaming
 * state, then starts a background query that reports back through mHandler with one of the MSG_
 * codes. A successful result is kept whole in historyRecordList and shown in slices of count rows;
 * onScroll appends the next slice when the last row is reached. Results that need a verify code or
 * a password open a dialog whose OK button runs the query again.
 */
package com.chinamobile.cmccwifi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.HistoryRecordModule;
import com.chinamobile.cmccwifi.datamodule.HistoryRecordRespDataModule;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//历史记录界面
public class HistoryRecordActivity extends BaseActivity implements AbsListView.OnScrollListener{

	
	/**
	 * Values of Message.what that the background query posts to mHandler, each picking one branch
	 * of its switch.
	 */
	public static final int MSG_INPUT_VERIFY_CODE = 1;
	public static final int MSG_INPUT_PASSWORD = 2;
	public static final int MSG_INPUT_VERIFY_CODE_AND_PASSWORD = 3;
	public static final int MSG_RESULT_SHOW = 4;
	public static final int MSG_QUERY_FAIL = 5;
	
	/**
	 * Modes for showSetVerifyCodeDialog that decide which input rows stay visible; any other value
	 * leaves every row shown.
	 */
	private static final int VERIFY_MODE = 1;
	private static final int PASSWORD_MODE = 2;
	private static final int VERIFY_AND_PASSWORD_MODE = 3;
	
	private ImageView loading_image;
	private FrameLayout loading_layout;
	private TextView loading_text;
	private ListView history_record_list_view;
	private CMCCManager mCMCCManager;
	private Animation animation;
	private Dialog verifyDialog;
	private TextView text_topbar;
	private HistoryAdapter historyAdapter;
	/**
	 * Bounds of the queried month, built in onCreate; if the intent had no extras they stay null
	 * and neither query method sends a request.
	 */
	private String qryBegin,qryEnd;
	private int year = 2013;
	private int month = 6;
	/**
	 * Full result of the last successful query; the list view only ever receives slices of it made
	 * by getHistoryRecordList.
	 */
	List<HistoryRecordModule> historyRecordList = new ArrayList<HistoryRecordModule>();
	
	private int count = 30;// 每页的条数
	private int page = 1;// 当前第几页
	private int pageCount = 1;// 总的页数
	
	private View footer;// 设置上下滚动的footer
	
	private boolean isLoading = false;// 是否正在加载
	
	/**
	 * List view row count recorded after the last append; onScroll loads more only while the view
	 * still reports this same count.
	 */
	private int itemCount;
	
	private String userName;
	
	
	/**
	 * Starts as the stored password for the chosen network and is replaced by the trimmed text
	 * typed into the password dialog.
	 */
	private String password;

	/**
	 * Re-read from preferences on every onResume so onPause follows the current setting of the
	 * analytics agent.
	 */
	private boolean isUseUmeng;
	
	private WifiManager mWifiManager;//用于读取已保存的WiFi配置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_record);
		mCMCCManager = ((CMCCApplication)getApplication()).getCMCCManager();
		// Without the manager no credentials or query thread are available, so the screen closes
		// before any view is looked up.
		if(mCMCCManager == null)
			finish();
		else{
			mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			Bundle bundle = getIntent().getExtras();
			// Without extras the field defaults for year and month are used only for the title,
			// and qryBegin and qryEnd stay null.
			if(bundle != null){
				year = bundle.getInt("year");
				month = bundle.getInt("month");

				String mon = "";
				// Pads the month to two digits, so month 4 becomes "04".
				if(month<10){
					mon = "0"+month;
				}else{
					mon = String.valueOf(month);
				}

				// Last day of the month: 31 for the seven long months, 28 or 29 for February, 30
				// for the rest.
				int day = 30;
				if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12){
					day = 31;
				}else if(month == 2){
					// Gregorian rule: a year divisible by 400 is leap, one divisible by 100 but
					// not 400 is not, otherwise divisibility by 4 decides.
					if(year % 400 == 0 || (year % 100 != 0 && year % 4 == 0)){
						day = 29;
					}else{
						day = 28;
					}
				}
				
				if(CMCCApplication.capp.getCMCCManager().getMperferce().is_new_interface){//新接口规范
					// For April this gives year-04-01 00:00:00 to year-04-30 23:59:59.
					qryBegin = year + "-" + mon + "-"+"01 00:00:00";
					qryEnd = year + "-" + mon + "-"+day+" 23:59:59";
				}else{
					// Older compact form: for April the strings are year0401 000000 and year0430
					// 235959, with no separators inside the date.
					qryBegin = year + mon + "01 000000";
					qryEnd = year + mon + day+ " 235959";
				}
			}
			text_topbar = (TextView)findViewById(R.id.text_topbar);
			// Replaces the $year and $month placeholders in the title string; the month appears
			// here without zero padding.
			text_topbar.setText(getString(R.string.history_record_title).replace("$year", String.valueOf(year)).replace("$month", String.valueOf(month)));
			loading_image = (ImageView)findViewById(R.id.loading_image);

			loading_layout = (FrameLayout)findViewById(R.id.loading_layout);
			loading_text = (TextView)findViewById(R.id.loading_text);
			history_record_list_view = (ListView)findViewById(R.id.history_record_list_view);



			animation = AnimationUtils.loadAnimation(this, R.anim.loading_progress); // 得到动画，设置动画变化属性
			LinearInterpolator li = new LinearInterpolator(); // 设置动画插值器
			animation.setInterpolator(li);
			LinearLayout title_back = (LinearLayout)findViewById(R.id.title_back);
			title_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Scroll events drive paging: onScroll appends the next page when the end of the list
			// is reached.
			history_record_list_view.setOnScrollListener(this);
			// Runs only after every view and the animation are set up, because both query paths
			// use them at once.
			initHistoryRecord();
		}
	}
	
	@Override  
	protected void onPause() {  
		super.onPause();
		if(isUseUmeng){
			MobclickAgent.onPause(this);
		}
	}  
	
	@Override  
	protected void onResume() {  
		super.onResume();
		if(mCMCCManager == null)
			finish();
		else{
			if(mCMCCManager != null){
				// mCMCCManager is known to be non-null here; the flag is on only when the
				// preference is exactly "1".
				isUseUmeng = "1".equals(mCMCCManager.getMperferce().use_umeng);
			}
			if(isUseUmeng){
				MobclickAgent.onResume(this);
			}
		}
	} 


	/**
	 * Picks the credentials that match the current connection and starts the query in the old or
	 * new format. Branches are tried in order: the EAP network, the auto network, then the two
	 * portal networks when not roaming, then any roaming case. If none match, no query starts and
	 * the loading view stays as laid out.
	 */
	private void initHistoryRecord(){
		String currentNetType = WLANUtils.getConnectedAP(this);
		if(WLANUtils.isConnectToCMCCPEAP(this)){
			userName = mCMCCManager.getMperferce().encrypted_CMCC_PEAP_USERNAME;
			password = mCMCCManager.getMperferce().encrypted_CMCC_PEAP_PASS;
			// The identity in the saved EAP configuration is compared with the stored user name;
			// if no configuration or identity is found, the unknown string is used instead.
			WifiConfiguration config = WLANUtils.getConfigBySsidAndSecurity(mWifiManager,"CMCC", "EAP");
			String user = getString(R.string.unknown);
			if(config != null){
				String identity = WLANUtils.getEAPIdentity(config);
				if(identity != null && identity.length()>0)
					user = identity.replace("\"", "");
			}
			// When the saved identity differs, the stored password may not belong to it, so the
			// identity becomes the user name and the user is asked for a password rather than a
			// query being sent.
			if(userName.equals(user) == false){
				userName = user;
				showSetVerifyCodeDialog(PASSWORD_MODE, R.string.alert_pwd_empty2);//输入密码
			}else{
				if(CMCCApplication.capp.getCMCCManager().getMperferce().is_new_interface){//新接口规范
					queryHistoryRecordNew(userName,password,null,null);
				}else{
					queryHistoryRecord(userName,password,null);
				}
			}
		}else if("CMCC-AUTO".equals(currentNetType)){
			userName = mCMCCManager.getMperferce().encrypted_CMCC_AUTO_USERNAME;
			password = mCMCCManager.getMperferce().encrypted_CMCC_AUTO_PASS;
			WifiConfiguration config = WLANUtils.getConfigBySsidAndSecurity(mWifiManager,"CMCC-AUTO", "EAP");
			String user = getString(R.string.unknown);
			if(config != null){
				String identity = WLANUtils.getEAPIdentity(config);
				if(identity != null && identity.length()>0)
					user = identity.replace("\"", "");
			}
			if(userName.equals(user) == false){
				userName = user;
				showSetVerifyCodeDialog(PASSWORD_MODE, R.string.alert_pwd_empty2);//输入密码
			}else{
				if(CMCCApplication.capp.getCMCCManager().getMperferce().is_new_interface){//新接口规范
					queryHistoryRecordNew(userName,password,null,null);
				}else{
					queryHistoryRecord(userName,password,null);
				}
			}
		}else if("CMCC".equals(currentNetType) && !mCMCCManager.getCmccState().isRoaming() && !RoamingTools.isRoamingSSID(mCMCCManager.getmCMCCApplication(), currentNetType)){
			// Portal networks use the stored phone number and password for that network, and only
			// when neither roaming check is true.
			userName = mCMCCManager.getMperferce().encrypted_phone_num_cmcc;
			password = mCMCCManager.getMperferce().encrypted_password_cmcc;
			if(CMCCApplication.capp.getCMCCManager().getMperferce().is_new_interface){//新接口规范
				queryHistoryRecordNew(userName,password,null,null);
			}else{
				queryHistoryRecord(userName,password,null);
			}
		}else if("CMCC-WEB".equals(currentNetType) && !mCMCCManager.getCmccState().isRoaming() && !RoamingTools.isRoamingSSID(mCMCCManager.getmCMCCApplication(), currentNetType)){
			userName = mCMCCManager.getMperferce().encrypted_phone_num_cmccweb;
			password = mCMCCManager.getMperferce().encrypted_password_cmccweb;
			if(CMCCApplication.capp.getCMCCManager().getMperferce().is_new_interface){//新接口规范
				queryHistoryRecordNew(userName,password,null,null);
			}else{
				queryHistoryRecord(userName,password,null);
			}
		}else if(mCMCCManager.getCmccState().isRoaming() || RoamingTools.isRoamingSSID(mCMCCManager.getmCMCCApplication(), currentNetType)){
			// Any roaming state or roaming SSID not caught above uses the separate roaming
			// credentials.
			userName = mCMCCManager.getMperferce().encrypted_phone_num_roam;
			password = mCMCCManager.getMperferce().encrypted_password_roam;
			if(CMCCApplication.capp.getCMCCManager().getMperferce().is_new_interface){//新接口规范
				queryHistoryRecordNew(userName,password,null,null);
			}else{
				queryHistoryRecord(userName,password,null);
			}
		}
	}

	/**
	 * Starts an old-format query. Paging is reset first so the next result starts at page one, and
	 * the footer is dropped so a new one is added only if the new result has more than one page.
	 */
	private void queryHistoryRecord(String userName,String password,String verifyCode){
		if(footer != null){
			history_record_list_view.removeFooterView(footer);
			footer = null;
		}
		pageCount = 1;
		page = 1;
		itemCount = 0;
		// Any missing credential or date bound skips the request silently, leaving the previous
		// screen state in place.
		if(userName != null && password != null && qryBegin != null && qryBegin.length() > 0 && qryEnd != null && qryEnd.length() > 0){

			loading_layout.setVisibility(ListView.VISIBLE);
			loading_text.setVisibility(ListView.VISIBLE);
			history_record_list_view.setVisibility(ListView.GONE);
			loading_image.setAnimation(animation);
			// 开启线程
			mCMCCManager.queryHistoryThread(this, userName, password, "02",verifyCode, qryBegin, qryEnd, mHandler);
		}
	}

/**
 * Runs on the main thread and receives the query thread's outcome. Each branch first stops the
 * loading view. The result code, the data and the verify image are read from the shared CmccState,
 * not from the message itself.
 */
private Handler mHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INPUT_VERIFY_CODE:
				loading_layout.setVisibility(ListView.GONE);
				loading_text.setVisibility(ListView.GONE);
				loading_image.clearAnimation();
				if(!isFinishing()){
					// The tip shown in the dialog is the message mapped from the numeric result
					// code of the last response; the dialog is skipped if the activity is already
					// closing.
					showSetVerifyCodeDialog(VERIFY_MODE,ErrorMessagesModule.getHistoryRecordMessage(Integer.parseInt(mCMCCManager.getCmccState().getHistoryRecordRes().getResultCode())));
				}
				break;
			case MSG_INPUT_PASSWORD:
				loading_layout.setVisibility(ListView.GONE);
				loading_text.setVisibility(ListView.GONE);
				loading_image.clearAnimation();
				if(!isFinishing()){
					showSetVerifyCodeDialog(PASSWORD_MODE,ErrorMessagesModule.getHistoryRecordMessage(Integer.parseInt(mCMCCManager.getCmccState().getHistoryRecordRes().getResultCode())));
				}
				break;
			case MSG_INPUT_VERIFY_CODE_AND_PASSWORD:
				loading_layout.setVisibility(ListView.GONE);
				loading_text.setVisibility(ListView.GONE);
				loading_image.clearAnimation();
				if(!isFinishing()){
					showSetVerifyCodeDialog(VERIFY_AND_PASSWORD_MODE,ErrorMessagesModule.getHistoryRecordMessage(Integer.parseInt(mCMCCManager.getCmccState().getHistoryRecordRes().getResultCode())));
				}
				break;
			case MSG_RESULT_SHOW:
				HistoryRecordRespDataModule historyRecordRes = mCMCCManager.getCmccState().getHistoryRecordRes();
				loading_layout.setVisibility(ListView.GONE);
				loading_text.setVisibility(ListView.GONE);
				loading_image.clearAnimation();
				// Replaces the whole stored list; an empty or null list leaves the list view
				// hidden.
				historyRecordList = historyRecordRes.getHistoryRecordModule();
				if(!isFinishing() && (historyRecordList != null && historyRecordList.size() > 0)){
					int total = historyRecordList.size();
					// Rounds up to whole pages: 65 records with count 30 gives 65 / 30 = 2,
					// remainder 5, so pageCount is 3.
					if(total % count == 0){
						pageCount =total / count;
					}else{
						pageCount =total / count + 1;
					}
					page = 1;
					// The footer row is added only when there is more than one page, which invites
					// the user to scroll for more.
					if(pageCount > 1){
						if(footer == null){
							addFooter();
						}
					}
					// Page 1 at this point, so rows 0 to count are appended first.
					showHistoryRecord(getHistoryRecordList());
				}
				break;
			case MSG_QUERY_FAIL:
				loading_layout.setVisibility(ListView.GONE);
				loading_text.setVisibility(ListView.GONE);
				loading_image.clearAnimation();
				int messgae = R.string.history_record_error;
				HistoryRecordRespDataModule historyData = mCMCCManager.getCmccState().getHistoryRecordRes();
				//上报错误日志
				ErrorLogModule errorlog = new ErrorLogModule();
				// With no response or no result code, the log gets code -1 and the generic error
				// text. Otherwise the text mapped from the code is used for both the summary and
				// the dialog.
				if(historyData == null || historyData.getResultCode() == null){
					errorlog.setErrorCode("-1");
				}else{
					messgae = ErrorMessagesModule.getHistoryRecordMessage(Integer.parseInt(historyData.getResultCode()));
					errorlog.setErrorCode(historyData.getResultCode());
				}
				errorlog.setSummary(getString(messgae));
				String url = mCMCCManager.getMperferce().wlanservice_url;
				// If no service URL is stored, a built-in default is used so the error log always
				// has a request URL.
				if(url == null || url.length() == 0){
					url = "http://203.0.113.10:8002/wlan/WlanService";
				}
				errorlog.setRequestUrl(url);
				errorlog.setActionType("WlanGetUsageReq");
				errorlog.setLogTime(Utils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
				ErrorLogModule.uploadErrorLog(HistoryRecordActivity.this, mCMCCManager, errorlog);
				if(!isFinishing()){
					// The error dialog has only an OK button, and OK closes the screen, since no
					// history can be shown.
					Utils.createDialogWithChoice(HistoryRecordActivity.this, getString(R.string.tips), getString(messgae), false, getString(R.string.ok), null, new OnButtonClickListener() {
						
						@Override
						public void onOKClicked() {
							finish();
						}
						
						@Override
						public void onCancelClicked() {
							
						}
					}).show();
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Builds and shows a new dialog on each call; verifyDialog keeps only the latest one. tips is
	 * a string resource id shown as the prompt, and the mode hides the rows that do not apply.
	 */
	private void showSetVerifyCodeDialog(int mode ,int tips) {
		verifyDialog = new Dialog(this, R.style.FullHeightDialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogv = inflater.inflate(R.layout.set_verify_code_dialog, null);
		final EditText verify_edit = (EditText)dialogv.findViewById(R.id.verify_edit);
		ImageView verifyImage = (ImageView)dialogv.findViewById(R.id.verify_image);
		TextView tip_text = (TextView)dialogv.findViewById(R.id.tip_text);
		Button buttonOk = (Button)dialogv.findViewById(R.id.button1);
		Button buttonCancel = (Button)dialogv.findViewById(R.id.button2);
		final EditText input_password = (EditText)dialogv.findViewById(R.id.input_password);
		if(mode == VERIFY_MODE){
			LinearLayout input_password_layout = (LinearLayout)dialogv.findViewById(R.id.input_password_layout);
			input_password_layout.setVisibility(View.GONE);
			LinearLayout line_layout = (LinearLayout)dialogv.findViewById(R.id.line_layout);
			line_layout.setVisibility(View.GONE);
		}else if(mode == PASSWORD_MODE){
			LinearLayout line_layout = (LinearLayout)dialogv.findViewById(R.id.line_layout);
			line_layout.setVisibility(View.GONE);
			LinearLayout verify_edit_layout = (LinearLayout)dialogv.findViewById(R.id.verify_edit_layout);
			verify_edit_layout.setVisibility(View.GONE);
			
		}
		// The verify code image from the last response, if any, is placed in the dialog.
		if(mCMCCManager.getCmccState().getBitmap() != null)
			verifyImage.setImageBitmap(mCMCCManager.getCmccState().getBitmap());
		tip_text.setText(tips);
		buttonOk.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinearLayout password_layout = (LinearLayout)dialogv.findViewById(R.id.input_password_layout);
				// Visibility of the password row tells whether the current mode asks for a
				// password; an empty entry shows a warning and keeps the dialog open.
				if(password_layout.getVisibility() == View.VISIBLE){
					String password = input_password.getText().toString();
					if(password == null || password.trim().length() == 0){
						Utils.createDialogWithChoice(HistoryRecordActivity.this,getString(R.string.verify_number), getString(R.string.alert_pwd_empty),true, 
								getString(R.string.ok),null,null).show();
						input_password.requestFocus();
						return;
					}else{
						// After this block, password in the query call below refers to this
						// activity field, so the trimmed value is what gets sent.
						HistoryRecordActivity.this.password = password.trim();
					}
				}
				String verify = verify_edit.getText().toString();
				LinearLayout verify_layout = (LinearLayout)dialogv.findViewById(R.id.verify_edit_layout);
				// An empty verify code only matters when its row is visible; in password mode the
				// empty field text is passed on as the code.
				if(verify_layout.getVisibility() == View.VISIBLE && (verify == null || verify.trim().length() == 0)){
					Utils.createDialogWithChoice(HistoryRecordActivity.this,getString(R.string.verify_number), getString(R.string.alert_verify_empty),true, 
							getString(R.string.ok),null,null).show();
					verify_edit.requestFocus();
				}else{
					if(verifyDialog != null && verifyDialog.isShowing())
						verifyDialog.dismiss();
					if(CMCCApplication.capp.getCMCCManager().getMperferce().is_new_interface){//新接口规范
						// The new format also sends the verify code id kept in the shared state
						// from the last response.
						queryHistoryRecordNew(userName,password,verify,mCMCCManager.getCmccState().getHistoryVerifyId());
					}else{
						queryHistoryRecord(userName,password,verify);
					}
				}

			}
		});
		// Cancel only dismisses the dialog; no query is sent, so the list stays empty until the
		// screen is reopened.
		buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(verifyDialog != null && verifyDialog.isShowing())
					verifyDialog.dismiss();
			}
		});
		verifyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		verifyDialog.setContentView(dialogv);
		verifyDialog.show();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads more only when no append is running, the last row is visible and the row count
		// still equals the count recorded by the last append, so one scroll cannot trigger two
		// loads.
		if(isLoading == false && totalItemCount != 0 && (firstVisibleItem + visibleItemCount >=totalItemCount) && itemCount == totalItemCount){
			// page is raised before the slice is taken: on page 1 of 3 it becomes 2 and rows 30 to
			// 60 are appended.
			if(pageCount > page){
				isLoading = true;
				page++;
				showHistoryRecord(getHistoryRecordList());
			}
		}
	}

	/**
	 * Appends one page to the adapter, creating it on first use. It then records the row count,
	 * drops the footer on the last page and clears the loading flag for onScroll.
	 */
	private void showHistoryRecord(List<HistoryRecordModule> historyRecordList) {

		history_record_list_view.setVisibility(ListView.VISIBLE);
		if(historyAdapter == null){
			historyAdapter = new HistoryAdapter(this);
			history_record_list_view.setSelector(R.drawable.list_selector);
			history_record_list_view.setAdapter(historyAdapter);
			history_record_list_view.setVerticalFadingEdgeEnabled(false);
		}
		if(historyRecordList != null){
			historyAdapter.addListitem(historyRecordList);
		}else{
			historyAdapter.setListitem(new ArrayList<HistoryRecordModule>());
		}
		// The count is read back from the list view after the append, so onScroll compares it with
		// the same view's total.
		itemCount = history_record_list_view.getCount();
		// Once the last page is shown there is nothing more to load, so the footer is removed.
		if(pageCount == page){
			if(footer != null){
				history_record_list_view.removeFooterView(footer);
				footer = null;
			}
		}
		isLoading = false;
	}

	/**
	 * Returns the slice for the current page: with 65 records and count 30, page 3 gives rows 60
	 * to 65. It returns an empty list when the page starts past the end or the list is null.
	 */
	private List<HistoryRecordModule> getHistoryRecordList(){
		List<HistoryRecordModule> historyRecordList2 = new ArrayList<HistoryRecordModule>();
		if(historyRecordList != null && historyRecordList.size() > (page-1)*count){
			int end;
			if(historyRecordList.size() >= page*count)
				end = page*count;
			else 
				end = historyRecordList.size();
			// subList is a view of historyRecordList; addListitem copies its elements into the
			// adapter's own list.
			historyRecordList2 = historyRecordList.subList((page-1)*count, end);
		}
		return historyRecordList2;
	}

	// add footer view to listview
	protected void addFooter() {
		// The footer carries the more-records text and marks that further pages remain.
		LayoutInflater inflater = LayoutInflater.from(this);
		footer = inflater.inflate(R.layout.footer, null);
		TextView loading_text = (TextView)footer.findViewById(R.id.loading_msg);
		loading_text.setText(R.string.more_history_record);
		history_record_list_view.addFooterView(footer);
	}

	
	/**
	 * Holds the rows shown so far and grows by one page per append; each row shows login time,
	 * online time and traffic.
	 */
	class HistoryAdapter extends BaseAdapter {  
		private Context mContext = null;  
		private List<HistoryRecordModule> itemList = new ArrayList<HistoryRecordModule>();  
		public HistoryAdapter(Context context) {  
			mContext = context;  
		}  
		public void setListitem(List<HistoryRecordModule> itemList) {  
			this.itemList = itemList;
			notifyDataSetChanged();  
		}  
		
		/**
		 * Copies each record into the adapter's list and refreshes the view once after the whole
		 * page is added.
		 */
		public void addListitem(List<HistoryRecordModule> itemList) {  
			for (Iterator<HistoryRecordModule> iterator = itemList.iterator(); iterator.hasNext();) {
				HistoryRecordModule info = (HistoryRecordModule) iterator.next();  
				this.itemList.add(info);
			}
			notifyDataSetChanged();  
		}  


		@Override  
		public int getCount() {  
			return itemList.size();  
		}  

		@Override  
		public Object getItem(int position) {  
			return itemList.get(position);  
		}  

		@Override  
		public long getItemId(int position) {  
			// Row ids are simply positions, since records carry no stable id here.
			return position;  
		}  

		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {  
			HistoryRecordModule historyRecordModule = itemList.get(position);  
			View historyView;
			// Reuses a recycled row view when the list offers one and inflates history_item only
			// when none is available.
			if (convertView == null) {  
				historyView = LayoutInflater.from(mContext).inflate(R.layout.history_item, null);  
			} else {  
				historyView = convertView;  
			}  
			TextView login_time = (TextView)historyView.findViewById(R.id.login_time);
			TextView time_online = (TextView)historyView.findViewById(R.id.time_online);
			TextView total_flow = (TextView)historyView.findViewById(R.id.total_flow);
			// Each text is set only when its source field is non-null, non-empty and not the
			// literal string "null". The checked getter differs from the displayed one: start time
			// gates login time, and resource usage gates online time.
			if(historyRecordModule.getStartTime() != null && !historyRecordModule.getStartTime().equals("null") && historyRecordModule.getStartTime().length() > 0)
				login_time.setText(historyRecordModule.getLoginTime());
			if(historyRecordModule.getResUsage() != null && !historyRecordModule.getResUsage().equals("null") && historyRecordModule.getResUsage().length() > 0)
				time_online.setText(historyRecordModule.getTimeOnline());
			
			if(historyRecordModule.getTotalFlow() != null && !historyRecordModule.getTotalFlow().equals("null") && historyRecordModule.getTotalFlow().length() > 0)
				total_flow.setText(historyRecordModule.getTrafficUsage());
			historyView.setPadding(0, 10, 0, 10);
			return historyView;
		}  

	}
	
	/**
	 * New-format counterpart of queryHistoryRecord. It resets paging and the footer the same way
	 * and also passes the verify code id, which is null on the first attempt.
	 */
	private void queryHistoryRecordNew(String userName,String password,String verifyCode,String verifyCodeId){
		if(footer != null){
			history_record_list_view.removeFooterView(footer);
			footer = null;
		}
		pageCount = 1;
		page = 1;
		itemCount = 0;
		// Same guard as the old format: a missing credential or date bound means no request and no
		// loading view.
		if(userName != null && password != null && qryBegin != null && qryBegin.length() > 0 && qryEnd != null && qryEnd.length() > 0){

			loading_layout.setVisibility(ListView.VISIBLE);
			loading_text.setVisibility(ListView.VISIBLE);
			history_record_list_view.setVisibility(ListView.GONE);
			loading_image.setAnimation(animation);
			// 开启线程
			mCMCCManager.queryHistoryThreadNew(this, userName, password, verifyCode, qryBegin, qryEnd,verifyCodeId, mHandler);
		}
	}
}
