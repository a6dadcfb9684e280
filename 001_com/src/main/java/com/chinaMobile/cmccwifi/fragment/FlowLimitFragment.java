/*
 * Lets the user choose a traffic reminder threshold of 50, 100, 200 or 300 MB, or cancel. Its host
 * must be a RemindSettingActivity, because onActivityCreated casts the activity to that type.
 * onResume checks the button that matches the stored remind_flow_limit_mb. A click passes the
 * chosen value to the activity with setPendingFlowMb and then calls onFlowSelected, and the
 * activity handles the rest. onStop asks the activity to refresh its switch.
 */
package com.chinamobile.cmccwifi.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.RemindSettingActivity;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CommonHelper;

public class FlowLimitFragment extends DialogFragment implements OnClickListener {
	private RadioButton flowBtn1, flowBtn2, flowBtn3, flowBtn4;
	private CMCCManager manager;
	private RemindSettingActivity settingActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ((CMCCApplication) getActivity().getApplication())
				.getCmccManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A transparent window background lets the inflated layout supply the dialog's whole
		// visible shape.
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getDialog().setCanceledOnTouchOutside(true);
		View root = inflater.inflate(R.layout.fragment_flow_limit, null);
		flowBtn1 = (RadioButton) root.findViewById(R.id.remind_flow_btn_1);
		flowBtn1.setOnClickListener(this);
		flowBtn2 = (RadioButton) root.findViewById(R.id.remind_flow_btn_2);
		flowBtn2.setOnClickListener(this);
		flowBtn3 = (RadioButton) root.findViewById(R.id.remind_flow_btn_3);
		flowBtn3.setOnClickListener(this);
		flowBtn4 = (RadioButton) root.findViewById(R.id.remind_flow_btn_4);
		flowBtn4.setOnClickListener(this);

		((Button) root.findViewById(R.id.button_cancel)).setOnClickListener(this);

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// settingActivity is set in onActivityCreated, which runs before onResume, so it is
		// non-null here and in onPause.
		MobileAgent.onResume(settingActivity);
		syncSelection();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobileAgent.onPause(settingActivity);
	}

	/**
	 * Clears all four buttons first, so at most one ends up checked. A stored 0, or any value
	 * outside 50/100/200/300 such as 150, leaves none checked.
	 */
	public void syncSelection() {
		flowBtn1.setChecked(false);
		flowBtn2.setChecked(false);
		flowBtn3.setChecked(false);
		flowBtn4.setChecked(false);

		int flowRemindMb = manager.getMperferce().remind_flow_limit_mb;

		switch (flowRemindMb) {
		case 0:
			break;
		case 50:
			flowBtn1.setChecked(true);
			break;
		case 100:
			flowBtn2.setChecked(true);
			break;
		case 200:
			flowBtn3.setChecked(true);
			break;
		case 300:
			flowBtn4.setChecked(true);
			break;
		default:
			break;

		}

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		settingActivity = (RemindSettingActivity) getActivity();
	}

	/**
	 * Each option records an analytics event and then sets the pending value before calling
	 * onFlowSelected, so the activity reads the new value, not the previous one. Cancel leaves
	 * dismissal to the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remind_flow_btn_1:
			CommonHelper.getInstance().recordEvent(getActivity(), "click_50MB_offline", "", null);
			settingActivity.setPendingFlowMb(50);
			settingActivity.onFlowSelected();
			break;
		case R.id.remind_flow_btn_2:
			CommonHelper.getInstance().recordEvent(getActivity(), "click_100MB_offline", "", null);
			settingActivity.setPendingFlowMb(100);
			settingActivity.onFlowSelected();
			break;
		case R.id.remind_flow_btn_3:
			CommonHelper.getInstance().recordEvent(getActivity(), "click_200MB_offline", "", null);
			settingActivity.setPendingFlowMb(200);
			settingActivity.onFlowSelected();
			break;
		case R.id.remind_flow_btn_4:
			CommonHelper.getInstance().recordEvent(getActivity(), "click_300MB_offline", "", null);
			settingActivity.setPendingFlowMb(300);
			settingActivity.onFlowSelected();
			break;
		case R.id.button_cancel:
			settingActivity.dismissFlowFragment();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Runs however the dialog closed, whether by selection, cancel or touch outside, so the
		// activity's switch can match the stored setting.
		settingActivity.refreshSwitchState();
	}

}
