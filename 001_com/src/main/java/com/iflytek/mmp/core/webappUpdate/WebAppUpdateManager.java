/*
 * Keeps a web app's files current by copying them into the WebView cache directory as a WebView
 * subclass. getFullURL stores the base URLs, reads lastFileModifiedTime from a local manifest.html
 * and, if it is newer than the time saved in SharedPreferences, copies the local files into the
 * cache under hashed names and registers each one through WebViewDatabaseHelper. startUpdateCheck
 * loads the remote manifest in this view, and page script can pass its JSON back through the
 * "WebAppUpdate" bridge to setManifestInfo, which loads each listed file in turn while updateNext
 * advances the index and reports progress. getFullURL must run before startUpdateCheck because
 * both depend on the URL fields it sets. The listener receives start, progress and finish events,
 * and the saved time changes only when a finish is reported with updated files.
 */
package com.iflytek.mmp.core.webappUpdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import com.iflytek.common.log.DebugLog;

/**
 * Description: Web应用更新管理策略
 */
public class WebAppUpdateManager extends WebView {

    // 本地更新
    public static final int LOCAL_UPDATE = 0;
    // 网络更新
    public static final int NETWORK_UPDATE = 1;

    /**
     * Log tag shared by every DebugLog call in this class.
     */
    static final String tag = WebAppUpdateManager.class.getSimpleName();
    static String MANIFEST_FILE_NAME = "manifest.html";
    private static final String SHARED_PREFS_FILE_NAME = "webAppUpdate";
    /**
     * Serves three roles: the field name searched for in the local manifest text, the key read
     * from the remote JSON, and the suffix of the preferences key built in getKey.
     */
    private static String LAST_FILE_MODIFIED_TIME = "lastFileModifiedTime";
	/**
	 * Local URLs are split on this prefix, and the second part is used as a file system path.
	 */
	public static String LOCAL_PREX = "file://";
	/**
	 * A local base URL with this prefix is read through AssetManager instead of the file system.
	 */
	public static String ASSET_SCHEMA = "file:///android_asset/";
	/**
	 * Only sources under this prefix are deleted after a successful local copy, because assets are
	 * read-only.
	 */
	public static String DATA_SCHEMA = "file:///data/data/";

    /**
     * Manifest data for the update in progress; updateComplete persists its lastFileModifiedTime.
     */
    private WebAppUpdateManifestInfo updateManifestInfo;
    /**
     * These three fields are set only by getFullURL, and every later step builds paths and keys
     * from them.
     */
    private String netBaseUrl;
    private String localBaseUrl;
    private String relativeHomeUrl;

    // 表示当前更新到第几个文件
    int updatedFilesIndex;

    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Start time of the current update, used only to log its duration.
     */
    private long updateBeginTime;

    private UpdateListener updateListener;

    /**
     * Progress of an update; triggerMode is LOCAL_UPDATE or NETWORK_UPDATE.
     */
    public interface UpdateListener {
        void onUpdateStart(int triggerMode);

        void onUpdateProgress(int percent);

        void onUpdateFinish(int triggerMode, boolean isUpdated);
    }

    /**
     * The view registers itself as the JavaScript object "WebAppUpdate", so a page loaded here can
     * call setManifestInfo.
     */
    public WebAppUpdateManager(Context context, UpdateListener listener) {
        super(context);
        initView(context);

        this.context = context;
        this.updateListener = listener;

        sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        updateManifestInfo = new WebAppUpdateManifestInfo();

        this.addJavascriptInterface(this, "WebAppUpdate");
    }

