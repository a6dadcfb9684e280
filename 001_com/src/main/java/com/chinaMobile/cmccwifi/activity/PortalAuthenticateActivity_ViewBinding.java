/*
 * Binds the three views of PortalAuthenticateActivity by id and clears them again. The constructor
 * looks up each view in the given source with Utils.findRequiredViewAsType, which throws an
 * exception naming the field when a view is missing or of the wrong type. unbind sets those fields
 * and its own target reference to null, so a second unbind returns at once.
 */
package com.chinamobile.cmccwifi.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chinamobile.cmccwifi.R;

public class PortalAuthenticateActivity_ViewBinding implements Unbinder {
    private PortalAuthenticateActivity target;

    public PortalAuthenticateActivity_ViewBinding(PortalAuthenticateActivity target, View source) {
        this.target = target;

        target.llBack = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'llBack'", LinearLayout.class);
        target.pbPortal = Utils.findRequiredViewAsType(source, R.id.pb_portal, "field 'pbPortal'", ProgressBar.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.wv_portal, "field 'webView'", WebView.class);
    }

    @Override
    public void unbind() {
        if (target == null) {
            return;
        }
        target.llBack = null;
        target.pbPortal = null;
        target.webView = null;
        target = null;
    }

}
