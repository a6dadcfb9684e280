/*
 * Full-screen overlay that LoginActivity launches once on first CMCC entry. It shows the
 * login_mask layout without a title bar and gives the two regions mask_02 and mask_04 their click
 * listeners.
 */
package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

public class LoginMaskActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_mask);
        LinearLayout mask02 = (LinearLayout) findViewById(R.id.mask_02);
        LinearLayout mask04 = (LinearLayout) findViewById(R.id.mask_04);
        mask02.setOnClickListener(new Mask02ClickListener(this));
        mask04.setOnClickListener(new Mask04ClickListener(this));
    }

}
