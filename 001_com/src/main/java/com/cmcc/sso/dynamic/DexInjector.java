/*
 * Copies a bundled jar and a version asset into the context's download directory, then loads the
 * jar as dex code. installDexAssets extracts both files before calling injectDex, which checks its
 * inputs and passes the path to DexLoader.
 */
package com.cmcc.sso.dynamic;

import android.content.Context;

import com.cmcc.sso.sdk.common.Config;
import com.cmcc.sso.sdk.util.FileUtil;
import com.cmcc.sso.sdk.util.LogUtil;
import com.cmcc.sso.sdk.util.VersionUtil;

import java.io.File;

/**
 * 动态加载dex工具类
 */
public class DexInjector {

    public static void installDexAssets(Context context, String jarName) {

        File downloadDir = new File(Config.getContextDownloadDir(context));
        // mkdir creates only the last directory level, so a missing parent makes creation fail
        // without any error here.
        if(!downloadDir.exists()){
            downloadDir.mkdir();
        }
        String pluginPath = AssetUtils.extractAsset(context, jarName, downloadDir);
        File downloadFile = new File(pluginPath);
        FileUtil.prepareFile(context, downloadFile);
        String versionName = VersionUtil.getVersionAssetName(context,Config.getVersionNum());
        String versionPath = AssetUtils.extractAsset(context, versionName, downloadDir);
        File versionFile = new File(versionPath);
        FileUtil.prepareFile(context, versionFile);
        injectDex(context, pluginPath);
    }

    public static void injectDex(Context context, String dexPath) {
        if (null == context) {
            LogUtil.error("context is null");
            return;
        }
        // extractAsset returns a path even when its copy failed and deleted the file, so this
        // check stops loading then.
        if (!new File(dexPath).exists()) {
            LogUtil.error(dexPath + " is null");
            return;
        }
        try {
            DexLoader.loadDex(dexPath, context.getDir("ssodex", Context.MODE_PRIVATE)
                    .getAbsolutePath());
        } catch (Exception e) {
            LogUtil.error("inject " + dexPath + " failed");
            e.printStackTrace();
        }
    }
}