    /**
     * 模仿webview中代码，修改cacheFile名称
     */
    private void appendAsHex(int i, StringBuffer sb) {

        // Tries the platform's hidden CacheManager.appendAsHex through reflection. On any failure
        // it left-pads the hex form to eight digits, so 255 gives "ff" and then "000000ff". A
        // negative hash already has eight hex digits and takes the default case with no padding.
        try {
            // 使用java反射机制调用一个私有静态方法
            Method method = Class.forName("android.webkit.CacheManager").getDeclaredMethod("appendAsHex", new Class[] { int.class, StringBuffer.class });
            // 使对象有权使用私有方法，没有这一条将会抛出异常
            method.setAccessible(true);
            // 使用方法反射执行的代码
            // 如果是私有静态方法，则第一个参数填写null
            method.invoke(null, i, sb);
        } catch (Exception e) {
            // 将 exception 打印到日志中
            DebugLog.warn(tag, "appendAsHex reflect error, so use the default code", e);

            // 当反射失败时执行的代码
            String hexString = Integer.toHexString(i);
            switch (hexString.length()) {
                case 1:
                    sb.append("0000000");
                    break;
                case 2:
                    sb.append("000000");
                    break;
                case 3:
                    sb.append("00000");
                    break;
                case 4:
                    sb.append("0000");
                    break;
                case 5:
                    sb.append("000");
                    break;
                case 6:
                    sb.append("00");
                    break;
                case 7:
                    sb.append("0");
                    break;
                default:
            }
            sb.append(hexString);
        }
    }

    public String getFullURL(String netBaseUrl, String localBaseUrl, String relativeHomeUrl) {
        this.netBaseUrl = netBaseUrl;
        this.localBaseUrl = localBaseUrl;
        this.relativeHomeUrl = relativeHomeUrl;

        boolean isUpdateFromLocal = judgeIsUpdateFromLocal();
        if (isUpdateFromLocal) {
            updateFromLocal();
        }

        return netBaseUrl + relativeHomeUrl;
    }

    /**
     * JavaScript must be enabled for the manifest page to reach the bridge; IFlyWebViewClient is
     * given this view.
     */
    private void initView(Context context) {
        this.setId(101);
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // setPluginsEnabled is gone from the platform (plug-ins are no longer supported).
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        this.setWebViewClient(new IFlyWebViewClient(this));
    }

    /**
     * 当前仅作本地是否有更新文件的判断
     */
    private boolean judgeIsUpdateFromLocal() {

        boolean flag = true;

        try {

            String jsonstrString = "";
            InputStream inputStream;

            String mainfestAssetPath = getManifestRelativeUrl(relativeHomeUrl);

            if (localBaseUrl.startsWith(ASSET_SCHEMA)) {
                inputStream = context.getAssets().open(mainfestAssetPath);
            } else {
                inputStream = new FileInputStream(localBaseUrl.split(LOCAL_PREX)[1] + mainfestAssetPath);
            }
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            // Stops at the first line containing the key with ":'" or ": '", keeps the text after
            // that quote, and strips the remaining quotes. A line like lastFileModifiedTime:
            // '<time>', yields "<time>,".
            String line = reader.readLine();
            while (line != null) {
                if (line.contains(LAST_FILE_MODIFIED_TIME)) {
                    if (line.indexOf(":'") != -1) {
                        jsonstrString = line.split(":'")[1].replaceAll("'", "");
                        break;
                    } else if (line.indexOf(": '") != -1) {
                        jsonstrString = line.split(": '")[1].replaceAll("'", "");
                        break;
                    }
                }
                line = reader.readLine();
            }
            inputStream.close();

            // Drops one trailing comma. If no line matched, the string is empty, lastIndexOf
            // returns -1, which equals length - 1, and substring(0, -1) throws, so the result
            // becomes false.
            int length = jsonstrString.length();
            int lastIndexOf = jsonstrString.lastIndexOf(",");
            if (lastIndexOf == length - 1) {
                jsonstrString = jsonstrString.substring(0, length - 1);
            }

            // 读取更新网页时间
            String lastFileModifiedTime = sharedPreferences.getString(getKey(), "Thu, 1 Jan 1970 00:00:01 GMT");
            // The deprecated Date(String) parser throws IllegalArgumentException on text it cannot
            // read. The preferences default is one second after the epoch, so on first run any
            // valid time counts as newer.
            Date date1 = new Date(jsonstrString);
            Date date2 = new Date(lastFileModifiedTime);

            // Requires a strictly later time, so an equal time means no update. The time is kept
            // so updateComplete can save it.
            if (date1.after(date2)) {
                updateManifestInfo.lastFileModifiedTime = jsonstrString;
            } else {
                flag = false;
            }

        } catch (Exception e) {
            DebugLog.debug(tag, "judgeIsUpdateFromLocal error", e);
            flag = false;
        }

        DebugLog.debug(tag, "judgeIsUpdateFromLocal end, rusult is " + flag);

        return flag;
    }

