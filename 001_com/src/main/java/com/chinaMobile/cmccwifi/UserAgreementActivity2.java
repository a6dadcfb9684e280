/*
 * Shows an agreement screen with refuse and consent buttons, each handled by a listener holding
 * this activity; the consent listener is also given the "not notify" checkbox so it can read that
 * choice.
 */
package com.chinamobile.cmccwifi;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

public class UserAgreementActivity2 extends BaseActivity {

	private CMCCManager cmccManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, as the framework requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.usera_agreement);
		cmccManager = ((CMCCApplication)(this.getApplication())).getCMCCManager();
		
		final Button refuseBtn = (Button)findViewById(R.id.refuse);
		final Button consentBtn = (Button)findViewById(R.id.consent);
		
		final CheckBox notNotifyCheckBox = (CheckBox)findViewById(R.id.check_not_notify);
		
		// Pre-checked, so unless the user clears it, the consent listener sees it checked.
		notNotifyCheckBox.setChecked(true);
		
		refuseBtn.setOnClickListener(new RefuseClickListener(this));
		consentBtn.setOnClickListener(new ConsentClickListener(this,notNotifyCheckBox));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
