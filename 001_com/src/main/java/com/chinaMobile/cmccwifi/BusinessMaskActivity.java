/*
 * Shows the business_mask layout as a full-screen overlay with no title bar, and its OK image
 * closes it. While it is visible, it marks the shared CMCC run state as foreground, and when
 * paused it marks the state as background. It skips both updates when the application has no
 * CMCCManager.
 */
package com.chinamobile.cmccwifi;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

public class BusinessMaskActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView; once content is set, the
        // request no longer applies.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.business_mask);
        ImageView btn = (ImageView) findViewById(R.id.button_ok);
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // getCMCCManager is null-checked on every call, so the screen still works when no manager
        // exists.
        if (((CMCCApplication) getApplication()).getCMCCManager() != null) {
            ((CMCCApplication) getApplication()).getCMCCManager().getCmccState()
                    .setRunState(ConstantDefine.RUN_IN_FOREGROUND);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (((CMCCApplication) getApplication()).getCMCCManager() != null) {
            ((CMCCApplication) getApplication()).getCMCCManager().getCmccState()
                    .setRunState(ConstantDefine.RUN_IN_BACKGROUND);
        }
        super.onPause();
    }

}
