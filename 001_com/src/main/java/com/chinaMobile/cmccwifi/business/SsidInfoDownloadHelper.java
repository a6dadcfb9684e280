/*
 * Downloads one province's SSID list as a zip into a local config directory, then parses it and
 * replaces that province's SSID rows in the content provider. download() picks the directory and
 * target path and starts an HTTP download with a DownloadCallback. When the file arrives, the
 * callback checks its MD5, reads it with readZipFile(), rewrites the provider rows and update
 * time, and deletes the zip.
 */
package com.chinamobile.cmccwifi.business;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;

import com.zentezo.platform.android.http.HttpDownloadHandler;
import com.zentezo.platform.http.IAspHttpCallbackEx;
import com.chinamobile.cmccwifi.datamodule.SSIDInfoModule;
import com.chinamobile.cmccwifi.datamodule.SsidFileInfoModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class SsidInfoDownloadHelper {

    private static final String TAG = SsidInfoDownloadHelper.class.getSimpleName();

    /**
     * External-storage path tried first; ensureDir() falls back to an "ssidConfig" folder under
     * the app's files directory when this cannot be created.
     */
    private static final String SSID_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/.cmccwifi" + "/ssidConfig";

    private ContentResolver resolver;

    private Context mContext;

    public SsidInfoDownloadHelper(Context context) {
        mContext = context;
        resolver = context.getContentResolver();
    }

    /**
     * Each download gets its own instance, holding the province's file info and the full local zip
     * path the download was written to.
     */
    class DownloadCallback implements IAspHttpCallbackEx {

        private SsidFileInfoModule ssidFileInfo;
        private String ssidFileName;

        DownloadCallback(SsidFileInfoModule ssidFileInfo, String ssidFileName) {
            this.ssidFileName = ssidFileName;
            this.ssidFileInfo = ssidFileInfo;
        }

        @Override
        public void handleRequestHeaders(int requestId, int statusCode, Hashtable headers) {
        }


        @Override
        public void handleProgressChanged(int requestId, int downloadedSize, int totalSize) {
        }

        /**
         * Works on the path stored at construction rather than the filepath argument. The zip is
         * deleted whenever it still exists, whether or not the MD5 matched or parsing failed.
         */
        @Override
        public synchronized void handleDownloadFileFinish(int requestId, String filepath) {
            RunLogCat.i(TAG, "handleDownloadFileFinish " + requestId + " " + filepath);
            if (Utils.md5Check(ssidFileName, ssidFileInfo.getMd5())) {
                List<SSIDInfoModule> ssidInfoList = null;
                try {
                    // Parsing happens before the delete, so an unreadable zip throws here and
                    // leaves the province's existing rows untouched.
                    ssidInfoList = readZipFile(ssidFileName);
                    // Old rows for the province are removed first so the new list replaces them
                    // instead of adding to them.
                    CMCCProviderHelper.deleteSsidInfo(resolver, ssidFileInfo.getProvinceId());
                    CMCCProviderHelper.addSsidInfo(resolver, ssidInfoList);
                    CMCCProviderHelper.addSsidInfoUpdateTime(resolver, ssidFileInfo.getProvinceId(), ssidFileInfo.getUpdateDate());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (Utils.isFileExist(ssidFileName)) {
                Utils.deleteFile(ssidFileName);
            }
        }

        @Override
        public synchronized void handleRequestError(int requestId, int errorCode) {
            RunLogCat.i(TAG, "handleRequestError " + requestId + " " + errorCode);
        }

        @Override
        public void handleRequestComplete(int requestId, int statusCode, Hashtable headers, InputStream body, int bodyLength) {
        }

    }

    public void download(SsidFileInfoModule ssidFileInfo) {
        // Null means neither external storage nor the internal fallback directory could be used.
        String dirPath = ensureDir(SSID_DOWNLOAD_PATH);
        if (dirPath != null) {
            String url = ssidFileInfo.getDownloadUrl();
            String fileName = ssidFileInfo.getProvinceId() + ".zip";
            // ensureDir() can return an absolute path without a trailing slash, so one is added
            // before the file name; for example, a province "11" gives "<dir>/11.zip".
            if (!dirPath.endsWith("/")) {
                dirPath += "/";
            }
            fileName = dirPath + fileName;
            // Any leftover zip from an earlier attempt is removed so the new download starts from
            // an empty file.
            if (Utils.isFileExist(fileName)) {
                Utils.deleteFile(fileName);
            }
            // After the delete, this only skips the download if the old file could not be removed.
            if (!Utils.isFileExist(fileName)) {
                RunLogCat.i(TAG, ssidFileInfo.getProvinceId() + "省份  ssid下载中..." + fileName);
                HttpDownloadHandler down = new HttpDownloadHandler();
                down.downloadFile(url, null, fileName, new DownloadCallback(ssidFileInfo, fileName));
            }
        } else {
            RunLogCat.i(TAG, "目标目录创建不成功，无法下载ssid信息！");
        }
    }

    /**
     * Walks entries with the ZipInputStream but reads each entry's bytes through the ZipFile,
     * decoding them as UTF-8 lines.
     */
    public static List<SSIDInfoModule> readZipFile(String file) throws Exception {
        ZipFile zf = new ZipFile(file);
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        ZipInputStream zin = new ZipInputStream(in);
        ZipEntry ze;
        List<SSIDInfoModule> ssidInfoList = new ArrayList<SSIDInfoModule>();

        while ((ze = zin.getNextEntry()) != null) {
            if (!ze.isDirectory()) {
                BufferedReader br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze), "UTF-8"));
                String line = null;
                // each line: provinceId&&cityCode&&groupName&&ssid&&ssidType&&authType
                while ((line = br.readLine()) != null) {
                    // split drops trailing empty strings, so "11&&0571&&&&" yields only two fields
                    // and the later setters are skipped.
                    String[] array = line.split("&&");
                    SSIDInfoModule ssidInfo = new SSIDInfoModule();
                    // Missing trailing fields are left unset instead of failing; a full line such
                    // as "11&&0571&&grp&&MyNet&&1&&2" fills all six.
                    if (array.length > 0) {
                        ssidInfo.setProvinceId(array[0]);
                    }
                    if (array.length > 1) {
                        ssidInfo.setCityCode(array[1]);
                    }
                    if (array.length > 2) {
                        ssidInfo.setGroupName(array[2]);
                    }
                    if (array.length > 3) {
                        ssidInfo.setSsid(array[3]);
                    }
                    if (array.length > 4) {
                        ssidInfo.setSsidType(array[4]);
                    }
                    if (array.length > 5) {
                        ssidInfo.setAuthType(array[5]);
                    }
                    // Records for CMCC, CMCC-EDU and CMCC-AUTO are left out of the list; every
                    // other SSID, including an unset one, is kept.
                    if (!"CMCC".equals(ssidInfo.getSsid())
                            && !"CMCC-EDU".equals(ssidInfo.getSsid())
                            && !"CMCC-AUTO".equals(ssidInfo.getSsid())) {
                        ssidInfoList.add(ssidInfo);
                    }
                }
                br.close();
            }
        }
        zin.closeEntry();
        return ssidInfoList;
    }


    /**
     * Returns the requested path if it exists or can be created; otherwise it tries the internal
     * "ssidConfig" folder and returns its absolute path, or null if that also fails.
     */
    private String ensureDir(String filePath) {
        File dir = new File(filePath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                // fall back to the app's internal files directory
                File filesDir = mContext.getFilesDir();
                if (filesDir == null) {
                    return null;
                }
                File adDir = new File(filesDir, "ssidConfig");
                if (adDir.exists()) {
                    return adDir.getAbsolutePath();
                }
                if (adDir.mkdirs()) {
                    return adDir.getAbsolutePath();
                }
                return null;
            }
        }
        return filePath;
    }
}
