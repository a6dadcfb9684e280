package com.evledex.scanlib.core;

import com.evledex.scanlib.R;

/**
 * Theme of the SDK's pages; the host may set its own, which must define the SDK's attributes
 * (sc_theme_bg_color, sc_web_progress_color).
 */
public class ThemeManager {

    private static ThemeManager instance;
    /**
     * The default style until the host calls setTheme.
     */
    private int theme = R.style.sc_theme_default;

    private ThemeManager() {
    }

    /**
     * Made on first call under the class lock, so all callers share one instance.
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public int getTheme() {
        return theme;
    }

    /**
     * Takes a style resource id; no check is made that it exists or defines the attributes.
     */
    public void setTheme(int theme) {
        this.theme = theme;
    }
}
