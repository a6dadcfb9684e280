/*
 * Holds the scan library's per-app settings. When the singleton is created, the app id and key are
 * read through PackageUtil.getMetaDataString under sc_appId and sc_appKey. An optional server URL
 * overrides the built-in default. isTrustedUrl compares a URL's authority with a host list.
 * signRequest hashes the app id, a JSON string, the app key and the package name into an MD5
 * signature.
 */
package com.evledex.scanlib.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.scanlib.util.LogUtil2;
import com.evledex.scanlib.util.PackageUtil;
import com.evledex.scanlib.util.StringUtil;

/**
 * 服务器配置管理器
 */
public class ServerConfig {

    private Context context;
    /**
     * Static, so a new ServerConfig or any later initConfig call replaces the settings for all
     * callers.
     */
    private static AppConfig appConfig;
    private static volatile ServerConfig instance;

    private String getDefaultServerUrl(){
        return "https://scan.service.example";
    }

    /**
     * 返回 SC 库版本号
     */
    public String getVersion() {
        return "V1.0.5";
    }

    private ServerConfig(Context context) {
        this.context = context.getApplicationContext();
        this.initConfig();
    }

    /**
     * 获取单例
     */
    public static ServerConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig(context);
                }
            }
        }
        return instance;
    }

    public void initConfig() {
        // Replaces the whole config, so a server URL set before this call is lost and must be set
        // again.
        appConfig = new AppConfig();
        appConfig.setAppId(PackageUtil.getMetaDataString(context, "sc_appId"));
        appConfig.setAppKey(PackageUtil.getMetaDataString(context, "sc_appKey"));
    }

    public String getServerUrl() {
        // Strips one trailing slash, so a value ending in "/api/" comes back ending in "/api". A
        // null or empty value falls back to the default.
        if (appConfig != null && !TextUtils.isEmpty(appConfig.getServerUrl())) {
            if (appConfig.getServerUrl().endsWith("/")) {
                int length = appConfig.getServerUrl().length();
                return appConfig.getServerUrl().substring(0, length - 1);
            } else {
                return appConfig.getServerUrl();
            }
        } else {
            return getDefaultServerUrl();
        }
    }

    /**
     * 校验checkUrl是否受信任
     *
     * @param checkUrl 安全检测地址
     */
    public boolean isTrustedUrl(String checkUrl) {
        if (TextUtils.isEmpty(checkUrl)) {
            return false;
        }
        // If parsing throws, host stays null and matches no non-null entry, so the method returns
        // false. getAuthority keeps any port, so an authority of "host:8080" only matches an entry
        // that includes ":8080".
        String host = null;
        try {
            Uri uri = Uri.parse(checkUrl);
            if (uri != null) {
                host = uri.getAuthority();
            }
        } catch (Exception e) {
            LogUtil2.errorThrowable(e);
        }
        for (String wl : com.evledex.scanlib.data.ServerConfig.serverHosts) {
            if (wl.equals(host)) {
                return true;
            }
        }
        return false;
    }

    public void setServerUrl(String serverUrl) {
        // Creates the config first if it is missing, so the URL is never written to a null object.
        if (appConfig == null) {
            this.initConfig();
        }
        appConfig.setServerUrl(serverUrl);
    }

    public String getAppId() {
        if (appConfig != null) {
            return appConfig.getAppId();
        } else {
            return PackageUtil.getMetaDataString(context, "sc_appId");
        }
    }

    public String getAppKey() {
        if (appConfig != null) {
            return appConfig.getAppKey();
        } else {
            return PackageUtil.getMetaDataString(context, "sc_appKey");
        }
    }

    public String signRequest(String checkJson) {
        String result = "";
        // Returns an empty string when there is no config. The hash input joins appId, checkJson,
        // appKey and the package name with no separators. String concatenation turns a null appId
        // or appKey into the text "null".
        if (appConfig != null) {
            String packageName = "";
            if (context != null) {
                packageName = context.getPackageName();
            }
            result = StringUtil.md5(appConfig.getAppId() + checkJson + appConfig.getAppKey() + packageName);
        }
        return result;
    }


    private final class AppConfig {

        /**
         * 应用ID
         */
        private String appId;
        /**
         * 应用的key
         */
        private String appKey;

        private String serverUrl;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        public void setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
        }
    }
}
