/*
 * A base for fragment activities. In onCreate it applies the blue theme, registers the activity
 * with CMCCApplication through addActivity, and registers a receiver for KILL_ALL_ACTIVITY_ACTION;
 * onDestroy unregisters that receiver. Subclasses call setTitleText and initBackBtn only after
 * setContentView, since both look up views in the inflated layout.
 */
package com.chinamobile.cmccwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;

public class BaseActivity extends FragmentActivity {
    private TextView text_topbar;

    /**
     * Each instance that has run onCreate and not yet onDestroy finishes itself when a broadcast
     * with this action arrives.
     */
    private static final String KILL_ALL_ACTIVITY_ACTION = "com.chinamobile.cmccwifi.killall.activity";

    /**
     * The receiver ignores the intent's extras: any matching broadcast finishes this activity.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            finish();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before subclasses inflate their layouts, so those layouts and
        // getTextColorLight resolve attributes against it.
        setTheme(R.style.thme_blue);
        ((CMCCApplication) getApplication()).addActivity(this);
        IntentFilter filter = new IntentFilter(KILL_ALL_ACTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    protected void setTitleText(String titleText) {
        text_topbar = (TextView) findViewById(R.id.text_topbar);
        if (text_topbar != null) {
            text_topbar.setText(titleText);
        }
    }

    protected void initBackBtn() {
        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        // 返回按钮点击事件
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public int getTextColorLight() {
        int[] attrs = new int[] {R.attr.textColorLight /* index 0 */};
        TypedArray ta = obtainStyledAttributes(attrs);
        // Index 0 refers to the single attribute requested above; the second argument is returned
        // only when the theme does not define that attribute.
        return ta.getColor(0, R.color.green);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This balances the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }
}
