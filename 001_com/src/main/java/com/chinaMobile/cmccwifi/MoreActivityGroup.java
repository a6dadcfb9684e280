/*
 * Hosts a "more" page and an intro page inside one LinearLayout, swapping their decor views by tab
 * name. Each child activity is started through the local activity manager only the first time its
 * tab is shown. Its view is then cached in viewCache and reused, so the child is not restarted.
 * onCreate must run first because it creates the cache and layout and opens "more", and back from
 * "intro" returns to "more".
 */
package com.chinamobile.cmccwifi;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.chinamobile.cmccwifi.activity.AutoIntroduceActivity;

import java.util.HashMap;
import java.util.Map;

public class MoreActivityGroup extends ActivityGroup {

    private LinearLayout contentLayout;

    private String currentTab;

    /**
     * Maps a tab name to the decor view of its child activity. It is filled lazily and never
     * cleared here.
     */
    private Map viewCache;

    private String previousTab;

    /**
     * Only "more" and "intro" map to an activity. The intent is built on every call but used only
     * when the tab's view is not yet cached.
     */
    public void switchTab(String tab) {
        contentLayout.removeAllViews();
        currentTab = tab;
        Intent intent = null;
        if (currentTab.equals("more")) {
            intent = new Intent(this, MoreActivity.class);
        } else if (currentTab.equals("intro")) {
            intent = new Intent(this, AutoIntroduceActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Passes the previously shown tab to the child, but only on its first start. For example,
        // going from "more" to "intro" the first time delivers page "more", while later visits
        // reuse the cached view and deliver nothing.
        intent.putExtra("page", previousTab);
        View view = (View) viewCache.get(currentTab);
        if (view == null) {
            Window window = getLocalActivityManager().startActivity(currentTab, intent);
            view = window.getDecorView();
            viewCache.put(currentTab, view);
        }
        // Records this tab so the next switch can report it as the page it came from.
        previousTab = tab;
        contentLayout.addView(view,
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
    }

    /**
     * Unlike switchTab, this builds an intent only for an uncached tab. "intro" is mapped only in
     * switchTab, so it must already be cached before being opened here.
     */
    public void switchTabAndRefresh(String tab, boolean refresh) {
        contentLayout.removeAllViews();
        currentTab = tab;
        View view = (View) viewCache.get(currentTab);
        if (view == null) {
            Intent intent = null;
            if (currentTab.equals("more")) {
                intent = new Intent(this, MoreActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            Window window = getLocalActivityManager().startActivity(currentTab, intent);
            view = window.getDecorView();
            viewCache.put(currentTab, view);
        }
        previousTab = tab;
        contentLayout.addView(view,
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
        // The "more" child is fetched by its activity id and told to refresh with the given flag,
        // whether its view was just created or reused.
        if (currentTab.equals("more")) {
            ((MoreActivity) getLocalActivityManager().getActivity("more")).refresh(refresh);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewCache = new HashMap();
        contentLayout = new LinearLayout(this);
        setContentView(contentLayout);
        switchTab("more");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back on "intro" returns to "more" and consumes the key. Back on "more" returns false
        // without calling super, so this group does not finish itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentTab.equals("intro")) {
                switchTab("more");
                ret = true;
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
