/*
 * Lets the user switch a time-based and a data-based reminder on or off and pick their limits,
 * keeping everything in the preferences reached through CMCCManager. onResume calls init, which
 * redraws both switch icons and summary texts from those preferences, and formatTips turns a value
 * plus the stored switch state into the displayed text. Limits are chosen in TimeSelectFragment or
 * FlowLimitFragment dialogs. These report the chosen value through onTimeSelected or
 * onFlowSelected, which only hold it in a field. The value is written to preferences only when
 * onTimeSelectedOk or onFlowInputedOk is called.
 */
package com.chinamobile.cmccwifi;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.fragment.FlowLimitFragment;
import com.chinamobile.cmccwifi.fragment.TimeSelectFragment;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.Utils;

public class RemindSettingActivity extends FragmentActivity implements View.OnClickListener, TimeSelectFragment.TimeSelectListener,FlowLimitFragment.FlowInputListener {
	
	private LinearLayout backBtn;
	
	private LinearLayout timeLimitBtn,flowLimitBtn;
	private ImageView timeLimitIcon,flowLimitIcon;
	private TextView remindTime,remindFlow;
	
	private LinearLayout timeLimitRemind,flowLimitRemind;
	
	private TimeSelectFragment timeSelectFragment;
	private FlowLimitFragment flowLimitFragment;
	
