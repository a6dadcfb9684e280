/*
 * Shows a three-page introduction by adding three background-only LinearLayouts to the
 * ScrollLayout in the layout. The title area closes the screen. When CMCCApplication has no
 * CMCCManager, onCreate finishes before any views are built, and onResume finishes again. On each
 * resume it sets the run state to foreground and reads use_umeng to decide whether MobclickAgent
 * is notified; onPause reverses both using that saved flag.
 */
package com.chinamobile.cmccwifi;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.umeng.analytics.MobclickAgent;

public class CMCCPEAPIntroduceActivity extends BaseActivity {
    private CMCCManager mCMCCManager;
    private boolean isUseUmeng;
    ScrollLayout scroll_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cmcc_peap_introduce);

        mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
        // With no manager, the view setup below is skipped, so scroll_layout stays null; onDestroy
        // checks for that.
        if (mCMCCManager == null) {
            finish();

        } else {

            // The title_text container, not a title_back view, works as the back control here.
            LinearLayout title_back = (LinearLayout) findViewById(R.id.title_text);
            title_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            scroll_layout = (ScrollLayout) findViewById(R.id.scroll_layout);

            // The pages appear in the order they are added: introduce_1, then introduce_2, then
            // introduce_3.
            LinearLayout page1 = new LinearLayout(this);
            page1.setBackgroundResource(R.drawable.cmcc_peap_introduce_1);
            LinearLayout page2 = new LinearLayout(this);
            page2.setBackgroundResource(R.drawable.cmcc_peap_introduce_2);
            LinearLayout page3 = new LinearLayout(this);
            page3.setBackgroundResource(R.drawable.cmcc_peap_introduce_3);

            scroll_layout.addView(page1);
            scroll_layout.addView(page2);
            scroll_layout.addView(page3);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The pages are removed so their background drawables are no longer attached to the
            // view tree. Any exception raised during this cleanup is swallowed.
            if (scroll_layout != null) {
                scroll_layout.removeAllViews();
            }
            System.gc();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        if (mCMCCManager == null) {
            finish();
        } else {
            ((CMCCApplication) getApplication()).getCMCCManager().getCmccState()
                    .setRunState(ConstantDefine.RUN_IN_FOREGROUND);

            // The flag is read again on every resume. onPause uses the value from the most recent
            // resume, so both MobclickAgent calls stay paired.
            isUseUmeng = "1".equals(mCMCCManager.getMperferce().use_umeng);

            super.onResume();
            if (isUseUmeng) {
                MobclickAgent.onResume(this);
            }
        }

    }

    @Override
    protected void onPause() {
        if (mCMCCManager != null) {
            ((CMCCApplication) getApplication()).getCMCCManager().getCmccState()
                    .setRunState(ConstantDefine.RUN_IN_BACKGROUND);
        }
        super.onPause();
        // When the manager was null, isUseUmeng was never set and keeps its default of false, so
        // no pause event is sent.
        if (isUseUmeng) {
            MobclickAgent.onPause(this);
        }
    }
}
