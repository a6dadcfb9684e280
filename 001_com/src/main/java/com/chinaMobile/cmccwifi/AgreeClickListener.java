package com.chinamobile.cmccwifi;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

/**
 * Agree button of AgreementActivity: with the box checked the agreement is saved
 * (is_agree_with_permissions) and the screen closes; unchecked, the user is told to agree first.
 */
public class AgreeClickListener implements View.OnClickListener {

	private final AgreementActivity activity;
	private final CheckBox agreeCheckBox;

	public AgreeClickListener(AgreementActivity activity, CheckBox agreeCheckBox) {
		this.activity = activity;
		this.agreeCheckBox = agreeCheckBox;
	}

	@Override
	public void onClick(View v) {
		// Unchecked: a toast only; nothing is saved and the screen stays open.
		if (!agreeCheckBox.isChecked()) {
			Toast.makeText(activity, activity.getString(R.string.disagree_yhxy_yszc), Toast.LENGTH_SHORT).show();
			return;
		}
		// The in-memory flag needs a manager; the stored preference below is written either way.
		if (activity.cmccManager != null) {
			activity.cmccManager.getMperferce().is_agree_with_permissions = true;
		}
		// The same key goes into a one-entry update list for the application's stored preferences.
		CMCCKeyValueList keyValueList = new CMCCKeyValueList();
		CMCCEntity entity = new CMCCEntity();
		entity.setKey("is_agree_with_permissions");
		entity.setValue(true);
		keyValueList.getUpdateList().add(entity);
		((CMCCApplication) activity.getApplication()).updatePerferce(keyValueList);
		activity.finish();
	}
}
