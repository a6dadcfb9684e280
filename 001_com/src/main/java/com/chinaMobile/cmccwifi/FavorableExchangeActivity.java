/*
 * Lets the user submit a share code through the manager, with a progress dialog that cannot be
 * closed while the request runs. `uploadShareCode` checks the input, sets `isUploading`, shows the
 * dialog, passes this activity to the manager as the callback, and disables the button.
 * `notifyEvent` clears the flag and restores the button through a posted runnable. It then stores
 * the response in `returnModle` and sends a message to `mHandler`. The handler dismisses the
 * progress dialog and shows a result dialog or a toast. `onDestroy` drops any pending handler work
 * and calls `setCancel` on the share-record helper.
 */
package com.chinamobile.cmccwifi;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.business.ShareRecordHelper.EventType;
import com.chinamobile.cmccwifi.datamodule.ReturnShareModule;
import com.chinamobile.cmccwifi.event.INetCallBack;
import com.chinamobile.cmccwifi.fragment.MsgDialogFragment;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;

/**
 * 上传共享码
 */
public class FavorableExchangeActivity extends BaseActivity implements INetCallBack {

	/**
	 * The what-codes handled by `mHandler`: a parsed response is ready, or the request gave no
	 * usable response.
	 */
	private static final int MSG_EXCHANGE_CALLBACK = 1;
	private static final int MSG_EXCHANGE_FAILED = 2;

	private EditText shareCodeEdit;
	private Button uploadBtn;
	/**
	 * True from submission until `notifyEvent` runs; while it is true, both the dialog key
	 * listener and `onKeyDown` swallow Back.
	 */
	private boolean isUploading = false;

	private ProgressDialogFragment pgsDialog;
	private MsgDialogFragment msgDialog;

	/**
	 * Written in `notifyEvent` just before `MSG_EXCHANGE_CALLBACK` is sent, and read only when the
	 * handler processes that message.
	 */
	private ReturnShareModule returnModle;
	private CMCCManager mCMCCManager;

	/**
	 * Falls back to the application's manager whenever the field is still null, for example before
	 * `onCreate` has run.
	 */
	public CMCCManager getmCMCCManager() {
		if (mCMCCManager == null) {
			mCMCCManager = ((CMCCApplication) getApplication())
					.getCMCCManager();
		}
		return mCMCCManager;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计，页面统计
		Utils.MobclickAgentonResume(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计，页面统计
		Utils.MobclickAgentonPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_discount);
		mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
		setTitleText(getString(R.string.share_discount_title));
		initBackBtn();

		shareCodeEdit = (EditText) findViewById(R.id.et_phone_num);

		TextView whatDiscountTv = (TextView) findViewById(R.id.what_discount_tv);
		whatDiscountTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		whatDiscountTv.getPaint().setAntiAlias(true);
		// Underlines the text so it reads as a link; a tap records the click and opens the help
		// page. `CLEAR_TOP | SINGLE_TOP` reuses an existing instance of that activity instead of
		// stacking a new one.
		whatDiscountTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.setUpLoadWangDaParams(FavorableExchangeActivity.this,
						"favorable_code_what_click",
						getString(R.string.share_what_discount));
				Utils.MobclickAgentonClick(FavorableExchangeActivity.this,
						"favorable_code_what_click", null);
				Intent intent = new Intent(FavorableExchangeActivity.this,
						ScoreAgreementActivity.class);
				intent.putExtra("help_url", "http://wlan.provider.example/help/youhuima-es.html");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		uploadBtn = (Button) findViewById(R.id.btn_upload);
	}

	/**
	 * Takes a `View` so it fits the click-handler signature; the argument is not read.
	 */
	public void uploadShareCode(View v) {

		String shareCode = shareCodeEdit.getText().toString();
		// Empty or whitespace-only input only shows a toast; no flag, dialog or button state
		// changes.
		if (TextUtils.isEmpty(shareCode) || shareCode.trim().length() == 0) {
			ToastUtil.show(FavorableExchangeActivity.this,
					getString(R.string.share_code_is_empty));
			return;
		}
		// Set before the dialog is shown, so its key listener already blocks Back.
		isUploading = true;

		pgsDialog = new ProgressDialogFragment();
		pgsDialog
		.setKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog,
					int keyCode, KeyEvent event) {
				// Consuming Back here keeps the progress dialog on screen until the result
				// arrives.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& isUploading) {
					return true;
				}
				return false;
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("tips", getString(R.string.exchanging));
		pgsDialog.setArguments(bundle);
		pgsDialog.show(getSupportFragmentManager(), ProgressDialogFragment.class.getSimpleName());

