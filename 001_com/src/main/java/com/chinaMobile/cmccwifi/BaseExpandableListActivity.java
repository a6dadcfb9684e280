/*
 * A base for expandable-list activities that registers each new instance with CMCCApplication
 * through addActivity as soon as it is created.
 */
package com.chinamobile.cmccwifi;

import android.app.ExpandableListActivity;
import android.os.Bundle;

import com.chinamobile.cmccwifi.manager.CMCCApplication;

public class BaseExpandableListActivity extends ExpandableListActivity {
   
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CMCCApplication) getApplicationContext()).addActivity(this);
    }
}
