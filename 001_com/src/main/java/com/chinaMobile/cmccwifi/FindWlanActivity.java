/*
 * Shows the WiFi hotspot settings: the hotspot reminder mode, the preferred network, the reconnect
 * reminder and auto-closing WiFi. initState reads each stored value into its control, then
 * bindListeners attaches handlers that write every change straight back through AppUtils. Each
 * option has a row layout and a check control, and both can change it: tapping the row flips the
 * control and saves, and the control's own listener also saves. The four priority radios are not
 * grouped by the layout. They are kept exclusive by hand, both by PriorClickListener on the rows
 * and by PriorCheckListener on the radios, and the chosen network is stored under
 * "prior_conn_wlan".
 */
package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.chinamobile.cmccwifi.utils.AppUtils;

/**
 * @ClassName: FindWlanActivity
 * @Description: 配置热点列表
 */
public class FindWlanActivity extends Activity {

	/** WiFi热点提醒方式 */
	private LinearLayout displayIconRemindLayout;

	/**
	 * Checked maps to "1" and unchecked to "2" in "pref_hot_remind_mode".
	 */
	CheckBox displayIconRemindCheckBox;

	/** 优先连接WiFi热点 */
	private View noPriorLayout;

	private RadioButton noPriorRadio;

	private View cmccAutoLayout;

	private RadioButton cmccAutoRadio;

	private View cmccLayout;

	private RadioButton cmccRadio;

	private View cmccEduLayout;

	private RadioButton cmccEduRadio;

	/** 重连提醒 */
	private LinearLayout remindReconnectLayout;

	CheckBox remindReconnectCheckBox;

	/** 开启自动关闭WIFI */
	private LinearLayout autoCloseWlanLayout;

	CheckBox autoCloseWlanCheckBox;