		// The trimmed code is what gets sent, so surrounding spaces typed by the user never reach
		// the server.
		shareCode = shareCode.trim();

		System.currentTimeMillis();
		Utils.setUpLoadWangDaParams(this,
				"favorable_code_get_click",
				getString(R.string.share_receive_discount));
		Utils.MobclickAgentonClick(this, "favorable_code_get_click", null);
		// 上传共享码
		getmCMCCManager().upLoadShareCode("wlan.provider.example", this,
				this, shareCode);

		// Disabled and grayed until `notifyEvent` restores the selector background, which blocks
		// duplicate submissions.
		uploadBtn.setEnabled(false);
		uploadBtn.setBackgroundColor(getResources().getColor(
				android.R.color.darker_gray));
	}

	/**
	 * Created in a field initializer of the activity, so messages and posted runnables run on the
	 * thread that built the activity.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_EXCHANGE_CALLBACK:
				dismissDialog();
				// Success requires return code "0" and a non-empty `successInfo`. If the text also
				// contains the localized success string, a message dialog is added with
				// `commitAllowingStateLoss`, so adding after state is saved does not throw.
				// Otherwise the info text, or the header's `errorMessage`, is shown as a toast.
				if ("0".equals(returnModle.root.responseHeader.returnCode)
						&& !TextUtils
						.isEmpty(FavorableExchangeActivity.this.returnModle.root.successInfo)) {
					Utils.writeLog("MSG_EXCHANGE_CALLBACK returnModle.root.successInfo="
							+ returnModle.root.successInfo 
							+ " | returnModle.root.rewardScore="
							+ returnModle.root.rewardScore);
					// 上传成功
					if (returnModle.root.successInfo
							.contains(getString(R.string.exchange_success_str))) {
						msgDialog = new MsgDialogFragment();
						Bundle bundle = new Bundle();
						bundle.putString("msg",
								returnModle.root.successInfo);
						msgDialog.setArguments(bundle);
						getSupportFragmentManager().beginTransaction()
								.add(msgDialog, MsgDialogFragment.class.getSimpleName())
								.commitAllowingStateLoss();
					} else {
						ToastUtil
								.show(FavorableExchangeActivity.this,
										returnModle.root.successInfo);
					}
				} else {
					ToastUtil
							.show(FavorableExchangeActivity.this,
									returnModle.root.responseHeader.errorMessage);
				}
				break;
			case MSG_EXCHANGE_FAILED:
				dismissDialog();
				ToastUtil.show(FavorableExchangeActivity.this,
						getString(R.string.exchange_failed));
				break;
			}
		};
	};

	@Override
	public void notifyEvent(EventType type, Object data, boolean isUploadError) {
		isUploading = false;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				uploadBtn.setBackgroundResource(R.drawable.dialog_confirm_button_selector);
				uploadBtn.setEnabled(true);
			}
		});
		
		switch (type) {
		case EVENT_UP_SHARE_CODE:
			// A null `data` or an object of another type counts as a failed upload.
			if (data == null || !(data instanceof ReturnShareModule)) {
				// 上传失败
				mHandler.sendEmptyMessage(MSG_EXCHANGE_FAILED);
			} else {
				returnModle = (ReturnShareModule) data;
				mHandler.sendEmptyMessage(MSG_EXCHANGE_CALLBACK);
			}

			break;
		}
	}

	public void dismissDialog() {
		if (pgsDialog != null) {
			pgsDialog.dismissAllowingStateLoss();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes pending messages and posted runnables, so none of them touch dialogs or views
		// after destruction.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		ShareRecordHelper.getInstance(this).setCancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is ignored while an upload is in progress, matching the dialog's key listener.
		if (keyCode == KeyEvent.KEYCODE_BACK && isUploading) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
