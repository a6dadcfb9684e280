/*
 * Shows a dialog for picking a reminder time limit of 15, 30 or 60 minutes. onCreate takes the
 * manager from the application, and onCreateView wires the three radio buttons and a cancel button
 * to onClick and keeps the host activity. On each resume, the button matching the stored limit is
 * checked. A click records an analytics event, hands the minutes to the host and calls its
 * onTimeSelected, and onStop asks the host to refresh its switch state.
 */
package com.chinamobile.cmccwifi.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.RemindSettingActivity;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CommonHelper;

public class TimeSelectFragment extends DialogFragment implements View.OnClickListener {

	private RadioButton remind15Button;
	
	private RadioButton remind30Button;
	
	private RadioButton remind60Button;
	
	private RemindSettingActivity remindActivity;
	
	private CMCCManager cmccManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CMCCApplication application = (CMCCApplication) getActivity().getApplication();
		cmccManager = application.getCmccManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Dialog dialog = getDialog();
		// A transparent window background leaves only the inflated layout visible, and touching
		// outside it cancels the dialog.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCanceledOnTouchOutside(true);
		
		View view = inflater.inflate(R.layout.fragment_time_select, null);
		remind15Button = (RadioButton) view.findViewById(R.id.remind_time_15_btn);
		remind30Button = (RadioButton) view.findViewById(R.id.remind_time_30_btn);
		remind60Button = (RadioButton) view.findViewById(R.id.remind_time_60_btn);
		((Button)view.findViewById(R.id.button_cancel)).setOnClickListener(TimeSelectFragment.this);
		
		remind15Button.setOnClickListener(this);
		remind30Button.setOnClickListener(this);
		remind60Button.setOnClickListener(this);
		
		// The cast throws ClassCastException unless the host is a RemindSettingActivity, and the
		// lifecycle and click handlers all call into this field.
		remindActivity = (RemindSettingActivity) getActivity();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobileAgent.onResume(remindActivity);
		refreshSelection();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobileAgent.onPause(remindActivity);
	}

	/**
	 * 刷新选中状态
	 */
	public void refreshSelection() {
		
		// All three are cleared first, so a stored limit other than 15, 30 or 60 (for example 45)
		// matches no case and leaves none checked.
		remind15Button.setChecked(false);
		remind30Button.setChecked(false);
		remind60Button.setChecked(false);
		
		int timeLimit = cmccManager.getMperferce().remind_time_limit_min;
		switch (timeLimit) {
		case 15:
			remind15Button.setChecked(true);
			break;
		case 30:
			remind30Button.setChecked(true);
			break;
		case 60:
			remind60Button.setChecked(true);
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Cancel closes the dialog through the host's dismissTimeFragment rather than by
		// dismissing the fragment directly.
		switch (v.getId()) {
		case R.id.button_cancel:
			remindActivity.dismissTimeFragment();
			break;
		case R.id.remind_time_15_btn:
		  CommonHelper.getInstance().recordEvent(getActivity(), "click_15Min_offline", "", null);
			remindActivity.setPendingTimeMin(15);
			remindActivity.onTimeSelected();
			break;
		case R.id.remind_time_30_btn:
		  CommonHelper.getInstance().recordEvent(getActivity(), "click_30Min_offline", "", null);
			// 先选中15再选中30
			remindActivity.setPendingTimeMin(15);
			remindActivity.setPendingTimeMin(30);
			remindActivity.onTimeSelected();
			break;
		case R.id.remind_time_60_btn:
		  CommonHelper.getInstance().recordEvent(getActivity(), "click_60Min_offline", "", null);
			remindActivity.setPendingTimeMin(60);
			remindActivity.onTimeSelected();
			break;
		}
		
	}
	@Override
	public void onStop() {
		super.onStop();
		// Runs whenever the fragment stops, so the host refreshes its switch state after a cancel,
		// an outside touch or a selection.
		remindActivity.refreshSwitchState();
	}
}
