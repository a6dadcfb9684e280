/*
 * Asks the user in a dialog whether to reconnect, reports the answer to the calling activity as an
 * Intent result, then finishes. Both answers use RESULT_OK. The caller tells them apart by which
 * boolean extra is set: RE_CONNECT_AND_LOGIN for yes, and APPLICATION_EXIT for no or for
 * cancelling the dialog.
 */
package com.chinamobile.cmccwifi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.utils.Utils;

public class ReConnActivity extends BaseActivity {

    /**
     * Result extra keys; each result sets exactly one of them to true.
     */
    public static final String RE_CONNECT_AND_LOGIN = "re_connect_and_login";
    public static final String APPLICATION_EXIT = "application_exit";
	/**
	 * 是否为新版本系统，决定使用哪个对话框布局
	 */
	private boolean isNewVersion;

	private Dialog dialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isNewVersion = Utils.isNewVersionPhone();
		createUI();
	}

	/**
	 * Builds the dialog from one of two layouts chosen by isNewVersion, then wires the two buttons
	 * and cancellation. It shows the dialog and marks the application state as running in the
	 * foreground.
	 */
	private void createUI() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view;
		if (isNewVersion)
			view = inflater.inflate(R.layout.alert_dialog4, null);
		else
			view = inflater.inflate(R.layout.alert_dialog, null);

		TextView titleView = ((TextView) view.findViewById(R.id.alert_title));
		Button button_ok = ((Button) view.findViewById(R.id.button1));
		Button button_exit = ((Button) view.findViewById(R.id.button2));
		TextView text = (TextView) view.findViewById(R.id.tip_text);
		titleView.setText(R.string.tips);
		text.setText(R.string.reconnection);
		button_ok.setText(R.string.yes);
		button_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
                Intent ret = new Intent();
                ret.putExtra(RE_CONNECT_AND_LOGIN, true);
                setResult(RESULT_OK, ret);
				finish();
			}
		});

		button_exit.setText(R.string.no);
		button_ok.setVisibility(View.VISIBLE);
		button_exit.setVisibility(View.VISIBLE);
		button_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
                Intent ret = new Intent();
                ret.putExtra(APPLICATION_EXIT, true);
                setResult(RESULT_OK, ret);
				finish();
			}
		});

		this.dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(view);
		dialog.show();
		// Cancelling the dialog, e.g. with the back key, is treated the same as pressing no.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
                Intent ret = new Intent();
                ret.putExtra(APPLICATION_EXIT, true);
                setResult(RESULT_OK, ret);
				finish();
			}
		});
		((CMCCApplication) getApplication()).getCMCCManager().getCmccState().
				setRunState(ConstantDefine.RUN_IN_FOREGROUND);
	}
}
