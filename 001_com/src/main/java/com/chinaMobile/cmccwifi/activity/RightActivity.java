/*
 * Shows the activity_right layout with the shared window style and has no other behavior.
 */
package com.chinamobile.cmccwifi.activity;

import android.os.Bundle;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class RightActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.applyWindowStyle(this);
        setContentView(R.layout.activity_right);
    }

}
