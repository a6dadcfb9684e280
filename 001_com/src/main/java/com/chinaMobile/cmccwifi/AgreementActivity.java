/*
 * Shows the agreement screen: it takes the shared CMCCManager from the application, wires the back
 * view and the agree button, and starts with the agree checkbox ticked.
 */
package com.chinamobile.cmccwifi;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

public class AgreementActivity extends BaseActivity{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.agreement_layout);
		
		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
		
		View back = findViewById(R.id.back);
		back.setOnClickListener(new BackClickListener(this));
		
		 CheckBox agreeCheckBox = (CheckBox) findViewById(R.id.agree_checkbox);
		 agreeCheckBox.setChecked(true);
		 agreeButton = (Button) findViewById(R.id.btn_agree);
		 // The listener is handed the checkbox widget itself, not a snapshot of its checked state
		 // at creation time.
		 agreeButton.setOnClickListener(new AgreeClickListener(this, agreeCheckBox));
	}
	
	private Button agreeButton;
	CMCCManager cmccManager;
	
}
