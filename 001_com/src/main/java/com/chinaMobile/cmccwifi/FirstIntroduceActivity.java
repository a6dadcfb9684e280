/*
 * Shows a first-run introduction as three horizontally scrolled pages: two full-screen image pages
 * followed by an agreement page. On that page the experience button starts disabled while the
 * agreement checkbox is unchecked. Clicks and check changes are passed to separate listener
 * objects that hold this activity. Leaving for the welcome screen builds an intent that carries
 * agreement extras onward only when the launching intent flagged a temporary agreement, and then
 * finishes this activity.
 */
package com.chinamobile.cmccwifi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.activity.WelcomeActivity;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.view.ScrollLayout;

public class FirstIntroduceActivity extends BaseActivity {

	/**
	 * Used by the Back key; any exception from finish is logged instead of being thrown to the
	 * caller.
	 */
	private void exit()
    {
        try
        {
        	finish();
        } 
        catch (Exception e)
        {
            CmccWifiUtils.logMessage("FirstIntroduceActivity exit:" + e.getMessage());
        }
    }
	
	/**
	 * Static entry point so code outside this class that holds the activity can trigger the
	 * private launch below.
	 */
	public static void openWelcome(FirstIntroduceActivity activity) {
		activity.openWelcomeActivity();
	}
	
	private void openWelcomeActivity() {
		Intent intent = new Intent(this, WelcomeActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a WelcomeActivity already in the task, clearing what
		// sits above it, instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("experience", "agree");
		intent.putExtra("welcome_versioncode", 701216);
		Intent startIntent = getIntent();
		if (startIntent != null) {
			// Agreement extras are copied only when isAgreeTemp is true; with no start intent or a
			// false flag, welcome receives only the experience and version extras.
			boolean isAgreeTemp = startIntent.getBooleanExtra("isAgreeTemp", false);
			if (isAgreeTemp) {
				LogUtil2.logError("FirstIntroduceActivity", "同意协议");
				intent.putExtra("is_agree_with_permissions", startIntent.getBooleanExtra("is_agree_with_permissions", false));
				// Inside this branch the re-read flag is always true.
				intent.putExtra("isAgreeTemp", startIntent.getBooleanExtra("isAgreeTemp", false));
			}
		}
		FirstIntroduceActivity.this.startActivity(intent);
		// Finishing right after the launch keeps this intro out of the back stack.
		FirstIntroduceActivity.this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, which the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout introduce01Layout = new LinearLayout(this);
		introduce01Layout.setBackgroundResource(R.drawable.first_intro01);
		LinearLayout introduce02Layout = new LinearLayout(this);
		introduce02Layout.setBackgroundResource(R.drawable.first_intro02);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View firstIntroduce = inflater.inflate(R.layout.first_introduce, null);
		
		
		TextView agreementText = (TextView) firstIntroduce.findViewById(R.id.user_agreement);
		CheckBox agreementCheckBox = (CheckBox) firstIntroduce.findViewById(R.id.checkbox_user_agreement);
		agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   //下划线 
		agreementText.getPaint().setAntiAlias(true);//抗锯齿
		   
		Button experienceButton = (Button) firstIntroduce.findViewById(R.id.experience);
		
		// Sets only the starting state; the checkbox listener, which is given the button, handles
		// changes after this.
		if (!agreementCheckBox.isChecked()) {
			experienceButton.setEnabled(false);
			experienceButton.setBackgroundResource(R.drawable.btn_login_disable);
		}
		
		agreementText.setOnClickListener(new UserAgreementClickListener(this));
		agreementCheckBox.setOnCheckedChangeListener(new AgreementCheckedChangeListener(this, experienceButton));
		experienceButton.setOnClickListener(new ExperienceClickListener(this));
		
		// Pages scroll in the order they are added, so the agreement page is always last.
		ScrollLayout firstSrollLayout = new ScrollLayout(this, null);
		firstSrollLayout.addView(introduce01Layout);
		firstSrollLayout.addView(introduce02Layout);
		firstSrollLayout.addView(firstIntroduce);
		
		setContentView(firstSrollLayout);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity yet still passes the event to the superclass, so default
		// handling runs too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}


}
