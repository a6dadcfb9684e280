/*
 * Writes an entry into the WebView cache database through reflection, recording a local file as
 * the cached response for a URL key. getInstance lazily creates one shared instance and keeps the
 * WebViewDatabase from the first context passed. insertCacheItem then builds a hidden CacheResult
 * object, fills its fields and hands it to the database's hidden addCache method. Any reflection
 * failure is caught and logged, and nothing is written.
 */
package com.iflytek.mmp.core.webappUpdate;

import android.content.Context;
import android.webkit.WebViewDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.iflytek.common.log.DebugLog;

/**
 * Description: 辅助WebView访问WebViewDatabase
 */
public class WebViewDatabaseHelper {

    private static final String TAG = WebViewDatabaseHelper.class.getSimpleName();

    private WebViewDatabaseHelper() {

    }

    private static WebViewDatabaseHelper _instance = null;
    private static WebViewDatabase webViewDatabase;

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * context.
     */
    public static WebViewDatabaseHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new WebViewDatabaseHelper();
            webViewDatabase = WebViewDatabase.getInstance(context);
        }
        return _instance;
    }

    /**
     * getInstance must have run first, because webViewDatabase is read from the static field.
     * length goes into contentLength as a long, while the timestamp and MIME type are stored as
     * the given strings.
     */
    public void insertCacheItem(String urlKey, String fileNameToCopy, String lastModifiedTime, String mimeType, long length) {

        try {
            // CacheManager is gone from newer platforms; there the lookup fails and is logged below.
            Class cacheResultClass = Class.forName("android.webkit.CacheManager$CacheResult");
            // newInstance needs an accessible no-argument constructor; if it throws, the catch
            // block logs the error and nothing is inserted.
            Object cacheResult = cacheResultClass.newInstance();

            Field localPathField = cacheResultClass.getDeclaredField("localPath");
            localPathField.setAccessible(true);
            localPathField.set(cacheResult, fileNameToCopy);

            Field lastModifiedField = cacheResultClass.getDeclaredField("lastModified");
            lastModifiedField.setAccessible(true);
            lastModifiedField.set(cacheResult, lastModifiedTime);

            Field mimeTypeField = cacheResultClass.getDeclaredField("mimeType");
            mimeTypeField.setAccessible(true);
            mimeTypeField.set(cacheResult, mimeType);

            Field contentLengthField = cacheResultClass.getDeclaredField("contentLength");
            contentLengthField.setAccessible(true);
            contentLengthField.setLong(cacheResult, length);

            // 以下是刷新缓存文件关键操作
            Field statusCodeField = cacheResultClass.getDeclaredField("httpStatusCode");
            statusCodeField.setAccessible(true);
            // The status is set to 200 so that the stored entry reads as a successful response.
            statusCodeField.setInt(cacheResult, 200);

            // addCache is looked up with the exact parameter types (String, CacheResult); if they
            // do not match, NoSuchMethodException is thrown and caught below.
            Method addCacheMethod = WebViewDatabase.class.getDeclaredMethod("addCache", new Class[] { String.class,
                    cacheResultClass });
            addCacheMethod.setAccessible(true);
            addCacheMethod.invoke(webViewDatabase, new Object[] { urlKey, cacheResult });
        } catch (Exception e) {
            // Every failure, including one thrown inside addCache and wrapped in
            // InvocationTargetException, is only logged; the caller gets no result or signal.
            DebugLog.debug(TAG, "insertCacheItem error", e);
        }
    }
}
