/*
 * Queries either an account balance or a data-usage summary for one phone number and shows it on
 * screen. The launching intent's extras supply the number, title and query type. initData opens a
 * blocking progress dialog, then runs the HTTP request and JSON parsing on the shared MainActivity
 * executor. The worker stores parsed values in fields and posts one message code to mHandler. On
 * the main thread, mHandler closes the dialog and fills the balance or flow views, or shows a
 * failure layout whose button reruns initData.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.http.HttpUtils;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.ApplicationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 飞信服务：流量查询、余额查询
 *
 */
public class FeiXinCheckActivity extends Activity {

	/**
	 * Message codes the worker posts to mHandler; each selects one branch in handleMessage.
	 */
	private static final int GET_BANLANCE_MSG_DONE = 0;
	private static final int GET_FLOW_MSG_DONE = 1;
	private static final int GET_MSG_FAIL = 2;
	private static final String CURRENT_PAGE = "detailpage_inquiry";
	ProgressDialog progressDialog;
	private TextView phoneNumberView,balanceFlowView,titleView;
	private Button refreshView;
	private LinearLayout failLayout,feixinResultLayout,feixinFlowResultLayout;
	private TextView balanceFlowNameView,balanceFlowUnitView;
	private TextView dataPackageSumView,dataPackageUsedView,outOfPackageUsedView;
	private ImageView backView;
	private String phoneNumber, balance;
	/**
	 * Written by the worker thread before it posts the matching message code, and read by mHandler
	 * on the main thread after that message arrives.
	 */
	private String result,title,type,dataPackageSum,dataPackageUsed,dataPackageLeft,outOfPackageUsed,unit;
	private HttpUtils httpUtils;
	/**
	 * Every message dismisses the dialog first, and each path through initData posts exactly one
	 * message, so every dialog gets closed.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == GET_BANLANCE_MSG_DONE) {
				feixinResultLayout.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.GONE);
				phoneNumberView.setText(phoneNumber);
				balanceFlowView.setText(balance);
				balanceFlowUnitView.setText("元");
				balanceFlowNameView.setText("账户余额");
			}
			if (msg.what == GET_FLOW_MSG_DONE) {
				feixinResultLayout.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.GONE);
				phoneNumberView.setText(phoneNumber);
				
				// The unit is appended to each figure: a sum of "100" with unit "MB" shows
				// "100MB". The remaining amount goes in the large view instead, with the unit in
				// its own label.
				dataPackageSumView.setText(dataPackageSum+unit);
				dataPackageUsedView.setText(dataPackageUsed+unit);
				balanceFlowView.setText(dataPackageLeft);
				outOfPackageUsedView.setText(outOfPackageUsed+unit);
				balanceFlowUnitView.setText(unit);
				balanceFlowNameView.setText("本期套餐剩余流量");
				
			}
			if(msg.what == GET_MSG_FAIL){
				failLayout.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the result block's space in the layout while
				// the failure message shows.
				feixinResultLayout.setVisibility(View.INVISIBLE);
				refreshView.setVisibility(View.VISIBLE);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_feixin_check_layout);
		initVar();
		initView();
		initData();
		//打点：信息查询
		UsingLogs.pageStateEvent(CURRENT_PAGE, type, "secondpage", null);
	}
	
	
	/**
	 * Runs from onCreate and again from the retry button; each call opens a new dialog and starts
	 * a new request.
	 */
	private void initData() {
		showLoadingDialog();
		MainActivity.mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Both getBalance and getFlow receive, as a signature, the MD5 of a fixed prefix
				// joined to the number.
				String md5Value=ApplicationUtils.md5("YOUR_SIGN_SALT" + phoneNumber);
				httpUtils = new HttpUtils();
				// Only the exact type "yecx" selects the balance query; any other value, null
				// included, falls through to the flow query.
				if("yecx".equals(type)){//余额查询
					result=httpUtils.getBalance(phoneNumber, md5Value);
					if(TextUtils.isEmpty(result)){
						mHandler.sendEmptyMessage(GET_MSG_FAIL);
					}else{
						try{
							// The figures must sit under a "result" object; a missing key throws
							// JSONException, which is reported as failure.
							JSONObject resultObj = new JSONObject(result).getJSONObject("result");
							balance=resultObj.getString("balance");
							mHandler.sendEmptyMessage(GET_BANLANCE_MSG_DONE);
						}catch(JSONException e){
							e.printStackTrace();
							mHandler.sendEmptyMessage(GET_MSG_FAIL);
						}
					}
				}else{//流量查询
					result=httpUtils.getFlow(phoneNumber, md5Value);
					if(TextUtils.isEmpty(result)){
						mHandler.sendEmptyMessage(GET_MSG_FAIL);
					}else{
						try{
							JSONObject resultObj = new JSONObject(result).getJSONObject("result");
							// All five keys must be present. If one is missing, fields read before
							// it keep their new values, but only the failure message is posted.
							dataPackageSum=resultObj.getString("dataPackageSum");
							dataPackageUsed=resultObj.getString("dataPackageUsed");
							dataPackageLeft=resultObj.getString("dataPackageLeft");
							outOfPackageUsed=resultObj.getString("outOfPackageUsed");
							unit=resultObj.getString("unit");
							mHandler.sendEmptyMessage(GET_FLOW_MSG_DONE);
						}catch(JSONException e){
							e.printStackTrace();
							mHandler.sendEmptyMessage(GET_MSG_FAIL);
						}
						
					}
				}
				
			}
		});
	}

	private void initVar() {
		Intent intent = getIntent();
		// The intent must carry extras with title, phoneNumber and type.
		title=intent.getExtras().getString("title");
		phoneNumber = intent.getExtras().getString("phoneNumber");
		// Strips a leading +86, so "+86123" becomes "123" before signing and display.
		if(phoneNumber.startsWith("+86"))
			phoneNumber = phoneNumber.substring(3,phoneNumber.length());
		
		type=intent.getExtras().getString("type");
	}

	private void initView() {
		backView=(ImageView) findViewById(R.id.iv_back);
		
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeiXinCheckActivity.this.finish();
			}
		});
		
		refreshView=(Button) findViewById(R.id.bt_check_fail);
		// The listener reads failLayout, which is assigned below; this works because a click can
		// only come after initView returns.
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				failLayout.setVisibility(View.GONE);
				initData();
			}
		});
		failLayout=(LinearLayout) findViewById(R.id.layout_fail);
		feixinResultLayout=(LinearLayout) findViewById(R.id.layout_feixin_result);
		// Stays hidden until a result or failure message arrives.
		feixinResultLayout.setVisibility(View.INVISIBLE);
		titleView=(TextView) findViewById(R.id.tv_title);
		titleView.setText(title);
		phoneNumberView=(TextView)findViewById(R.id.tv_phone_number);
		balanceFlowView=(TextView)findViewById(R.id.tv_balanceflow);
		balanceFlowNameView=(TextView)findViewById(R.id.tv_balanceflow_name);
		balanceFlowUnitView=(TextView)findViewById(R.id.tv_balanceflow_unit);
		
		feixinFlowResultLayout=(LinearLayout) findViewById(R.id.layout_feixin_flow_result);
		// The balance query has no package breakdown, so the flow detail block is hidden for
		// "yecx".
		if("yecx".equals(type)){
			feixinFlowResultLayout.setVisibility(View.INVISIBLE);
		}
		dataPackageSumView=(TextView)findViewById(R.id.tv_dataPackageSum);
		dataPackageUsedView=(TextView)findViewById(R.id.tv_dataPackageUsed);
		outOfPackageUsedView=(TextView)findViewById(R.id.tv_outOfPackageUsed);
	}

	private void showLoadingDialog() {
		// The dialog is not cancelable, so only handleMessage or onDestroy closes it.
		progressDialog = ProgressDialog.show(FeiXinCheckActivity.this, null, "正在查询中，请稍后...", false, false);
	}
	@Override
	protected void onDestroy() {
		// Drops messages already queued so they are not handled after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	@Override
	public void finish() {
		super.finish();
		// Applies the exit animation whenever the activity closes through finish, including from
		// the back arrow.
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,R.anim.asp_yp_activity_finish_out);
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Applies the entry animation to any activity started from here.
		overridePendingTransition(R.anim.asp_yp_activity_start_in,R.anim.asp_yp_activity_start_out);
	}
}
