/*
 * Decides, for a link the scan result WebView is about to load, whether the page keeps it. Empty,
 * http(s), about: and javascript: links return false and load in the page. Every other link
 * becomes an intent, is started from the activity and returns true, even when it cannot be parsed
 * or no app takes it.
 */
package com.evledex.scanlib.module.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evledex.scanlib.util.LogUtil2;
import com.evledex.scanlib.util.StringUtil;

import java.net.URISyntaxException;

/**
 * Hands the links of the scan result page that are not web pages (tel:, mailto:, sms:, intent:,
 * app schemes) to the apps that handle them; web links stay in the page.
 */
class WebUrlHandler {

    private Activity activity;

    WebUrlHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when the link was taken out of the page (opened in another app or dropped because no
     * app handles it).
     */
    boolean handleUrl(WebView view, String url) {
        if (StringUtil.isEmpty(url) || StringUtil.isHttpUrl(url) || url.startsWith("about:")
                || url.startsWith("javascript:")) {
            return false;
        }
        Intent intent;
        try {
            // intent: links are parsed with URI_INTENT_SCHEME, so their action, package and extras
            // come from the link itself. Other schemes become a plain VIEW of the uri, e.g.
            // tel:123.
            intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (URISyntaxException e) {
            LogUtil2.errorThrowable(e);
            // An unparsable link is dropped rather than loaded in the page.
            return true;
        }
        // Links may not open the app's own private components.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // With the component and selector cleared after adding BROWSABLE, only activities that
        // declare that category and match the intent's action, data and package can receive it.
        intent.setComponent(null);
        intent.setSelector(null);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil2.infoTagged("WebUrlHandler", "no app for " + url);
        }
        return true;
    }
}
