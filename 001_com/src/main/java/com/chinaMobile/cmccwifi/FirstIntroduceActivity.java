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

/**
 * Three-page first-run introduction: two image pages, then a last page where the user agreement
 * checkbox gates the experience button.
 */
public class FirstIntroduceActivity extends BaseActivity {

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
	
	public static void openWelcome(FirstIntroduceActivity activity) {
		activity.openWelcomeActivity();
	}
	
	/**
	 * Starts WelcomeActivity with the clear-top, single-top and new-task flags, then finishes this
	 * screen so it is not left behind it.
	 */
	private void openWelcomeActivity() {
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("experience", "agree");
		intent.putExtra("welcome_versioncode", 701216);
		Intent tempIntent = getIntent();
		// The permission extras are forwarded only when the launching intent set isAgreeTemp to
		// true; otherwise WelcomeActivity receives neither of them.
		if (tempIntent != null) {
			boolean isAgreeTemp = tempIntent.getBooleanExtra("isAgreeTemp", false);
			if (isAgreeTemp) {
				LogUtil2.logError("FirstIntroduceActivity", "同意协议");
				intent.putExtra("is_agree_with_permissions", tempIntent.getBooleanExtra("is_agree_with_permissions", false));
				intent.putExtra("isAgreeTemp", tempIntent.getBooleanExtra("isAgreeTemp", false));
			}
		}
		FirstIntroduceActivity.this.startActivity(intent);
		FirstIntroduceActivity.this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout introduce01Layout = new LinearLayout(this);
		introduce01Layout.setBackgroundResource(R.drawable.first_intro01);
		LinearLayout introduce02Layout = new LinearLayout(this);
		introduce02Layout.setBackgroundResource(R.drawable.first_intro02);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View firstIntroduce = inflater.inflate(R.layout.first_introduce, null);
		
		
		TextView tx = (TextView) firstIntroduce.findViewById(R.id.user_agreement);
		CheckBox chk = (CheckBox) firstIntroduce.findViewById(R.id.checkbox_user_agreement);
		tx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   //下划线 
		tx.getPaint().setAntiAlias(true);//抗锯齿
		   
		Button bt = (Button) firstIntroduce.findViewById(R.id.experience);
		
		// The button starts disabled unless the checkbox is already checked; the checked-change
		// listener is given the button so it can change that later.
		if (!chk.isChecked()) {
			bt.setEnabled(false);
			bt.setBackgroundResource(R.drawable.btn_login_disable);
		}
		
		tx.setOnClickListener(new UserAgreementClickListener(this));
		chk.setOnCheckedChangeListener(new AgreementCheckedChangeListener(this, bt));
		bt.setOnClickListener(new ExperienceClickListener(this));
		
		// Pages appear in addView order, so the agreement page comes last.
		ScrollLayout firstSrollLayout = new ScrollLayout(this, null);
		firstSrollLayout.addView(introduce01Layout);
		firstSrollLayout.addView(introduce02Layout);
		firstSrollLayout.addView(firstIntroduce);
		
		setContentView(firstSrollLayout);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}


}
