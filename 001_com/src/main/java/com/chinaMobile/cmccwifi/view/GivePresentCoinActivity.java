/*
 * Lets the user give part of their coin balance to another phone number. onCreate gets the shared
 * CMCCManager, wires the views and calls loadScore, which shows a progress dialog and queries the
 * balance on a worker thread. Two text watchers enable the give button only while both inputs pass
 * the same checks. A click goes through the debounce in giveCoin and sends the transfer query on
 * another worker thread. Both queries report back through handler, which updates the balance,
 * shows a toast or the success dialog, and reloads the balance after a transfer.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.activity.ScoreAgreementActivity;
import com.chinamobile.cmccwifi.datamodule.ScoreInfoModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.response.ScoreInfoXmlHandler;
import com.chinamobile.cmccwifi.response.SessionInfo;
import com.chinamobile.cmccwifi.fragment.GivePresentCoinDialogFragment;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AppUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WindowUtils;

/**
 *	赠送米币界面
 */
public class GivePresentCoinActivity extends BaseActivity{
	private TextView coinBalanceText;  //我的米币余额
	private EditText coinNumEdit;   //赠送的米币数量输入框
	private EditText phoneNumEdit;  //手机号码输入框
	private Button giveButton;   //赠送按钮
	private ScoreInfoModule scoreInfo;
	private ProgressDialogFragment progressDialog;
	private CMCCManager cmccManager;
	/**
	 * Time of the last give click in milliseconds; giveCoin reads and resets it for its 300 ms
	 * debounce.
	 */
	private long lastClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.setupWindow(this);
		setContentView(R.layout.give_present_coin);
		cmccManager = ((CMCCApplication) this.getApplication()).getCmccManager();
		scoreInfo = new ScoreInfoModule();
		initBackBtn();
		initViews();
		loadScore();
	}
	
	private void initViews(){
		coinBalanceText = (TextView) findViewById(R.id.coin_num);
		coinNumEdit = (EditText) findViewById(R.id.give_coin_num);
		phoneNumEdit = (EditText) findViewById(R.id.phone_num);
		giveButton = (Button) findViewById(R.id.give_presentcoin);
		
		((TextView)findViewById(R.id.give_present_area)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GivePresentCoinActivity.this,
						ScoreAgreementActivity.class);
				intent.putExtra("help_url", "http://help.example/kf/zengsong-ex.html");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}});
		
		// Starts disabled because both inputs are empty, and only the watchers below turn it on.
		giveButton.setEnabled(false);
		giveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_give_coin_grey));
		giveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String giveCoinNum = coinNumEdit.getText().toString();
				String phoneNum = phoneNumEdit.getText().toString();
				giveCoin(giveCoinNum, phoneNum);
			}
		});
		
		phoneNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// A leading zero empties the field. The setText call re-enters this watcher with
				// empty text, which disables the button before the outer call goes on.
				if (phoneNumEdit.getText().toString().startsWith("0") ) {
					phoneNumEdit.setText("");
				}
				// Enables the button only when the phone field holds exactly 11 characters and the
				// coin field is non-empty with no leading zero. For example, coin "50" with an
				// 11-digit phone enables it, while coin "" or a 10-digit phone disables it.
				if (!(phoneNumEdit.getText().toString().equals("0") 
					|| phoneNumEdit.getText().toString().equals("")) 
					&& !coinNumEdit.getText().toString().startsWith("0") 
					&& !coinNumEdit.getText().toString().equals("0") 
					&& !coinNumEdit.getText().toString().equals("") 
					&& !coinNumEdit.getText().toString().startsWith("0")
					&& phoneNumEdit.getText().length() == 11) {
					giveButton.setEnabled(true);
					giveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_give_coin_selector));
				} else {
					giveButton.setEnabled(false);
					giveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_give_coin_grey));
				}
			}
		});
		coinNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
					// Mirrors the phone watcher's rule, so typing in either field checks the
					// button against both inputs.
					if (coinNumEdit.getText().toString().startsWith("0") ) {
						coinNumEdit.setText("");
					}
					if (!(coinNumEdit.getText().toString().equals("0") || coinNumEdit.getText().toString().equals("")
						)
						&& !coinNumEdit.getText().toString().startsWith("0") 
						&& !phoneNumEdit.getText().toString().equals("0") 
						&& !phoneNumEdit.getText().toString().equals("") 
						&& !coinNumEdit.getText().toString().startsWith("0") 
						
						&& phoneNumEdit.getText().length() == 11) {
						giveButton.setEnabled(true);
						giveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_give_coin_selector));
					} else {
						giveButton.setEnabled(false);
						giveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_give_coin_grey));
					}
			}
		});
	}
	
	private void giveCoin(String coinNum, String phoneNum) {
		// A click within 300 ms of the previous one is dropped and still moves the window forward,
		// so rapid taps stay ignored until a 300 ms pause.
		if (System.currentTimeMillis() - lastClickTime < 300) {
			lastClickTime = System.currentTimeMillis();
			return;
		}
		AppUtils.reportEvent(this, "click_give_presentcoin", new String[]{"click_give_presentcoin"});
		lastClickTime = System.currentTimeMillis();
		// The query runs off the main thread and reports through handler. Nothing is sent when no
		// manager is available.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (cmccManager != null) {
					cmccManager.queryPresentCoin(handler, coinNum, phoneNum);
				}
			}
		}).start();
	}
	
	/**
	 * Each call adds a new progress dialog and keeps only the latest one in progressDialog, which
	 * cases 2 and 3 of handler dismiss.
	 */
	public synchronized void loadScore() {
		progressDialog = new ProgressDialogFragment();
	    Bundle bundle = new Bundle();
        bundle.putString("tips", getString(R.string.please_wait));
        progressDialog.setArguments(bundle);
        // commitAllowingStateLoss lets this run even after state has been saved, as when handler
        // reloads the balance after a transfer.
        getSupportFragmentManager().beginTransaction()
                .add(progressDialog, ProgressDialogFragment.class.getSimpleName())
                .commitAllowingStateLoss();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(handler != null && cmccManager != null){
					cmccManager.queryScore(Constant.scoreHost, handler);
				}
				
			}
		}).start();

	}
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views while the worker threads post into it.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			
			// Code 1 only shows the server's message as a toast, and a null SessionInfo shows
			// nothing.
			case  1:
				SessionInfo sessionInfo = (SessionInfo) msg.obj;
				if (sessionInfo != null) {
					ToastUtil.showShortTip(GivePresentCoinActivity.this, sessionInfo.getMessage());
				}
				break;
				
			// Code 0 shows the success dialog with the amount and phone still in the inputs, then
			// reloads the balance so the shown figure includes the transfer.
			case 0:
				 SessionInfo sessionInfo2 = (SessionInfo) msg.obj;
				 int status = sessionInfo2.getStatus();
				 String message = sessionInfo2.getMessage();
				 GivePresentCoinDialogFragment dialogFragment = GivePresentCoinDialogFragment.newInstance(coinNumEdit.getText().toString(), phoneNumEdit.getText().toString(), "转赠成功");
				 getSupportFragmentManager().beginTransaction().add(dialogFragment, "GivePresentCoinDialogFragment").commitAllowingStateLoss();
				 loadScore();
				 break;	

			// Code 2 carries the parsed score. The balance text becomes the score plus a unit
			// suffix, and the progress dialog closes.
			case 2:
				ScoreInfoXmlHandler scoreInfoXmlHandler = (ScoreInfoXmlHandler) msg.obj;
				scoreInfo = scoreInfoXmlHandler.getScoreInfo();
				int score = scoreInfo.getScore();
				coinBalanceText.setText(String.valueOf(score) + "米");
				if (progressDialog != null) {
					progressDialog.dismissAllowingStateLoss();
				}
				break;
			// Code 3 marks the balance as unavailable and closes the progress dialog.
			case 3:
				coinBalanceText.setText("获取失败");
				if (progressDialog != null) {
					progressDialog.dismissAllowingStateLoss();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Without a manager neither query can run, so the screen closes rather than staying inert.
		if (cmccManager == null) {
			finish();
		}
	}

}
