package com.chinamobile.cmccwifi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
