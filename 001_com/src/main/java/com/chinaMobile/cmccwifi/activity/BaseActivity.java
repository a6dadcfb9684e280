/*
 * Common base for the app's FragmentActivity screens. It applies a fixed theme, registers each
 * instance with CMCCApplication, reports resume and pause to two analytics calls, and offers
 * helpers for the title text and the back button. It is also the SMS dialog callback: success
 * restarts login, shows the dialog, or dismisses it, depending on cache and on whether a dialog
 * was passed. assignViews and initData do nothing here and exist for subclasses to override.
 */
package com.chinamobile.cmccwifi.activity;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.fragment.SmsDialogFragment;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;

@SuppressLint({"NewApi", "Registered"})
public class BaseActivity extends FragmentActivity implements SmsDialogFragment.ResultCallback {

	// Does nothing when the current layout has no text_topbar view.
	protected void setTitleText(String text)
	{
		TextView view = (TextView)findViewById(R.id.text_topbar);
		if(view != null)
			view.setText(text);
	}
	
	// Unlike setTitleText, there is no null check, so the layout must contain title_back.
	protected void initBackBtn()
	{
		LinearLayout hdBack = (LinearLayout)findViewById(R.id.title_back);
		hdBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	protected void assignViews()
	{
		
	}
	
	protected void initData()
	{
	
	}
	
	public int getTextColorLight() {
		TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.textColorLight});
		// Falls back to R.color.green when the theme lacks textColorLight; the one-argument
		// getColor is available on every supported API.
		return typedArray.getColor(0, getResources().getColor(R.color.green));
	}

    // Three paths. With cache false and no dialog, it clears the stored token, marks the user
    // logged out, and requests login again with this activity as callback. With cache false and a
    // dialog, it shows the dialog unless it is already visible. With cache true, it dismisses any
    // dialog given.
    @Override
	public void success(String token, boolean cache, SmsDialogFragment dialogFragment) {
		if (!cache) {
			if (dialogFragment == null) {
				CmccWifiUtils.saveObjectValue(this, "umc_token", "");
				com.chinamobile.cmccwifi.business.UmcAuthHelper.getInstance().setLoggedIn(false);
				com.chinamobile.cmccwifi.business.UmcAuthHelper.getInstance().requestLogin(this,
						((CMCCApplication) getApplication()).getCmccManager(),
						this);

			} else {
				if (dialogFragment.isVisible()) {
					return;
				}
				dialogFragment.show(getSupportFragmentManager(), "sms");

			}

		} else {
			if (dialogFragment != null) {
				dialogFragment.dismiss();
			}

		}
		
	}
	
	@Override
	public void failure(String code, String message, boolean isCancel) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before any setContentView, which the subclasses shown here call after
		// super.onCreate, so their layouts use it.
		setTheme(R.style.thme_blue);
		CMCCApplication app = (CMCCApplication)getApplication();
		app.addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
		CmccWifiUtils.reportPageResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileAgent.onPause(this);
		CmccWifiUtils.reportPagePause(this);
	}
}