	/**
	 * Tags passed to formatTips to choose between the minutes text and the megabytes text.
	 */
	private final int REMIND_TIME=1;
	private final int REMIND_FLOW=2;
	private CMCCManager mCMCCManager;
	/**
	 * Pending values coming from the dialogs; init reloads them from preferences, and only the
	 * matching Ok callback saves them.
	 */
	private int currentSelectedMin;
	private int currentInputMB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_remind_setting);
		
		// Preferences are read through this manager on every refresh and toggle; the cast requires
		// the application object to be a CMCCApplication.
		mCMCCManager=((CMCCApplication)this.getApplication()).getCMCCManager();
		
		backBtn=(LinearLayout)this.findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		
		timeLimitRemind=(LinearLayout)this.findViewById(R.id.remind_setting_time_limit);
		flowLimitRemind=(LinearLayout)this.findViewById(R.id.remind_setting_flow_limit);
		
		timeLimitRemind.setOnClickListener(this);
		flowLimitRemind.setOnClickListener(this);
		
		timeLimitBtn=(LinearLayout)this.findViewById(R.id.time_limit_btn);
		flowLimitBtn=(LinearLayout)this.findViewById(R.id.flow_limit_btn);
		timeLimitBtn.setOnClickListener(this);
		flowLimitBtn.setOnClickListener(this);
		
		
		timeLimitIcon=(ImageView)this.findViewById(R.id.time_limit_btn_on_off);
		flowLimitIcon=(ImageView)this.findViewById(R.id.flow_limit_btn_on_off);
		
		remindTime=(TextView)this.findViewById(R.id.remind_time_val);
		remindFlow=(TextView)this.findViewById(R.id.remind_flow_val);
		
		
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Running init here rather than in onCreate redraws the switches and texts from the stored
		// preferences each time the screen returns to the front.
		init();
	}

	public  void init(){
		
		
		if(mCMCCManager.getMperferce().is_remind_time_limit_on){
			timeLimitIcon.setImageResource(R.drawable.btn_onoff_on);
		}else{
			timeLimitIcon.setImageResource(R.drawable.btn_onoff_off);
		}
		
		if(mCMCCManager.getMperferce().is_remind_flow_limit_on){
			flowLimitIcon.setImageResource(R.drawable.btn_onoff_on);
		}else{
			flowLimitIcon.setImageResource(R.drawable.btn_onoff_off);
		}
		
		int  timeVal=mCMCCManager.getMperferce().remind_time_limit_min;
		int  flowVal=mCMCCManager.getMperferce().remind_flow_limit_mb;
		// Resetting the pending values here drops a value reported by a dialog but never
		// confirmed.
		currentInputMB=flowVal;
		currentSelectedMin=timeVal;
		remindTime.setText(formatTips(timeVal,REMIND_TIME));
		
		remindFlow.setText(formatTips(flowVal,REMIND_FLOW));	
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
				finish();
			break;
		case R.id.remind_setting_time_limit:
			timeSelectFragment=new TimeSelectFragment();
			showDialog(timeSelectFragment);
			break;
			
		case R.id.time_limit_btn:
			
			// The flag is read before toggling, so the event key below is chosen from the state
			// the switch had when it was tapped, not the new state.
			boolean timeFlag=mCMCCManager.getMperferce().is_remind_time_limit_on;
			
			if(timeFlag){
				onRemindTimeOff();
			}else{
				onRemindTimeOn();
			}
			
			String fixedTimeOfflineEventKey= timeFlag ? "click_fixed_time_offline_on" : "fixed_time_offline_off";
			mCMCCManager.mobclickAgentOnEvent(this, fixedTimeOfflineEventKey, null);
			
			// The same key goes both to the analytics call above and to EventInfoModule's upload.
			EventInfoModule.uploadEventInfo(this, null, null, new EventInfoModule("-1",fixedTimeOfflineEventKey,""));
			
			
			break;
			
		case R.id.remind_setting_flow_limit:
			flowLimitFragment=new FlowLimitFragment();
			showDialog(flowLimitFragment);
			break;
			
		case R.id.flow_limit_btn:
			boolean limitFlag=mCMCCManager.getMperferce().is_remind_flow_limit_on;
			
			if(limitFlag){
				onRemindFlowOff();
			}else{
				onRemindFlowOn();
			}
			
			String fixedDataOfflineEventKey= limitFlag ? "fixed_data_flow_offline_on" : "fixed_data_flow_offline_off";
			mCMCCManager.mobclickAgentOnEvent(this, fixedDataOfflineEventKey, null);
			
			EventInfoModule.uploadEventInfo(this, null, null, new EventInfoModule("-1",fixedDataOfflineEventKey,""));
			
			
			break;
		}
	}
	
	
	/**
	 * A fresh fragment instance is passed in each time, and it is tagged with its class's simple
	 * name in the support FragmentManager.
	 */
	public void showDialog(DialogFragment dialogFragment){
		FragmentManager fm=getSupportFragmentManager();
		dialogFragment.show(fm, dialogFragment.getClass().getSimpleName());
	}

	@Override
	public void onTimeSelected(int min) {
		
		// Only remembers the choice; nothing is saved or redrawn until onTimeSelectedOk.
		currentSelectedMin=min;
		
		
	}
	
	
	@Override
	public void onTimeSelectedOk(){
		
		if(timeSelectFragment!=null){
			timeSelectFragment.dismiss();
			timeSelectFragment=null;
		}
		
		// A selection of zero or less leaves the stored limit and switch untouched, and formatTips
		// then returns the off text.
		if(currentSelectedMin>0){
			Utils.setIntFieldVal(this, "remind_time_limit_min", currentSelectedMin);
			Utils.setBoolFieldVal(this, "is_remind_time_limit_on", true);
			
			this.timeLimitIcon.setImageResource(R.drawable.btn_onoff_on);
		}
		
		remindTime.setText(formatTips(currentSelectedMin,REMIND_TIME));	
		
	}
	
	
	
	@Override
	public void onFlowInputedOk() {
		
		if(flowLimitFragment!=null){
			flowLimitFragment.dismiss();
			flowLimitFragment=null;
		}
		
		if(currentInputMB>0){
			Utils.setIntFieldVal(this, "remind_flow_limit_mb", currentInputMB);
			Utils.setBoolFieldVal(this, "is_remind_flow_limit_on", true);
			this.flowLimitIcon.setImageResource(R.drawable.btn_onoff_on);
		}
		
		remindFlow.setText(formatTips(currentInputMB,REMIND_FLOW));	
		
	}
	
	@Override
	public void onFlowSelected(int mb) {
		
		currentInputMB=mb;
		
	}


		/**
		 * Returns the off text whenever val is zero or negative, or when the matching switch is
		 * off. Otherwise it replaces the placeholder in the tips string. For example, val 30 with
		 * REMIND_TIME and the time switch on yields remind_time_tips with "$time" replaced by
		 * "30". A remindType other than the two constants returns null.
		 */
		public String formatTips(int val,int remindType){
			
			String tips=null;
			
			if(val<=0){
				tips=this.getResources().getString(R.string.remind_setting_off);
				return tips;
			}
			
			switch(remindType){
			case REMIND_TIME:
				
				if(!mCMCCManager.getMperferce().is_remind_time_limit_on){
					tips=this.getResources().getString(R.string.remind_setting_off);
				}
				else{
					tips=this.getResources().getString(R.string.remind_time_tips).replace( "$time",val+"");
				}
				break;
			case REMIND_FLOW:
				
				if(!mCMCCManager.getMperferce().is_remind_flow_limit_on){
					tips=this.getResources().getString(R.string.remind_setting_off);
				}
				else{
					tips=this.getResources().getString(R.string.remind_flow_tips).replace( "$flow",val+"");
				}
				
				break;
			}
			return tips;
		}
	
		public void onRemindTimeOn(){
			
			int	timeVal=mCMCCManager.getMperferce().remind_time_limit_min;
			this.timeLimitIcon.setImageResource(R.drawable.btn_onoff_on);
			Utils.setBoolFieldVal(this, "is_remind_time_limit_on", true);
			// the time reminder and keep-login are not enabled together
			Utils.setBoolFieldVal(this, "is_keep_login", false);
			
			// With no stored limit, a default of 15 minutes is written and currentSelectedMin is
			// re-read from the preferences; both branches then open the time dialog.
			if(timeVal<=0){
				Utils.setIntFieldVal(this, "remind_time_limit_min", 15);
				
				currentSelectedMin=mCMCCManager.getMperferce().remind_time_limit_min;
				timeSelectFragment=new TimeSelectFragment();
				showDialog(timeSelectFragment);
			}else{
				
				this.remindTime.setText(formatTips(timeVal, REMIND_TIME));
				timeSelectFragment=new TimeSelectFragment();
				showDialog(timeSelectFragment);
			}
		}
		
		public void onRemindTimeOff(){
			
			this.timeLimitIcon.setImageResource(R.drawable.btn_onoff_off);
			Utils.setBoolFieldVal(this, "is_remind_time_limit_on", false);
			// Passing 0 makes formatTips return the off text regardless of the stored limit.
			remindTime.setText(formatTips(0, REMIND_TIME));
			
			// Clears a notification through NotificationHelper with 11; the flow switch passes 12
			// at the same point.
			NotificationHelper.clearNotification(this, 11);
		}
		
		public void onRemindFlowOn(){
			
			int flowVal=mCMCCManager.getMperferce().remind_flow_limit_mb;
			flowLimitIcon.setImageResource(R.drawable.btn_onoff_on);
			Utils.setBoolFieldVal(this, "is_remind_flow_limit_on", true);
			// Enabling the flow reminder also writes keep-login off, as the time reminder does.
			Utils.setBoolFieldVal(this, "is_keep_login", false);
			if(flowVal<=0){
				
				// A default of 50 MB is written when no flow limit is stored, matching the
				// 15-minute default for time.
				Utils.setIntFieldVal(this, "remind_flow_limit_mb", 50);
				
				currentInputMB=mCMCCManager.getMperferce().remind_flow_limit_mb;
				flowLimitFragment=new FlowLimitFragment();
				showDialog(flowLimitFragment);
			}else{
				flowLimitFragment=new FlowLimitFragment();
				showDialog(flowLimitFragment);
				remindFlow.setText(formatTips(flowVal, REMIND_FLOW));
			}
		}
		public void onRemindFlowOff(){
			
			flowLimitIcon.setImageResource(R.drawable.btn_onoff_off);
			Utils.setBoolFieldVal(this, "is_remind_flow_limit_on", false);
			remindFlow.setText(formatTips(0, REMIND_FLOW));
			
			NotificationHelper.clearNotification(this, 12);
		}
		@Override
		public void onTimeSelectCancel() {
			
			// Cancelling only closes the dialog; a value already reported through onTimeSelected
			// stays in the field until init runs again or a new value arrives.
			if(timeSelectFragment!=null){
				timeSelectFragment.dismiss();
				timeSelectFragment=null;
			}
		}
		@Override
		public void onFlowInputCancel() {
			
			if(flowLimitFragment!=null){
				flowLimitFragment.dismiss();
				flowLimitFragment=null;
			}
			
		}
	
	
	
}
