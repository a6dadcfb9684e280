/*
 * Base activity that, when the application's CMCCManager does not yet exist, covers the screen
 * with a gray overlay window, runs application initialisation on a background thread, and removes
 * the overlay when the ready callback fires. Subclasses must call super.onCreate first so this
 * check happens before their own setup. The handler adds the overlay, and the listener sets the
 * foreground run state and removes it.
 */
package com.chinamobile.cmccwifi;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.IApplicationReadyListenter;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

/**
 * 初始化；说明：需要在onCreate()开始时调用super.onCreate()方法
 *
 */
abstract class InitSuperActivity extends BaseActivity {

    private CMCCManager mCMCCManager;

    private final int Msg_init = 0;

    /**
     * Exists only between the start of initialisation and onApplicationReady, which removes it and
     * sets the field back to null.
     */
    private FrameLayout cover;// 保护层，防止初始化未完成时，对外界进行操作。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
        if (mCMCCManager == null) {// 初始化
            // Queued on the handler, so the overlay is added on the main thread only after the
            // current lifecycle callback returns.
            initHandler.sendEmptyMessage(Msg_init); 
            // initApplication runs off the main thread and reports completion through
            // applicationReadyListenter.
            new Thread() {
                @Override
                public void run() {
                    ((CMCCApplication) getApplication()).initApplication(applicationReadyListenter);
                }
            }.start();
        }
    }

    private Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Msg_init) {
                cover = new FrameLayout(InitSuperActivity.this);
                cover.setBackgroundColor(Color.GRAY);
                // The overlay fills the screen, and FLAG_NOT_FOCUSABLE stops it from taking key
                // focus; its pixel format is translucent.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        5,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT); // 保护层透明度
                getWindowManager().addView(cover, lp);
            }
        };
    };

    private IApplicationReadyListenter applicationReadyListenter = new IApplicationReadyListenter() {
        @Override
        public void onApplicationReady() {// 初始化完成，收到回调，进入此监听
            // The manager is read again here because it was null when onCreate ran; it must exist
            // once initialisation reports ready.
            mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
            mCMCCManager.getFrontGroudWlanStateChangeTool().getCmccState()
                    .setRunState(ConstantDefine.RUN_IN_FOREGROUND);
            // Removes the same view that the handler added; clearing the field afterwards keeps
            // the finished overlay from being referenced again.
            getWindowManager().removeView(cover);
            cover = null;
        }
    };

}
