package com.cmcc.sso.dynamic;

import android.content.Context;

import com.cmcc.sso.sdk.auth.AuthnHelperCore;
import com.cmcc.sso.sdk.auth.IAuthHelper;
import com.cmcc.sso.sdk.common.Config;
import com.cmcc.sso.sdk.util.LogUtil;

/**
 * Makes the implementation behind AuthnHelper: the bundled plugin of the SDK version when the app
 * carries one (asset "cmcc-sso-VERSION.jaar"), else the core built into the app.
 */
public final class AuthHelperFactory {

    static final String CORE_CLASS = "com.cmcc.sso.sdk.auth.AuthnHelperCore";

    private AuthHelperFactory() {
    }

    /**
     * Never returns null: the built-in core is the fallback whenever the plugin path gives
     * nothing.
     */
    public static IAuthHelper create(Context context) {
        String jarName = "cmcc-sso-" + Config.getVersionNum() + ".jar";
        // The presence check looks for the asset with the ".jaar" extension; the plugin is only
        // tried when that is bundled.
        if (AuthHelperFactory.class.getResource("/assets/" + jarName.replace(".jar", ".jaar")) != null) {
            try {
                DexInjector.installDexAssets(context, jarName);
                // A null class means no plugin loader was set up, so control falls through to the
                // built-in core.
                Class<?> c = DexLoader.loadClass(CORE_CLASS);
                if (c != null) {
                    return (IAuthHelper) c.getConstructor(Context.class).newInstance(context);
                }
            } catch (Exception e) {
                // Any failure of the plugin path (install, load, constructor, cast) ends here and
                // falls back to the core below.
                LogUtil.error("plugin helper failed: " + e.getClass().getName());
            }
        }
        return new AuthnHelperCore(context);
    }
}