    /**
     * 更新开始
     */
    private void updateBegin(final int updateType) {

        DebugLog.debug(tag, "updateBegin, updateType : " + updateType);

        // The listener is called with no null check, so the constructor must be given a non-null
        // listener.
        updateListener.onUpdateStart(updateType);

        updateBeginTime = System.currentTimeMillis();

    }

    /**
     * 更新完成
     */
    private void updateComplete(final int updateType, boolean hasNewFileUpdate) {

        DebugLog.debug(
                tag,
                "updateComplete, updateType : " + updateType + " ,hasNewFileUpdate : " + hasNewFileUpdate + " ,duration time : "
                        + (System.currentTimeMillis() - updateBeginTime));

        // The time is saved only when files were updated; commit writes synchronously.
        if (hasNewFileUpdate) {
            editor.putString(getKey(), updateManifestInfo.lastFileModifiedTime);
            editor.commit();
        }

        updateListener.onUpdateFinish(updateType, hasNewFileUpdate);

        Toast.makeText(context, "UpdateComplete", Toast.LENGTH_LONG).show();
    }

    /**
     * 进度更新
     */
    private void updateProgress(final int progress) {

        DebugLog.debug(tag, "updateProgress, progress : " + progress);

        updateListener.onUpdateProgress(progress);
    }

