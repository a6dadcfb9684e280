/*
 * Feedback form for correcting a hotspot entry. onCreate reads the hotspot name and id, a preset
 * error type and an optional map point from the intent. initViews wires three radio buttons that
 * act as one deselectable choice held in errorType, plus a 250-character content box and the
 * submit button. Submitting requires a type; upload then checks the login state and sends the
 * report on a worker thread. Results return through handler, which closes the loading dialog and
 * either finishes with a toast or shows a result dialog.
 */
package com.chinamobile.cmccwifi.view;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.activity.HotMapActivity;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AppUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WindowUtils;

import java.util.HashMap;

public class HotMapCorrectActivity extends BaseActivity implements OnClickListener {
	private Button submitButton;
	private TextView wordCountText;
	private EditText contentEdit;
	private CMCCManager cmccManager;

	private Dialog loadingDialog;
	private Context context;

	/**
	 * Selected feedback type: 1, 2 or 3 for the matching radio button, and 0 when none is chosen.
	 */
	private int errorType; 
	private TextView correctErrorText; 
	private RadioButton typeRadio1;
	private RadioButton typeRadio2;
	private RadioButton typeRadio3; 
	private int maxLength = 250; 
	private String apName = "";
	private String nasid = "";
	private Dialog resultDialog;
	private String longitude;
	private String latitude;

	/**
	 * Created on the main thread while the activity is constructed, so its cases may touch views
	 * while upload's worker thread posts into it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 is success: the screen finishes and a success toast is shown.
			case 0:
				dismissLoading();
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.btn_login_selector);
				finish();
				ToastUtil.showShortOk(context, context.getString(R.string.tip_hot_map_upload_success));
				break;
			// Code 1 is a failure with an optional message string, shown in a dialog, and submit
			// is enabled again for a retry.
			case 1:
				dismissLoading();
				String tip = "";
				if (msg.obj != null) {
					tip = (String) msg.obj;
				}
				showResultDialog(tip);
				submitButton.setEnabled(true);
				submitButton.setBackgroundResource(R.drawable.btn_login_selector);
				break;
			// upload sends code 2 at the start of its worker, which greys out submit so the report
			// cannot be sent twice.
			case 2: 
				submitButton.setEnabled(false);
				submitButton.setBackgroundResource(R.drawable.btn_login_disable);
				break;
			// Code 3 comes from upload's not-logged-in branch and is reported with the no-internet
			// text.
			case 3:
				 dismissLoading();
				 submitButton.setEnabled(true);
                 submitButton.setBackgroundResource(R.drawable.btn_login_selector);
                 showResultDialog(context.getString(R.string.score_no_internet));
				 break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.setupWindow(this);
		setContentView(R.layout.hot_map_correct);

		String nameAndNasid = getIntent().getStringExtra("nameAndNasid");
		// The extra must hold the name and id joined by ";". A missing extra, or one without a
		// ";", throws here.
		String[] datas = nameAndNasid.split(";");
		apName = datas[0];
		nasid = datas[1];
		// A nonzero type preselects its radio button in updateErrorHint.
		errorType = getIntent().getIntExtra("errorTypeInt", 0);
		longitude = getIntent().getStringExtra("Longitude") == null ? ""
				: getIntent().getStringExtra("Longitude");
		latitude = getIntent().getStringExtra("Latitude") == null ? ""
				: getIntent().getStringExtra("Latitude");

		initViews();
	}

	private void initViews() {
		this.context = this;
		this.cmccManager = ((CMCCApplication) getApplication())
				.getCMCCManager();

		typeRadio1 = (RadioButton) this.findViewById(R.id.radio1); 
		typeRadio2 = (RadioButton) this.findViewById(R.id.radio2); 
		typeRadio3 = (RadioButton) this.findViewById(R.id.radio3); 

		typeRadio1.setChecked(false);
		typeRadio2.setChecked(false);
		typeRadio3.setChecked(false);

		typeRadio1.setOnClickListener(this);
		typeRadio2.setOnClickListener(this);
		typeRadio3.setOnClickListener(this);

		correctErrorText = (TextView) this.findViewById(R.id.correct_error_tv);
		correctErrorText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		correctErrorText.getPaint().setAntiAlias(true);
		correctErrorText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HotMapCorrectActivity.this,
						HotMapActivity.class);
				// onCreate and initViews read the same keys, errorTypeInt and content, from any
				// intent that starts this screen.
				intent.putExtra("errorTypeInt", errorType);
				intent.putExtra("content", contentEdit.getText().toString()
						.trim());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_right_in,
						R.anim.anim_left_out);

			}
		});
		// Runs before contentEdit is looked up, so it must not read the content box.
		updateErrorHint();

		wordCountText = (TextView) this.findViewById(R.id.tv_has_num);
		contentEdit = (EditText) this.findViewById(R.id.ed_content);

		if (getIntent().getStringExtra("content") != null) {
			String contentStr = getIntent().getStringExtra("content");

			contentEdit.setText(contentStr);

			// Prefilled text sets its own remaining count: 40 characters leave 210.
			int canInputLength = maxLength - contentStr.length();
			wordCountText.setText("还可以输入" + canInputLength + "个字");
		}

		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				// Over the limit, the last character is removed. That edit re-enters this watcher,
				// so a paste that overshoots is cut one character per call until 250 remain and
				// the counter shows 0.
				if (length <= maxLength) {
					int canInputLength = maxLength - length;
					wordCountText.setText("还可以输入" + canInputLength + "个字");
				} else {
					s.delete(length - 1, length);
				}
			}
		});

		submitButton = (Button) this.findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentEdit.getText().toString();
				boolean validateInput = validateInput(content);

				// Only the type is checked, so empty content is still uploaded.
				if (validateInput) {
					upload(content);
				}
			}
		});

		LinearLayout backLayout = (LinearLayout) this.findViewById(R.id.title_back);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	private void updateErrorHint() {
		if (errorType != 0) {
			// A non-empty longitude means a point came with the intent, so a hint toast is shown.
			if (!TextUtils.isEmpty(longitude)) {
				ToastUtil.showShortTip(context,
						getString(R.string.hot_map_correct_hint_toast));
			}
			correctErrorText.setText(getString(R.string.hot_map_correct_tv));
			checkSelectedRadio();

			// Only type 1 shows the map link.
			if (errorType == 1) {
				correctErrorText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Each flag records whether its radio was checked before the current tap. A RadioButton is
	 * already checked by the time onClick runs and cannot be unchecked by tapping it.
	 */
	private boolean radio1Checked = false;
	private boolean radio2Checked = false;
	private boolean radio3Checked = false;

