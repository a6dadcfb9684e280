/*
 * Lets the user report a wrong hotspot entry and uploads the report. onCreate reads the hotspot
 * name and nasid, an optional preselected type, coordinates and draft text from the intent, and
 * init wires the views. The three radio buttons set errorTypeInt (0 means none), the EditText is
 * capped at 250 characters, and submit is refused while no type is chosen. The upload runs on a
 * worker thread that only sends messages to mHandler, which changes views, dialogs and the submit
 * button on the main thread.
 */
package com.chinamobile.cmccwifi.newui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chinamobile.cmccwifi.BaseActivity;
import com.chinamobile.cmccwifi.HotMapActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.AuthenPortalForCheck;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;

public class HotMapCorrectActivity extends BaseActivity implements
		OnClickListener {

	private String TAG = "HotMapCorrectActivity";
	private Context context;
	private CMCCManager mCMCCManager = null;
	private CheckBox name;
	private RadioGroup radioGroup;
	private RadioButton oneRadioBtn;
	/**
	 * Each flag records whether this code last checked its button, so tapping a checked button
	 * again can uncheck it; a plain RadioButton stays checked when tapped.
	 */
	private boolean oneFlag = false;
	private RadioButton twoRadioBtn;
	private boolean twoFlag = false;
	private RadioButton threeRadioBtn;
	private boolean threeFlag = false;
	private EditText content;
	private Button btnSubmit;
	private Dialog progressDialog;
	private Dialog dialog;
	/**
	 * 编辑正确率项
	 */
	private TextView correctTv;
	/**
	 * 正确率问题之文字说明
	 */
	private TextView correctErrorTv;
	private TextView tvHasNum;
	/**
	 * Character limit enforced by the TextWatcher and reported in tvHasNum.
	 */
	private int contentMAX = 250;
	private String currentName = "";
	private String nasid = "";
	/**
	 * Coordinates from the intent, or "" when the extras are absent; cleared again for types 2 and
	 * 3 before upload.
	 */
	private String loStr;
	private String laStr;
	/**
	 * Selected feedback type: 0 for none, 1 to 3 for the three radio buttons.
	 */
	private int errorTypeInt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_map_correct);

		// The extra must hold name and nasid separated by ';', e.g. "MyHotspot;ABC123" gives
		// currentName "MyHotspot" and nasid "ABC123"; a value without ';' makes str[1] throw.
		String[] str = getIntent().getStringExtra("nameAndNasid").split(";");
		currentName = str[0];
		nasid = str[1];
		errorTypeInt = getIntent().getIntExtra("errorTypeInt", 0);
		// Missing extras become "" so the isEmpty checks and the upload string concatenation never
		// see null.
		loStr = getIntent().getStringExtra("Longitude") == null ? ""
				: getIntent().getStringExtra("Longitude");
		laStr = getIntent().getStringExtra("Latitude") == null ? ""
				: getIntent().getStringExtra("Latitude");

		init();
	}

	private void init() {
		context = this;
		mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();

		correctTv = (TextView) findViewById(R.id.correct_error_tv);
		correctTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		correctTv.getPaint().setAntiAlias(true);

		oneRadioBtn = (RadioButton) findViewById(R.id.radio1);
		twoRadioBtn = (RadioButton) findViewById(R.id.radio2);
		threeRadioBtn = (RadioButton) findViewById(R.id.radio3);
		oneRadioBtn.setChecked(false);
		twoRadioBtn.setChecked(false);
		threeRadioBtn.setChecked(false);

		oneRadioBtn.setOnClickListener(this);
		twoRadioBtn.setOnClickListener(this);
		threeRadioBtn.setOnClickListener(this);

		correctErrorTv = (TextView) findViewById(R.id.correct_error_tv);

		// Opens the map with the current type and trimmed text; CLEAR_TOP with SINGLE_TOP reuses a
		// HotMapActivity already in the task instead of stacking a new one.
		correctTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HotMapCorrectActivity.this,
						HotMapActivity.class);
				intent.putExtra("errorTypeInt", errorTypeInt);
				intent.putExtra("content",
						content.getText().toString().trim());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_right_in,
						R.anim.anim_left_out);
			}
		});

		// Must run after correctErrorTv and the radio buttons are looked up, because it changes
		// them.
		backFromChangeWlan();

		tvHasNum = (TextView) findViewById(R.id.tv_has_num);
		content = (EditText) findViewById(R.id.ed_content);

		// The watcher is attached only afterwards, so the counter is set here by hand, e.g. a
		// 40-character draft shows 210 remaining.
		if (getIntent().getStringExtra("content") != null) {
			String str = getIntent().getStringExtra("content");
			content.setText(str);
			int hasNum = contentMAX - str.length();
			tvHasNum.setText("还可以输入" + hasNum + "个字");
		}
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				// An edit that passes the limit loses its last character; that delete calls this
				// method again, e.g. 251 becomes 250 and the counter shows 0.
				if (length <= contentMAX) {
					int hasNum = contentMAX - length;
					tvHasNum.setText("还可以输入" + hasNum + "个字");
				} else {
					s.delete(length - 1, length);
				}

			}
		});
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sContent = content.getText().toString();
				if (checkContent(sContent)) {
					uploadCorrectInfo(sContent);
				}
			}
		});
		LinearLayout tvBack = (LinearLayout) findViewById(R.id.title_back);
		tvBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * When a type came back in the intent, preselects its button; the hint toast appears only if a
	 * longitude came back as well, and correctErrorTv is made visible only for type 1.
	 */
	private void backFromChangeWlan() {
		if (errorTypeInt == 0) {
		} else {
			if (!TextUtils.isEmpty(loStr)) {
				ToastUtil.show(context,
						getString(R.string.hot_map_correct_hint_toast));
			}
			correctErrorTv.setText(getString(R.string.hot_map_correct_tv));
			setRadioButtonChecked();
			if (errorTypeInt == 1) {
				correctErrorTv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Checks the button for errorTypeInt and sets its flag, so the next tap on that button
	 * unchecks it.
	 */
	private void setRadioButtonChecked() {
		switch (errorTypeInt) {
		case 1:
			oneRadioBtn.setChecked(true);
			oneFlag = true;
			break;
		case 2:
			twoRadioBtn.setChecked(true);
			twoFlag = true;
			break;
		case 3:
			threeRadioBtn.setChecked(true);
			threeFlag = true;
			break;
		case 0:

			break;
		}
	}

	/**
	 * Label of the selected button, or "" for type 0; used as the analytics value.
	 */
	private String getRadioButtonText() {
		String s = "";
		switch (errorTypeInt) {
		case 1:
			s = oneRadioBtn.getText().toString();
			break;
		case 2:
			s = twoRadioBtn.getText().toString();
			break;
		case 3:
			s = threeRadioBtn.getText().toString();
			break;
		}
		return s;
	}

	/**
	 * Shows the progress dialog on the calling thread, then does the network work on a new thread.
	 * A detectLoginState result of 1 leads to the upload; any other result sends NO_INTERNET.
	 */
	private void uploadCorrectInfo(final String content) {
		showProgressDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(UPLOAD_BTN_DISABLE);
				AuthenPortalForCheck authenPortalForCheck = new AuthenPortalForCheck();
				int result = authenPortalForCheck
						.detectLoginState(HotMapCorrectActivity.this);
				if (result == 1) {
					switch (errorTypeInt) {
					// Types 2 and 3 drop the coordinates, so only type 1 can carry the ";lat;lon"
					// suffix.
					case 2:
						laStr = "";
						loStr = "";
						break;
					case 3:
						laStr = "";
						loStr = "";
						break;
					}
					RunLogCat.e("uploadHotMapCorrectInfo", currentName + "-"
							+ nasid + "-" + content + "-" + laStr + "-" + loStr
							+ "-" + errorTypeInt);

					mCMCCManager
							.mobClickAgentOnEvent(
									HotMapCorrectActivity.this,
									"Submit_feedback",
									new String[][] { { "infor",
											getRadioButtonText() } });
					EventInfoModule.uploadEventInfo(
							context,
							null,
							null,
							new EventInfoModule("-1", "Submit_feedback",
									getRadioButtonText()));
					// A point picked on the map follows the text as ";latitude;longitude", e.g.
					// "abc;39.9;116.3". The type is sent as a string. The result comes
					// back to mHandler as CORRECT_SUBMIT_SUCCEESS or CORRECT_SUBMIT_FAILURE.
					mCMCCManager.uploadHotMapCorrectInfo(currentName, nasid,
							content + (TextUtils.isEmpty(laStr) ? "" : ";" + laStr + ";" + loStr),
							errorTypeInt + "", mHandler);
				} else {
					mHandler.sendEmptyMessage(NO_INTERNET);
				}
			}
		}).start();
	}

	/**
	 * Codes handled by mHandler: UPLOAD_BTN_DISABLE greys out the submit button, and each of the
	 * other three dismisses the progress dialog and enables the button again.
	 */
	public static final int CORRECT_SUBMIT_SUCCEESS = 0x00;
	public static final int CORRECT_SUBMIT_FAILURE = 0x01;
	public static final int UPLOAD_BTN_DISABLE = 0x02;
	public static final int NO_INTERNET = 0x03;

	/**
	 * Created in a field initializer while the activity is being built on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CORRECT_SUBMIT_SUCCEESS:
				dismissProgressDialog();
				btnSubmit.setEnabled(true);
				btnSubmit.setBackgroundResource(R.drawable.btn_login_selector);
				HotMapCorrectActivity.this.finish();
				ToastUtil.showOk(context,
						getString(R.string.tip_hot_map_upload_success));
				break;
			case CORRECT_SUBMIT_FAILURE:
				dismissProgressDialog();
				String eMsg = "";
				// The failure text is optional; without it the dialog shows an empty message.
				if (msg.obj != null) {
					eMsg = (String) msg.obj;
				}
				showDialog(eMsg);
				btnSubmit.setEnabled(true);
				btnSubmit.setBackgroundResource(R.drawable.btn_login_selector);
				break;
			case UPLOAD_BTN_DISABLE:
				btnSubmit.setEnabled(false);
				btnSubmit.setBackgroundResource(R.drawable.btn_login_disable);
				break;
			case NO_INTERNET:
				dismissProgressDialog();
				btnSubmit.setEnabled(true);
				btnSubmit.setBackgroundResource(R.drawable.btn_login_selector);
				showDialog(context.getString(R.string.score_no_internet));
				break;
			}
		};
	};

	/**
	 * Checks only the type; empty text is accepted.
	 */
	private boolean checkContent(String content) {
		boolean isCheck = true;
		if (errorTypeInt == 0) {
			showDialog("请选择反馈类型");
			isCheck = false;
		}
		return isCheck;
	}

	/**
	 * OK closes this dialog and the progress dialog, and closes the activity only when msg equals
	 * the upload-success text. The dialog is not shown while the activity is finishing.
	 */
	private void showDialog(final String msg) {
		dialog = Utils.createDialogWithChoice(this,
				getString(R.string.tips), msg, true, getString(R.string.ok),
				null, new OnButtonClickListener() {
					@Override
					public void onOKClicked() {
						if (context
								.getString(R.string.tip_hot_map_upload_success)
								.equals(msg)) {
							HotMapCorrectActivity.this.finish();
						}
						dialog.dismiss();
						dismissProgressDialog();
					}

					@Override
					public void onCancelClicked() {

					}
				});
		if (!HotMapCorrectActivity.this.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Reuses an existing progress dialog or creates a non-cancelable one whose button dismisses
	 * it; dismissProgressDialog sets the field to null, so the next call builds a new one.
	 */
	private void showProgressDialog() {
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} else {
			progressDialog = Utils.createProgressDialog(context,
					getString(R.string.tips),
					getString(R.string.hot_map_uploading), null,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							progressDialog.dismiss();
						}
					});
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Only the three radio buttons register this listener in init.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.radio1:
			setOneRadioClick();
			break;
		case R.id.radio2:
			setTwoRadioClick();
			break;
		case R.id.radio3:
			setThreeRadioClick();
			break;
		default:
			errorTypeInt = 0;
			break;
		}
	}

	/**
	 * Unchecks the other two buttons and clears their flags, then toggles this one, e.g. two taps
	 * give type 3 and then type 0; the type-1 note is hidden.
	 */
	private void setThreeRadioClick() {
		oneRadioBtn.setChecked(false);
		twoRadioBtn.setChecked(false);
		twoFlag = false;
		oneFlag = false;
		if (!threeFlag) {
			threeRadioBtn.setChecked(true);
			errorTypeInt = 3;
			threeFlag = true;
		} else {
			threeRadioBtn.setChecked(false);
			errorTypeInt = 0;
			threeFlag = false;
		}
		correctErrorTv.setVisibility(View.GONE);
	}

	/**
	 * Same toggle as for button three, with type 2 and the note hidden.
	 */
	private void setTwoRadioClick() {
		oneRadioBtn.setChecked(false);
		threeRadioBtn.setChecked(false);
		oneFlag = false;
		threeFlag = false;
		if (!twoFlag) {
			twoRadioBtn.setChecked(true);
			errorTypeInt = 2;
			twoFlag = true;
		} else {
			twoRadioBtn.setChecked(false);
			errorTypeInt = 0;
			twoFlag = false;
		}
		correctErrorTv.setVisibility(View.GONE);
	}

	/**
	 * Same toggle with type 1; only this button shows correctErrorTv when selected and hides it
	 * when cleared.
	 */
	private void setOneRadioClick() {
		twoRadioBtn.setChecked(false);
		threeRadioBtn.setChecked(false);
		twoFlag = false;
		threeFlag = false;
		if (!oneFlag) {
			oneRadioBtn.setChecked(true);
			errorTypeInt = 1;
			correctErrorTv.setVisibility(View.VISIBLE);
			oneFlag = true;
		} else {
			oneRadioBtn.setChecked(false);
			errorTypeInt = 0;
			correctErrorTv.setVisibility(View.GONE);
			oneFlag = false;
		}
	}
}
