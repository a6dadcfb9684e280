/*
 * Fixes the update directory as a hidden folder under external storage, resolved once at interface
 * initialisation.
 */
package com.chinamobile.cmccwifi.define;

import android.os.Environment;

public interface UpdateConstant {

    public interface ErrorCode {
    }

    public static final String updateDir = Environment.getExternalStorageDirectory().getPath() + "/.cmccwifi/update";

}
