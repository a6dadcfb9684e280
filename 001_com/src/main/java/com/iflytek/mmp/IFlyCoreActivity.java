/*
 * Base activity that creates a BrowserContainer in onCreate and forwards URL loading, background
 * color, layout size and teardown to it. Subclasses must call super.onCreate before loadUrl or the
 * setters, because browserContainer is null until then.
 */
package com.iflytek.mmp;

import android.app.Activity;
import android.os.Bundle;

import com.iflytek.mmp.core.webcore.BrowserContainer;

import com.iflytek.common.log.DebugLog;

public abstract class IFlyCoreActivity extends Activity {

    protected BrowserContainer browserContainer;

    protected void loadUrl(String url) {
        browserContainer.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.d("MainActivity", "onCreate start");
        super.onCreate(savedInstanceState);

        // The null check keeps a container that a subclass assigned before calling super.onCreate.
        if (browserContainer == null) {
            browserContainer = new BrowserContainer(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The container is torn down before the activity's own onDestroy runs.
        browserContainer.onDestroy();
        super.onDestroy();
    }

    protected void setWebViewBackgroundColor(int color) {
        browserContainer.setWebViewBackgroundColor(color);
    }

    protected void setWebViewLayoutParams(int width, int height) {
        browserContainer.setWebViewLayoutParams(width, height);
    }
}