	private void checkSelectedRadio() {
		// Sets both the button and its flag, so the first tap on a preset type clears it.
		switch (errorType) {
		case 1:
			typeRadio1.setChecked(true);
			radio1Checked = true;

			break;
		case 2:
			typeRadio2.setChecked(true);
			radio2Checked = true;

			break;
		case 3:
			typeRadio3.setChecked(true);
			radio3Checked = true;

			break;
		}
	}

	/**
	 * Returns the chosen radio's label, or "" when errorType is 0.
	 */
	private String getSelectedTypeText() {
		String typeText = "";
		switch (errorType) {
		case 1:
			typeText = typeRadio1.getText().toString();
			break;
		case 2:
			typeText = typeRadio2.getText().toString();
			break;
		case 3:
			typeText = typeRadio3.getText().toString();
			break;
		}
		return typeText;
	}

	private void upload(final String content) {
		showLoading();
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(2);
				// Only login state 1 uploads; any other value is reported as code 3.
				int loginState = new LoginStateDetector().getLoginState();
				
				if (loginState == 1) {
					switch (errorType) {
					// Types 2 and 3 drop the map point, so only type 1 sends coordinates.
					case 2:
					case 3:
						latitude = "";
						longitude = "";
						break;
					}
					
					LogUtil2.logError("uploadHotMapCorrectInfo", apName + "-" +nasid + "-" +content + "-" 
							+ latitude + "-" +longitude + "-" +errorType);

					// The type label is recorded as the event name and again under the infor key.
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("infor", getSelectedTypeText());

					CommonHelper.getInstance().recordEvent(
							HotMapCorrectActivity.this, "Submit_feedback",
							getSelectedTypeText(), hashMap);

					// A point picked on the map follows the content as ";latitude;longitude".
					cmccManager.uploadHotMapCorrectInfo(apName, nasid, content
							+ (TextUtils.isEmpty(latitude) ? "" : ";" + latitude + ";" + longitude),
							errorType + "", handler);
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	private boolean validateInput(String content) {
		if (errorType == 0) {
			showResultDialog("请选择反馈类型");
			return false;
		}
		return true;
	}

	private void showResultDialog(String msg) {
		final String message = msg;
		// The OK button runs onRetry. It finishes the screen only when the message is the
		// upload-success text, then closes both dialogs. onGiveUp does nothing.
		resultDialog = AppUtils.showRewriteDialog(this,
				getString(R.string.tips), message, true, getString(R.string.ok),
				null, new RetryListener() {

					@Override
					public void onRetry() {
						if (context.getString(R.string.tip_hot_map_upload_success).equals(message)) {
							 finish();
						}						 
						 resultDialog.dismiss();
						 dismissLoading();
					}

					@Override
					public void onGiveUp() {

					}
				});
		
		// Skipped while the activity is finishing, so no dialog is shown for a closing screen.
		if (!isFinishing()) {
			resultDialog.show();
		}
	}

	private void showLoading() {
		// Reuses the current dialog if there is one. dismissLoading nulls the field, so the next
		// call builds a fresh dialog.
		if (loadingDialog != null) {
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} else {
			loadingDialog = AppUtils.createProgressDialog(context,
					getString(R.string.tips),
					getString(R.string.hot_map_uploading), null,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							loadingDialog.dismiss();
						}
					});
			// Back and outside touches cannot close it; only the listener passed above dismisses
			// it early.
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a result dialog that is still showing so it does not outlive the activity.
		if (resultDialog != null) {
			if (resultDialog.isShowing()) {
				resultDialog.dismiss();
				resultDialog = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio1: 
			toggleRadio1();

			break;
		case R.id.radio2: 
			toggleRadio2();

			break;
		case R.id.radio3: 
			toggleRadio3();

			break;
		default:
			// Any other view routed here clears the selection.
			errorType = 0;
			break;
		}
	}

	/**
	 * Clears the other two buttons and their flags, then flips this one. A tap on an unchecked
	 * button selects type 3, a tap on a checked one selects nothing, and the map link is hidden
	 * either way.
	 */
	private void toggleRadio3() {
		typeRadio1.setChecked(false);
		typeRadio2.setChecked(false);
		radio2Checked = false;
		radio1Checked = false;

		if (!radio3Checked) {
			typeRadio3.setChecked(true);
			errorType = 3;
			radio3Checked = true;
		} else {
			typeRadio3.setChecked(false);
			errorType = 0;
			radio3Checked = false;
		}
		correctErrorText.setVisibility(View.GONE);
	}

	/**
	 * The same toggle for type 2.
	 */
	private void toggleRadio2() {
		typeRadio1.setChecked(false);
		typeRadio3.setChecked(false);
		radio1Checked = false;
		radio3Checked = false;

		if (!radio2Checked) {
			typeRadio2.setChecked(true);
			errorType = 2;
			radio2Checked = true;
		} else {
			typeRadio2.setChecked(false);
			errorType = 0;
			radio2Checked = false;
		}
		correctErrorText.setVisibility(View.GONE);
	}

	/**
	 * The same toggle for type 1, which also shows the map link when selected and hides it when
	 * cleared.
	 */
	private void toggleRadio1() {
		typeRadio2.setChecked(false);
		typeRadio3.setChecked(false);
		radio2Checked = false;
		radio3Checked = false;

		if (!radio1Checked) {
			typeRadio1.setChecked(true);
			errorType = 1;
			correctErrorText.setVisibility(View.VISIBLE);
			radio1Checked = true;
		} else {
			typeRadio1.setChecked(false);
			errorType = 0;
			correctErrorText.setVisibility(View.GONE);
			radio1Checked = false;
		}
	}

}
