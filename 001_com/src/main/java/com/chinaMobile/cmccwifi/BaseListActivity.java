/*
 * A base for list activities that registers each new instance with CMCCApplication through
 * addActivity as soon as it is created.
 */
package com.chinamobile.cmccwifi;

import android.app.ListActivity;
import android.os.Bundle;

import com.chinamobile.cmccwifi.manager.CMCCApplication;

public class BaseListActivity extends ListActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CMCCApplication) getApplication()).addActivity(this);
    }
}