    /**
     * 将本地文件copy到webviewCache文件下
     *
     * @param sourcePath source path
     */
    private boolean copyFilesToWebviewCache(String sourcePath) {

        // Recurses through sourcePath: names containing "." are copied as files, and other names
        // are treated as directories. An exception stops the walk and returns false, but files
        // already copied stay in the cache.
        boolean result = true;

        try {
            // Target directory under the app cache, created on first use.
            String cachePath = context.getCacheDir() + "/webviewCache";
            File dir = new File(cachePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File target;
            int read;
            InputStream inputStream;
            OutputStream outputStream;
            byte[] buffer;
            String[] fileNames;

            if (localBaseUrl.startsWith(ASSET_SCHEMA)) {
                fileNames = context.getResources().getAssets().list(sourcePath);
            } else {
                File tmp = new File(localBaseUrl.split(LOCAL_PREX)[1] + sourcePath);
                if (tmp.isDirectory()) {
                    fileNames = tmp.list();
                } else {
                    // 此时fileNames里面只需要有1个元素就可以了
                    fileNames = new String[] { tmp.getPath() };
                }
            }

            for (int i = 0; i < fileNames.length; i++) {
                String fileName = fileNames[i];

                if (fileName.contains(".")) {
                    fileName = sourcePath + "/" + fileName;

                    if (localBaseUrl.startsWith(ASSET_SCHEMA)) {
                        inputStream = context.getAssets().open(fileName);
                    } else {
                        inputStream = new FileInputStream(localBaseUrl.split(LOCAL_PREX)[1] + fileName);
                    }

                    String key = netBaseUrl + fileName;

                    // 依据 key 计算 filename，参考 Webkit 的 CacheManager中计算 Filename 的方法
                    int hashCode = key.hashCode();
                    StringBuffer tmp = new StringBuffer(8);
                    appendAsHex(hashCode, tmp);
                    String fileNameToCopy = tmp.toString();

                    target = new File(dir, fileNameToCopy);
                    // An existing file under the same hashed name is replaced.
                    if (target.exists()) {
                        target.delete();
                    }

                    outputStream = new FileOutputStream(target);

                    // Copies in 1 KB chunks until read returns no more bytes.
                    buffer = new byte[1024];
                    while ((read = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, read);
                    }
                    String lastFileModifiedTime = updateManifestInfo.lastFileModifiedTime;
                    String mimeType = "";

                    // Picks the MIME type from the file suffix; any other suffix is stored with an
                    // empty type.
                    if (fileName.endsWith("html") || fileName.endsWith("htm")) {
                        mimeType = "text/html";
                    } else if (fileName.endsWith("js")) {
                        mimeType = "application/x-javascript";
                    } else if (fileName.endsWith("css")) {
                        mimeType = "text/css";
                    } else if (fileName.endsWith("png")) {
                        mimeType = "image/png";
                    } else if (fileName.endsWith("jpg")) {
                        mimeType = "image/jpeg";
                    } else if (fileName.endsWith("gif")) {
                        mimeType = "image/gif";
                    }
                    // The size is taken from the written target file before the database entry is
                    // made.
                    long length = target.length();

                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();

                    // Registers the copy under its URL key with the manifest time, MIME type and
                    // size.
                    WebViewDatabaseHelper.getInstance(context).insertCacheItem(key, fileNameToCopy, lastFileModifiedTime, mimeType,
                            length);
                } else {
                    // A name without "." is handled as a subdirectory and copied recursively.
                    copyFilesToWebviewCache(sourcePath + "/" + fileName);
                }
            }

        } catch (Exception e) {
            DebugLog.debug(tag, "copyFiles error", e);
            result = false;
        }
        return result;
    }

    /**
     * 本地更新
     */
    private void updateFromLocal() {

        // Finish is reported with isUpdated true whatever copyResult is, so the manifest time gets
        // saved.
        updateBegin(LOCAL_UPDATE);

        // Only the first path segment is copied; for example "app/index.html" gives "app".
        String sourcePath = getRelativeHomeDir(relativeHomeUrl);
        boolean copyResult = copyFilesToWebviewCache(sourcePath);
        if (copyResult) {
            if (localBaseUrl.startsWith(DATA_SCHEMA)) {
                // After a successful copy, sources under the data directory are removed.
                deleteAll(localBaseUrl.split(LOCAL_PREX)[1] + sourcePath);
            }
        }

        updateComplete(LOCAL_UPDATE, true);

    }

    /**
     * Deletes children depth-first, then the path itself; a missing path is ignored.
     */
    private void deleteAll(String Path) {
        File file = new File(Path);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] list = file.listFiles();
                for (File f : list) {
                    if (f.isDirectory()) {
                        deleteAll(f.getPath());
                    } else {
                        f.delete();
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * Builds a fresh manifest from the JSON: time, frequency, file list and version control
     * values. A missing key throws JSONException, which is only logged, so no file loads and no
     * finish is reported. With null input the previous manifest is kept.
     */
    private void updateFromNetwork(final JSONObject jsonobj) {

        try {

            DebugLog.debug(tag, "updateFromNetwork begin");

            if (jsonobj != null) {
                updateManifestInfo = new WebAppUpdateManifestInfo();
                updateManifestInfo.lastFileModifiedTime = jsonobj.getString(LAST_FILE_MODIFIED_TIME);
                updateManifestInfo.updateFrequency = jsonobj.getInt("updateFrequency");
                JSONArray fileListArray = jsonobj.getJSONArray("fileList");
                if (fileListArray != null && fileListArray.length() > 0) {
                    for (int i = 0; i < fileListArray.length(); i++) {
                        String fileName = (String) fileListArray.get(i);
                        updateManifestInfo.fileList.add(fileName);
                    }
                }
                JSONObject versionControlObj = jsonobj.getJSONObject("versionControl");

                updateManifestInfo.versionControl.nativeClientVersionFrom = versionControlObj.getInt("nativeClientVersionFrom");
                updateManifestInfo.versionControl.nativeClientVersionTo = versionControlObj.getInt("nativeClientVersionTo");
                updateManifestInfo.versionControl.updateType = versionControlObj.getInt("updateType");
            }

            // Restarts the sequence at the first listed file.
            updatedFilesIndex = 0;

            updateFile(updatedFilesIndex);

        } catch (Exception e) {
            DebugLog.debug(tag, "updateFromNetwork error", e);
        }
    }

    /**
     * 开始更新过程
     */
    public void startUpdateCheck() {
        // Loads the manifest page that sits beside the home page on the network, so its script can
        // call setManifestInfo.
        DebugLog.debug(tag, "startUpdateCheck begin");

        // An empty value means getFullURL has not run, so there are no base URLs to build from.
        if (relativeHomeUrl == null || relativeHomeUrl.equals("")) {
            DebugLog.error(tag, "relativeHomeUrl is null, startUpdate fail. You should call method getFullURL first");
            return;
        }

        String manifestRelativeUrl = getManifestRelativeUrl(relativeHomeUrl);
        loadUrl(netBaseUrl + manifestRelativeUrl);
    }

    /**
     * 更新具体文件
     *
     * @param index 具体index
     */
    private void updateFile(int index) {

        // Loads one listed file by URL. The bounds test reads the updatedFilesIndex field rather
        // than the parameter, and every caller passes that same value.
        int fileListSize = updateManifestInfo.fileList.size();

        DebugLog.debug(tag, "updateFile, index is " + index + " ,fileList size is " + fileListSize);

        // With an empty list nothing loads and no finish is reported.
        if (fileListSize > 0 && updatedFilesIndex < fileListSize) {

            String relativeFileUrl = (String) updateManifestInfo.fileList.get(index);

            String fullUrl = netBaseUrl + relativeFileUrl;

            loadUrl(fullUrl);

            DebugLog.debug(tag, "updateFile start, url is " + relativeFileUrl);
        }
    }

    /**
     * 更新下一个具体文件
     */
    final void updateNext() {
        // Progress uses integer percent: with 3 files, finishing the second gives 2*100/3 = 66.
        updatedFilesIndex++;

        int arraySize = updateManifestInfo.fileList.size();
        int progress = updatedFilesIndex * 100 / arraySize;
        updateProgress(progress);

        // After the last file, completion is reported with updated files, which saves the manifest
        // time.
        if (updatedFilesIndex == arraySize) {
            updateComplete(NETWORK_UPDATE, true);
        } else {
            updateFile(updatedFilesIndex);
        }
    }

    @JavascriptInterface
    public void setManifestInfo(final String jobjStr) {
        // 页面脚本在JavaScript桥线程调用本方法，而loadUrl、Toast须在UI线程执行，故转到主线程处理
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                try {

                    DebugLog.debug(tag, "setManifestInfo begin, jobjStr is " + jobjStr);

                    // The start event fires before parsing, so a parse failure leaves it without a
                    // matching finish.
                    updateBegin(NETWORK_UPDATE);

                    JSONObject jsonobj = new JSONObject(jobjStr);

                    String lastFileModifiedTime = jsonobj.getString(LAST_FILE_MODIFIED_TIME);
                    // 读取更新网页时间
                    String timeFromSharedPreference = sharedPreferences.getString(getKey(), "Thu, 1 Jan 1970 00:00:01 GMT");
                    Date date1 = new Date(lastFileModifiedTime);
                    Date date2 = new Date(timeFromSharedPreference);

                    // Network files load only when the remote time is strictly later than the
                    // saved one; otherwise finish is reported with isUpdated false.
                    if (date1.after(date2)) {
                        updateFromNetwork(jsonobj);
                    } else {
                        updateComplete(NETWORK_UPDATE, false);
                    }

                } catch (Exception e) {
                    DebugLog.debug(tag, "setManifestInfo error", e);
                }
            }
        });
    }

    /**
     * Replaces the last path segment: "app/index.html" becomes "app/manifest.html". A URL with no
     * "/" makes subSequence(0, -1) throw.
     */
    private String getManifestRelativeUrl(String relativeUrl) {
        return relativeUrl.subSequence(0, relativeUrl.lastIndexOf("/")) + "/" + MANIFEST_FILE_NAME;
    }

    /**
     * Returns the text before the first "/". Input with no "/" throws in the same way.
     */
    private String getRelativeHomeDir(String relativeHomeUrl) {
        return relativeHomeUrl.subSequence(0, relativeHomeUrl.indexOf("/")).toString();
    }

    /**
     * Local and network updates share this key, which combines local base, home directory and the
     * time field name, so each app location keeps its own saved time.
     */
    private String getKey() {
        StringBuilder key = new StringBuilder();
        key.append(localBaseUrl).append(getRelativeHomeDir(relativeHomeUrl)).append("_").append(LAST_FILE_MODIFIED_TIME);
        return key.toString();
    }
}
