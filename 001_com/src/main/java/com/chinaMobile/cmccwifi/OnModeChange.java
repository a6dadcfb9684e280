package com.chinamobile.cmccwifi;

/**
 * The locate mode the user chose (RemindDialog.MODE_*), or a negative value when none was
 * chosen.
 */
public interface OnModeChange {
	/**
	 * Check for a negative mode before using it as a RemindDialog mode.
	 */
	void onChoose(int mode);
}
