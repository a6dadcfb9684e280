package com.cmcc.sso.dynamic;

import com.cmcc.sso.sdk.util.LogUtil;

import dalvik.system.DexClassLoader;

/**
 * Holds the class loader of the SDK plugin (a dex jar), the app's loader as its parent, asked after the plugin.
 */
public final class DexLoader {

    private static ClassLoader pluginLoader;

    private DexLoader() {
    }

    public static synchronized void loadDex(String dexPath, String optimizedDir) {
        pluginLoader = new DexClassLoader(dexPath, optimizedDir, null, DexLoader.class.getClassLoader()) {
            // The plugin's own classes first, so that its core stands before the one built into the app.
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                Class<?> c = findLoadedClass(name);
                if (c != null) {
                    return c;
                }
                try {
                    return findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
        };
        LogUtil.info("plugin loaded: " + dexPath);
    }

    /** A class of the plugin (or of the app, through the parent); null when none is loaded. */
    public static synchronized Class<?> loadClass(String name) throws ClassNotFoundException {
        return pluginLoader == null ? null : pluginLoader.loadClass(name);
    }
}
