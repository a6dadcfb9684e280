/*
 * Shows an intro layout that closes on touch. onCreate sets up the window and registers this
 * activity as the layout's touch listener. onTouch records an event through CMCCManager and
 * EventInfoModule, then finishes.
 */
package com.chinamobile.cmccwifi.view;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class LingXiIntroActivity extends BaseActivity
  implements View.OnTouchListener
{
  private CMCCManager manager;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // FEATURE_NO_TITLE must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    WindowUtils.setStatusBarStyle(this);
    setContentView(R.layout.lingxi_intro);
    this.manager = ((CMCCApplication)getApplication()).getCMCCManager();
    ViewGroup lingxiIntro = (ViewGroup)findViewById(R.id.lingxi_introduce_layout);
    lingxiIntro.setOnTouchListener(this);
  }

  /**
   * Reacts to the first touch event of any kind, not only a completed tap, and returns true to
   * consume it; no network type is passed to the upload.
   */
  public boolean onTouch(View v, MotionEvent event)
  {
    this.manager.mobclickAgentOnEvent(this, "lingxiIntro_btn", null);
    EventInfoModule.uploadEventInfo(this, null, null, new EventInfoModule("-1", "lingxiIntro_btn", ""));
    finish();
    return true;
  }
}
