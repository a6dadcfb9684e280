package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Overlay shown once over the login page; only mask_02 and mask_04 get click listeners.
 */
public class LoginMaskActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_mask);
        LinearLayout maskNdFour = (LinearLayout) findViewById(R.id.mask_02);
        LinearLayout maskRdFour = (LinearLayout) findViewById(R.id.mask_04);
        maskNdFour.setOnClickListener(new Mask02ClickListener(this));
        maskRdFour.setOnClickListener(new Mask04ClickListener(this));
    }

}
