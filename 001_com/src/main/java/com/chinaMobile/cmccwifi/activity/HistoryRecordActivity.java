/*
 * Shows one month's usage history for the current account in a paged list. onCreate builds the
 * month's start and end time strings, then queryWithStoredAccount picks a user name and password
 * by how the device is connected and calls queryHistory or queryHistoryByType, which hand the
 * request to the manager along with handler. The handler reads the response from the manager's
 * shared state: on success it keeps the full list in records and shows it thirty rows at a time,
 * adding later pages as onScroll reaches the list end; on failure it either opens a dialog asking
 * for a password or verify code, whose confirm button calls queryHistory again, or uploads an
 * error log and shows a tip.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.HistoryRecordModule;
import com.chinamobile.cmccwifi.datamodule.HistoryRecordRespDataModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecordActivity extends BaseActivity implements AbsListView.OnScrollListener {
	/**
	 * Used for the title when the intent carries no extras; with no extras startTime and endTime
	 * stay null, so neither query method sends anything.
	 */
	private int year = 2013;
	private int month = 6;
	private String startTime ;
	private String endTime;
	private ListView listView;
	private FrameLayout loadingLayout;
	private TextView loadingText;
	private Animation loadingAnimation;
	private ImageView loadingImage;
	private CMCCManager cmccManager;
	private Dialog dialog;
	private String userName;
	private String password;
	private WifiManager wifiManager;
	private SharedPreferences preferences;
	/**
	 * Full result list from the last successful response; getPageRecords slices pages from it,
	 * while the adapter keeps its own list of the rows shown so far.
	 */
	List<HistoryRecordModule> records = new ArrayList<HistoryRecordModule>();
	private HistoryRecordAdapter adapter;	
	/**
	 * Rows per page; currentPage counts from 1, and totalPages is the ceiling of the record count
	 * over pageSize.
	 */
	private int pageSize = 30;
	private int currentPage = 1;
	private int totalPages = 1;
	/**
	 * List count, footer included, taken after each showRecords; onScroll loads more only when the
	 * live count equals it, so it does not fire again before the appended rows reach the list.
	 */
	private int itemCount;
	private View footerView;
	/**
	 * Set by onScroll and cleared at the end of showRecords, so one scroll burst appends at most
	 * one page.
	 */
	private boolean loadingMore = false;	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.applyWindowStyle(this);
        this.setContentView(R.layout.history_record);
        
        cmccManager = ((CMCCApplication)getApplication()).getCmccManager();
        // The manager comes from the application; without it no query can be made, so the activity
        // closes at once.
        if(cmccManager==null){
        	finish();
        	return;
        }
        
    	wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			year = extras.getInt("year");
			month = extras.getInt("month");
			
			// Zero-pads the month so both time formats get two digits, e.g. 3 becomes "03".
			String monthStr = month < 10 ? "0" + month : String.valueOf(month);
			// Day count for the end time: 31 for the listed months, 30 otherwise, and for February
			// 29 or 28 by the rule below.
			int monthMaxDay = 30;
			if (month == 1 || month == 3 || month == 5 || month == 7
					|| month == 8 || month == 10 || month == 12)
				monthMaxDay = 31;
			else if (month == 2) {
				// && binds tighter than ||, so this reads as divisible by 400, or divisible by 4
				// but not by 100; a year divisible by 100 but not by 400 gets 28.
				if (((year % 400 == 0) || (year % 100 != 0) && (year % 4 == 0)))
					monthMaxDay = 29;
				else
					monthMaxDay = 28;
			}
			// The new interface takes dashed dates with colon times, the other digits only. For
			// month 3 this gives "<year>-03-01 00:00:00" to "<year>-03-31 23:59:59", or
			// "<year>0301 000000" to "<year>0331 235959".
			if(CMCCApplication.sharedApp.getCmccManager().getMperferce().is_new_interface){
				startTime = year+"-"+monthStr+"-01 00:00:00";
				endTime = year + "-" + monthStr + "-" + monthMaxDay+" 23:59:59";
			}else{
				startTime = year+monthStr+"01 000000";
				endTime = year + monthStr + monthMaxDay+" 235959";

			}
			

		}
		
    	TextView title = (TextView)findViewById(R.id.text_topbar);
    	// Fills the $year and $month placeholders in the title string; the month is not
    	// zero-padded here.
    	title.setText(getString(R.string.history_record_title).replace("$year", String.valueOf(year)).replace("$month", String.valueOf(month)));    	
    	loadingImage =  (ImageView)findViewById(R.id.loading_image);
    	loadingLayout = (FrameLayout)findViewById(R.id.loading_layout);
    	loadingText = (TextView)findViewById(R.id.loading_text);
    	listView = (ListView)findViewById(R.id.history_record_list_view);
    	
    	loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_progress);
        // A linear interpolator keeps the loading spin at a constant rate instead of easing at
        // each turn.
        LinearInterpolator linearInterpolator = new LinearInterpolator();   
        loadingAnimation.setInterpolator(linearInterpolator);
    	
    	LinearLayout back = (LinearLayout)findViewById(R.id.title_back);
    	back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
    	// The activity handles scrolling itself, and that is what loads later pages.
    	listView.setOnScrollListener(this);
    	queryWithStoredAccount();

    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        // Repeats the manager check from onCreate, which returns early without setting up the
        // views when the manager is missing.
        if(cmccManager==null){
        	finish();
        	return;
        }
    }


	
	
	private void queryWithStoredAccount(){
		preferences = getApplicationContext().getSharedPreferences("free_num", Context.MODE_APPEND);
    	// The number of the last portal login, as the login keeps it.
    	userName = cmccManager.getMperferce().encrypted_login_name;

		String ssid = WifiUtils.getConnectedSsid(this);
    	
    	// Credentials are chosen by connection: a connected EAP network, the CMCC or CMCC-WEB SSID
    	// when not roaming, or roaming; with any other SSID and no roaming no query is made and
    	// the loading view never shows.
    	if(WifiUtils.isCmccEapConnected(this)){
    		password = cmccManager.getMperferce().encrypted_password_cmccedu;
 
    		// The identity saved in the device's EAP configuration, quotes stripped, is compared
    		// with the stored login name; with no usable identity the comparison uses the
    		// "unknown" string.
    		WifiConfiguration conf = WifiUtils.findConfigBySsidNullSafe(wifiManager, "CMCC", "EAP");
        	String username = getString(R.string.unknown);
    		if(conf != null){
    			String identity = WifiUtils.getValidIdentity(conf);
    			if(identity != null && identity.length() > 0)
    				username = identity.replace("\"", "");
    		}
    		
    		// When they differ, the identity becomes the user name and a type 2 dialog asks only
    		// for its password before querying.
    		if(userName.equals(username)){
 
				if(CMCCApplication.sharedApp.getCmccManager().getMperferce().is_new_interface){
		    		Log.i("HistoryRecord", "userName=:"+userName);
					queryHistoryByType(userName, password, null, null);
				}else{

					queryHistory(userName, password, null);
				}
    		}else{
    			userName =  username;
    			showAlertDialog(2, R.string.alert_pwd_empty2);
    		}
    		
    	}
    	else if("CMCC".equals(ssid) && !cmccManager.getCmccState().isRoaming() && !RoamingTools.isRoamingSsid(cmccManager.getmCMCCApplication(), ssid)){
    		password = cmccManager.getMperferce().encrypted_password_cmcc;
			if(CMCCApplication.sharedApp.getCmccManager().getMperferce().is_new_interface){
				queryHistoryByType(userName, password, null, null);
			}else{
				queryHistory(userName, password, null);
			}
    	}
    	else if("CMCC-WEB".equals(ssid) && !cmccManager.getCmccState().isRoaming() && !RoamingTools.isRoamingSsid(cmccManager.getmCMCCApplication(), ssid)){
    		password = cmccManager.getMperferce().encrypted_password_cmccweb;
			if(CMCCApplication.sharedApp.getCmccManager().getMperferce().is_new_interface){
				queryHistoryByType(userName, password, null, null);
			}else{
				queryHistory(userName, password, null);
			}
    	}
    	else if (cmccManager.getCmccState().isRoaming() || RoamingTools.isRoamingSsid(cmccManager.getmCMCCApplication(), ssid)) {
    		// Roaming uses its own stored number and password in place of the login name read
    		// above.
    		userName =  cmccManager.getMperferce().encrypted_phone_num_roam;
    		password = cmccManager.getMperferce().encrypted_password_roam;
			if(CMCCApplication.sharedApp.getCmccManager().getMperferce().is_new_interface){
				queryHistoryByType(userName, password, null, null);
			}else{
				queryHistory(userName, password, null);
			}
    	}
	}
	
    /**
     * Resets paging and removes any old footer before each request, so the new response starts
     * from page 1.
     */
    private void queryHistory(String userName, String password, String verifyCode) {
    	if(footerView != null){
    		listView.removeFooterView(footerView);
        	footerView = null;
    	}
    	totalPages = 1;
        currentPage = 1;
        itemCount = 0;
        
    	// Without both credentials and a time range nothing is sent and the current view stays as
    	// it is.
    	if(userName != null && password != null && startTime != null && startTime.length() > 0 && endTime != null && endTime.length() > 0){
    		loadingLayout.setVisibility(View.VISIBLE);
    		loadingText.setVisibility(View.VISIBLE);
    		listView.setVisibility(View.GONE);
    		loadingImage.setAnimation(loadingAnimation);
    		Log.i("queryHistoryThread", "userName"+userName);
    		// The manager reports the outcome to handler as a message whose what code, 1 to 5, the
    		// handler switches on.
    		cmccManager.queryHistoryThreadNew(this, userName, password, "02", startTime, endTime, verifyCode, handler); 
    	}
    }
    /**
     * Type 1 shows only the verify code field, type 2 only the password field, and any other type,
     * such as 3, shows both with the line between them; resId is the tip text.
     */
    private void showAlertDialog(int type, int resId){
    	dialog = new Dialog(this, R.style.FullHeightDialog);
        final View viewGroup = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.set_verify_code_dialog, null);
        final EditText verifyEdit = (EditText)viewGroup.findViewById(R.id.verify_edit);
        ImageView image = (ImageView)viewGroup.findViewById(R.id.verify_image);
        TextView tip = (TextView)viewGroup.findViewById(R.id.tip_text);
        Button confirmButton = (Button)viewGroup.findViewById(R.id.button1);
        Button cancelButton = (Button)viewGroup.findViewById(R.id.button2);
        final EditText passwordEdit = (EditText)viewGroup.findViewById(R.id.input_password);
        if(type == 1){
        	LinearLayout passwordLayout = (LinearLayout)viewGroup.findViewById(R.id.input_password_layout);
        	passwordLayout.setVisibility(View.GONE);
        	LinearLayout lineLayout = (LinearLayout)viewGroup.findViewById(R.id.line_layout);
        	lineLayout.setVisibility(View.GONE);
        }else if(type == 2){
        	LinearLayout lineLayout = (LinearLayout)viewGroup.findViewById(R.id.line_layout);
        	lineLayout.setVisibility(View.GONE);
        	LinearLayout verifyLayout = (LinearLayout)viewGroup.findViewById(R.id.verify_edit_layout);
        	verifyLayout.setVisibility(View.GONE);
        }
        
        // The verify image is the bitmap last kept in the manager's state, if there is one.
        if(cmccManager.getCmccState().getBitmap()!=null){
        	image.setImageBitmap(cmccManager.getCmccState().getBitmap());
        }
        
        tip.setText(resId);
        
        confirmButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
	        	LinearLayout passwordLayout = (LinearLayout)viewGroup.findViewById(R.id.input_password_layout);
	        	// A visible but blank password keeps the dialog open behind a prompt; otherwise
	        	// the trimmed value replaces the activity's password field, so later queries reuse
	        	// it.
	        	if(passwordLayout.getVisibility() == View.VISIBLE){
	        		String password = passwordEdit.getText().toString();
	        		if(password.trim().length()==0){
	        			CmccWifiUtils.showRewriteDialog(HistoryRecordActivity.this, 
	        					getString(R.string.verify_number), getString(R.string.alert_pwd_empty), 
	        					true, getString(R.string.ok), null, null).show();
	        			passwordEdit.requestFocus();
	        			return;
	        		}else{
	        			HistoryRecordActivity.this.password = password.trim();
	        		}
	        	}
	        		
	        	
	        	String verifyCode = verifyEdit.getText().toString();
	        	LinearLayout verifyLayout = (LinearLayout)viewGroup.findViewById(R.id.verify_edit_layout);
	        	// The verify code is checked only when its field shows; when hidden, its text is
	        	// passed on unchecked.
	        	if(verifyLayout.getVisibility() == View.VISIBLE){
	        		if(verifyCode.trim().length()==0){
	        			CmccWifiUtils.showRewriteDialog(HistoryRecordActivity.this, 
	        					getString(R.string.verify_number), getString(R.string.alert_verify_empty), 
	        					true, getString(R.string.ok), null, null).show();
	        			verifyEdit.requestFocus();
	        			return;
	        		}
	        	}
	        	if(dialog != null && dialog.isShowing())
            		dialog.dismiss();
	        	// Queries again with the current user name, which the EAP branch may have
	        	// replaced.
	        	queryHistory(userName, password, verifyCode);
			}
        	
        }); 
        
        cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
	        	// Cancel only closes the dialog; no query is sent, and the loading view, already
	        	// hidden by the handler, stays hidden.
	        	if(dialog != null && dialog.isShowing())
            		dialog.dismiss();
			}
        	
        }); 
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
			}
        	
        });
        dialog.setContentView(viewGroup);
        dialog.show();
    }
    /**
     * Makes the list visible, creates the adapter on first use, and appends the given page to the
     * rows already shown; null instead gives the adapter an empty list.
     */
    private void showRecords(List<HistoryRecordModule> recordModules){
    	listView.setVisibility(View.VISIBLE);
    	if(adapter == null){
			adapter = new HistoryRecordAdapter(this);
			listView.setSelector(R.drawable.list_selector);
			listView.setAdapter(adapter); 
			listView.setVerticalFadingEdgeEnabled(false);
		} 
		if (recordModules != null) {
			adapter.appendRecords(recordModules);
		} else {
			adapter.setRecords(new ArrayList<HistoryRecordModule>());
		}	
		itemCount = listView.getCount();
		// On the last page the footer is dropped, since there is nothing more to load.
		if (totalPages == currentPage && footerView != null){
			listView.removeFooterView(footerView); 
			footerView = null;
		}
		loadingMore = false; 
    }
    
    /**
     * Returns rows from (currentPage - 1) * pageSize up to currentPage * pageSize, clipped to the
     * list size: with 65 records, page 3 is 60 to 65, five rows; a page past the end gives an
     * empty list.
     */
    private List<HistoryRecordModule> getPageRecords() {
		List<HistoryRecordModule> pageRecords = new ArrayList<HistoryRecordModule>(); 
		if (records != null && records.size() > (currentPage - 1)* pageSize) {
			int endIndex = records.size() >= currentPage * pageSize ? currentPage* pageSize : records.size();
			// subList is a view backed by records; appendRecords copies its elements into the
			// adapter's own list.
			pageRecords = records.subList((currentPage - 1) * pageSize,  endIndex);
		}
		return pageRecords;
	}
    
    /**
     * Adds a footer row telling the user that more records follow.
     */
    protected void showLoadMoreFooter() {
		footerView = LayoutInflater.from(this)
				.inflate(R.layout.footer, null);
		TextView loadMsg = (TextView) footerView.findViewById(R.id.loading_msg);
		loadMsg.setText(R.string.more_history_record);
		listView.addFooterView(footerView); 
	}
	/**
	 * Holds the rows shown so far, apart from the activity's records, and binds each to the
	 * history_item layout.
	 */
	class HistoryRecordAdapter extends BaseAdapter{
		private Context context = null;
		private List<HistoryRecordModule> records = new ArrayList<HistoryRecordModule>();
		
		public HistoryRecordAdapter(Context context){
			this.context = context;
		}
		
		/**
		 * Takes the given list by reference, so the caller's list becomes the adapter's list.
		 */
		public void setRecords(List<HistoryRecordModule> recordModules){
			this.records = recordModules;
			this.notifyDataSetChanged();
		}
		public void appendRecords(List<HistoryRecordModule> recordModules){
			for (HistoryRecordModule recordModule : recordModules) {
				records.add(recordModule);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryRecordModule module = records.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.history_item, null); 
			}

			TextView startTime = (TextView) convertView
					.findViewById(R.id.login_time);
			TextView resUsage = (TextView) convertView
					.findViewById(R.id.time_online);
			TextView totalFlow = (TextView) convertView
					.findViewById(R.id.total_flow);
			
			// Each field is set only when its raw value is neither null, empty nor the literal
			// text "null"; the text shown comes from the matching formatted getter.
			if(module.getStartTime() != null && !module.getStartTime().equals("null") && module.getStartTime().length()>0){
				startTime.setText(module.getLoginTime());

			}
			if(module.getResUsage() != null && !module.getResUsage().equals("null") && module.getResUsage().length()>0){
				resUsage.setText(module.getTimeOnline());
			}
			if(module.getTotalFlow() != null && !module.getTotalFlow().equals("null") && module.getTotalFlow().length()>0){
				totalFlow.setText(module.getTrafficUsage());
			}
			// Ten pixels above and below each row.
			convertView.setPadding(0, 10, 0, 10);
			return convertView;
		}
		
	}
	/**
	 * Created with the activity on the main thread, so handleMessage may touch views; codes 1 to 3
	 * open a dialog of the same type, 4 is success and 5 is an error that is logged.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			int errorId = 0;
			switch (msg.what) {
			case 1:
				loadingLayout.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				// isFinishing checks keep dialogs from opening on an activity that is closing.
				if(!HistoryRecordActivity.this.isFinishing()) {
					// The result code from the shared response is parsed as an int and mapped to a
					// message resource; parseInt throws on a null or non-numeric code.
					errorId = ErrorMessagesModule.getHistoryRecordMessage(Integer.parseInt(cmccManager.getCmccState().getHistoryRecordRes().getResultCode()));
					showAlertDialog(1, errorId);
				}
				break;
			case 2:
				loadingLayout.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				if(!HistoryRecordActivity.this.isFinishing()) {
					errorId = ErrorMessagesModule.getHistoryRecordMessage(Integer.parseInt(cmccManager.getCmccState().getHistoryRecordRes().getResultCode()));
					showAlertDialog(2, errorId);
				}
				break;
			case 3:
				loadingLayout.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				if(!HistoryRecordActivity.this.isFinishing()) {
					errorId = ErrorMessagesModule.getHistoryRecordMessage(Integer.parseInt(cmccManager.getCmccState().getHistoryRecordRes().getResultCode()));
					showAlertDialog(3, errorId);
				}
				break;
			case 4:
				HistoryRecordRespDataModule recordRespDataModule = cmccManager.getCmccState().getHistoryRecordRes();
				loadingLayout.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				// The response's list replaces records; if it is null or empty no rows are shown
				// and the list stays hidden, as the query method left it.
				records = recordRespDataModule.getHistoryRecordModule();
				if (!HistoryRecordActivity.this.isFinishing() && records != null && records.size() > 0) {
					
					// totalPages is the ceiling of count over pageSize: 65 records gives 65 / 30 =
					// 2 plus 1 for the remainder, so 3; 60 records gives exactly 2.
					int totalCount = records.size();
	        		if(totalCount % pageSize == 0)
	        			totalPages = totalCount / pageSize;
	        		else
	        			totalPages = totalCount / pageSize + 1;
					currentPage = 1;      
					
					// The footer is added before showRecords, so on the first result it is in
					// place before setAdapter, which ListView before API 19 requires.
					if (totalPages > 1 && footerView == null)
						showLoadMoreFooter();
					
					showRecords(getPageRecords());
				}
				break;
			case 5:
				loadingLayout.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				HistoryRecordRespDataModule historyRecordResp = cmccManager.getCmccState().getHistoryRecordRes();
				ErrorLogModule module = new ErrorLogModule();
				// Unlike codes 1 to 3, this case checks the response; without a result code it
				// falls back to a generic message and error code "-1".
				if(historyRecordResp != null && historyRecordResp.getResultCode() != null){
					errorId = ErrorMessagesModule.getHistoryRecordMessage(Integer.parseInt(historyRecordResp.getResultCode()));
					module.setErrorCode(historyRecordResp.getResultCode());
				}else{
					errorId = R.string.history_record_error;
					module.setErrorCode("-1");
				}
				module.setSummary(getString(errorId));
				// Falls back to the constant service URL when the stored one is null or empty.
				String requestUrl = cmccManager.getMperferce().wlanservice_url;
				if(requestUrl == null || requestUrl.length() == 0){
					requestUrl = Constant.wlanServiceUrl;
				}
				module.setRequestUrl(requestUrl);
				module.setActionType("WlanGetUsageReq");
				module.setLogTime(CmccWifiUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
				// The log is uploaded even when the activity is finishing; only the dialog is
				// skipped then.
				ErrorLogModule.uploadErrorLog(HistoryRecordActivity.this, cmccManager, module);
				if(!HistoryRecordActivity.this.isFinishing())
					CmccWifiUtils.showRewriteDialog(HistoryRecordActivity.this, getString(R.string.tips), 
	        				getString(errorId), 
	        				false, getString(R.string.ok), null, new RetryListener(){
	        	@Override
	        	public void onRetry() {
	        		// onRetry closes the activity; onGiveUp does nothing.
	        		finish();
	        	}

	        	@Override
	        	public void onGiveUp() {
	        	}
	        	
	        }).show();
				break;
			default:
				break;
			}
		}
	};
	
		/**
		 * Same reset and guard as queryHistory, for the new interface: the query type comes before
		 * the times and the verify code last, as queryHistory passes them.
		 */
		private void queryHistoryByType(String userName, String password,String type, String verifyCode) {
		if(footerView != null){
			listView.removeFooterView(footerView);
			footerView = null;
		}
		totalPages = 1;
		currentPage = 1;
		itemCount = 0;
		
		if(userName != null && password != null && startTime != null && startTime.length() > 0 && endTime != null && endTime.length() > 0){
			loadingLayout.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			loadingImage.setAnimation(loadingAnimation);
			// Passes type through, and every caller here sends null, where queryHistory sends
			// "02".
			cmccManager.queryHistoryThreadNew(this, userName, password,type, startTime, endTime,verifyCode, handler); 
		}
	}
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount counts the footer too, as itemCount does, so this fires only when the
		// last row or footer is on screen and the list has caught up with the rows appended last.
		if (!loadingMore && totalItemCount != 0 && firstVisibleItem
				+ visibleItemCount >= totalItemCount && itemCount == totalItemCount && // 最后一项可见
				totalPages > currentPage) { // 有下一页
			loadingMore = true; 
			currentPage++; 
			// Appends the next slice; showRecords clears loadingMore when done and removes the
			// footer once currentPage reaches totalPages.
			showRecords(getPageRecords());
			
		}

		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
