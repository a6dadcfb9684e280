package com.chinamobile.cmccwifi;

import android.view.View;
import android.widget.CheckBox;

import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

/**
 * Consent button of UserAgreementActivity2. With "don't ask again" checked the consent is saved
 * (is_agree_with_permissions), so the agreement is not shown next time; either way the page
 * closes and the program goes on.
 */
public class ConsentClickListener implements View.OnClickListener {

	private final UserAgreementActivity2 activity;
	private final CheckBox notNotifyCheckBox;

	public ConsentClickListener(UserAgreementActivity2 activity, CheckBox notNotifyCheckBox) {
		this.activity = activity;
		this.notNotifyCheckBox = notNotifyCheckBox;
	}

	@Override
	public void onClick(View v) {
		// Unchecked, nothing is saved and the agreement shows again next time; the page still
		// closes.
		if (notNotifyCheckBox.isChecked()) {
			CMCCApplication app = (CMCCApplication) activity.getApplication();
			CMCCManager manager = app.getCMCCManager();
			// The in-memory flag needs the manager; the stored preference is written even without
			// it.
			if (manager != null) {
				manager.getMperferce().is_agree_with_permissions = true;
			}
			CMCCKeyValueList keyValueList = new CMCCKeyValueList();
			CMCCEntity entity = new CMCCEntity();
			entity.setKey("is_agree_with_permissions");
			entity.setValue(true);
			keyValueList.getUpdateList().add(entity);
			app.updatePerferce(keyValueList);
		}
		activity.finish();
	}
}