	private LinearLayout titleBackLayout;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.find_wlan);
		displayIconRemindLayout = (LinearLayout) findViewById(R.id.display_icon_remind_me_linear);
		displayIconRemindCheckBox = (CheckBox) findViewById(R.id.checkbox_display_icon_remind_me);
		noPriorLayout = findViewById(R.id.no_prior_linear);
		cmccAutoLayout = findViewById(R.id.prior_cmccauto_linear);
		cmccLayout = findViewById(R.id.prior_cmcc_linear);
		cmccEduLayout = findViewById(R.id.prior_cmccedu_linear);
		noPriorRadio = (RadioButton) findViewById(R.id.radio_no_prior);
		cmccAutoRadio = (RadioButton) findViewById(R.id.radio_prior_cmccauto);
		cmccRadio = (RadioButton) findViewById(R.id.radio_prior_cmcc);
		cmccEduRadio = (RadioButton) findViewById(R.id.radio_prior_cmccedu);
		remindReconnectLayout = (LinearLayout) findViewById(R.id.remind_reconnect_linear);
		remindReconnectCheckBox = (CheckBox) findViewById(R.id.checkbox_remind_reconnect);
		autoCloseWlanLayout = (LinearLayout) findViewById(R.id.auto_close_wlan_linear);
		autoCloseWlanCheckBox = (CheckBox) findViewById(R.id.checkbox_auto_close_wlan);
		titleBackLayout = (LinearLayout) findViewById(R.id.title_back);
		// initState must run before bindListeners, so the setChecked calls that load saved values
		// do not reach the saving listeners and rewrite the same preferences.
		initState();
		bindListeners();
	}

	/**
	 * 初始化配置开关的状态
	 */
	private void initState() {
		// Only "2" unchecks the box; a missing value (default "1") or any other value leaves it
		// checked.
		String hotRemindMode = AppUtils.getPrefString(this, "pref_hot_remind_mode", "1");
		if (hotRemindMode.equals("2")) {
			displayIconRemindCheckBox.setChecked(false);
		} else {
			displayIconRemindCheckBox.setChecked(true);
		}

		// This value comes from the setting store, not the pref store used for the other options.
		// With nothing saved the default "CMCC" selects the CMCC radio, while any unrecognised
		// value, including the "not_have" written for no priority, selects the no-priority radio.
		String priorConnWlan = AppUtils.getSettingString(this, "prior_conn_wlan", "CMCC");
		if ("CMCC-AUTO".equals(priorConnWlan)) {
			noPriorRadio.setChecked(false);
			cmccAutoRadio.setChecked(true);
			cmccRadio.setChecked(false);
			cmccEduRadio.setChecked(false);
		} else if ("CMCC".equals(priorConnWlan)) {
			noPriorRadio.setChecked(false);
			cmccAutoRadio.setChecked(false);
			cmccRadio.setChecked(true);
			cmccEduRadio.setChecked(false);
		} else if ("CMCC-EDU".equals(priorConnWlan)) {
			noPriorRadio.setChecked(false);
			cmccAutoRadio.setChecked(false);
			cmccRadio.setChecked(false);
			cmccEduRadio.setChecked(true);
		} else {
			noPriorRadio.setChecked(true);
			cmccAutoRadio.setChecked(false);
			cmccRadio.setChecked(false);
			cmccEduRadio.setChecked(false);
		}
		// Defaults to off when nothing has been saved.
		boolean conReportFlag = AppUtils.getPrefBoolean(this, "pref_remind_reconnect", false);
		remindReconnectCheckBox.setChecked(conReportFlag);

		boolean autoCloseWlanFlag = AppUtils.getPrefBoolean(this, "pref_auto_close_wlan", false);
		autoCloseWlanCheckBox.setChecked(autoCloseWlanFlag);
	}

	/**
	 * Handles a tap on a priority row: it sets all four radios explicitly and saves the row's
	 * network. A radio that turns on here also fires its PriorCheckListener, which saves the same
	 * value again.
	 */
	class PriorClickListener implements View.OnClickListener {

		private String connType;

		PriorClickListener(String connType) {
			this.connType = connType;
		}

		@Override
		public void onClick(View view) {
			if ("CMCC-AUTO".equals(connType)) {
				noPriorRadio.setChecked(false);
				cmccAutoRadio.setChecked(true);
				cmccRadio.setChecked(false);
				cmccEduRadio.setChecked(false);
			} else if ("CMCC".equals(connType)) {
				noPriorRadio.setChecked(false);
				cmccAutoRadio.setChecked(false);
				cmccRadio.setChecked(true);
				cmccEduRadio.setChecked(false);
			} else if ("CMCC-EDU".equals(connType)) {
				noPriorRadio.setChecked(false);
				cmccAutoRadio.setChecked(false);
				cmccRadio.setChecked(false);
				cmccEduRadio.setChecked(true);
			} else {
				noPriorRadio.setChecked(true);
				cmccAutoRadio.setChecked(false);
				cmccRadio.setChecked(false);
				cmccEduRadio.setChecked(false);
			}
			// A null type would be stored as "not_have"; the rows bound in bindListeners pass that
			// text directly, so both paths store the same value for no priority.
			AppUtils.putSettingString(FindWlanActivity.this, "prior_conn_wlan", connType != null ? connType : "not_have");
		}
	}

	/**
	 * 绑定监听事件
	 */
	private void bindListeners() {
		displayIconRemindCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// For example, checking the box stores "1" and unchecking it stores "2",
						// matching how initState reads the value back.
						int remindmode = (isChecked ? 1 : 2);
						AppUtils.putPrefString(FindWlanActivity.this, "pref_hot_remind_mode",
								String.valueOf(remindmode));
					}
				});
		displayIconRemindLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A row tap flips the box. For example, if it was unchecked, isChecked is false,
				// the box becomes checked and mode 1 is saved. setChecked also fires the checkbox
				// listener, so the value is written twice with the same result.
				boolean isChecked = displayIconRemindCheckBox.isChecked();
				displayIconRemindCheckBox.setChecked(!isChecked);
				int remindmode = (!isChecked ? 1 : 2);
				AppUtils.putPrefString(FindWlanActivity.this, "pref_hot_remind_mode",
						String.valueOf(remindmode));
			}
		});
		// The no-priority row passes "not_have", while its radio below passes null; both end up
		// stored as "not_have".
		noPriorLayout.setOnClickListener(new PriorClickListener("not_have"));
		cmccAutoLayout.setOnClickListener(new PriorClickListener("CMCC-AUTO"));
		cmccLayout.setOnClickListener(new PriorClickListener("CMCC"));
		cmccEduLayout.setOnClickListener(new PriorClickListener("CMCC-EDU"));

		noPriorRadio.setOnCheckedChangeListener(new PriorCheckListener(null));
		cmccAutoRadio.setOnCheckedChangeListener(new PriorCheckListener("CMCC-AUTO"));
		cmccRadio.setOnCheckedChangeListener(new PriorCheckListener("CMCC"));
		cmccEduRadio.setOnCheckedChangeListener(new PriorCheckListener("CMCC-EDU"));

		remindReconnectCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						AppUtils.putPrefBoolean(FindWlanActivity.this, "pref_remind_reconnect", isChecked);
					}
				});
		// Works like the reminder row above: flip the box, then save the new state, which the
		// box's listener has also saved.
		remindReconnectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = remindReconnectCheckBox.isChecked();
				remindReconnectCheckBox.setChecked(!isChecked);
				AppUtils.putPrefBoolean(FindWlanActivity.this, "pref_remind_reconnect", !isChecked);
			}
		});

		autoCloseWlanCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppUtils.putPrefBoolean(FindWlanActivity.this, "pref_auto_close_wlan", isChecked);
			}
		});
		// Same flip-then-save pattern as the reconnect row, for "pref_auto_close_wlan".
		autoCloseWlanLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = autoCloseWlanCheckBox.isChecked();
				autoCloseWlanCheckBox.setChecked(!isChecked);
				AppUtils.putPrefBoolean(FindWlanActivity.this, "pref_auto_close_wlan", !isChecked);
			}
		});
		
		titleBackLayout.setOnClickListener(new View.OnClickListener() { // 返回

					@Override
					public void onClick(View v) {
						// Every change has already been saved as it was made, so closing needs no
						// extra save.
						finish();
					}
				});
	}

	/**
	 * Reacts only when its own radio becomes checked: it clears the other three radios and saves
	 * its network. A null type marks the no-priority radio and falls to the final branch.
	 */
	class PriorCheckListener implements CompoundButton.OnCheckedChangeListener {

		private String connType;

		PriorCheckListener(String connType) {
			this.connType = connType;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Clearing the other radios re-enters this listener for each with isChecked false, which is
			// ignored.
			if (isChecked) {
				if ("CMCC-AUTO".equals(connType)) {
					noPriorRadio.setChecked(false);
					cmccRadio.setChecked(false);
					cmccEduRadio.setChecked(false);
				} else if ("CMCC".equals(connType)) {
					noPriorRadio.setChecked(false);
					cmccAutoRadio.setChecked(false);
					cmccEduRadio.setChecked(false);
				} else if ("CMCC-EDU".equals(connType)) {
					noPriorRadio.setChecked(false);
					cmccAutoRadio.setChecked(false);
					cmccRadio.setChecked(false);
				} else {
					cmccAutoRadio.setChecked(false);
					cmccRadio.setChecked(false);
					cmccEduRadio.setChecked(false);
				}
				// Stores "not_have" for the no-priority radio, the same value its row listener
				// writes.
				AppUtils.putSettingString(FindWlanActivity.this, "prior_conn_wlan", connType != null ? connType : "not_have");
			}
		}
	}
}
