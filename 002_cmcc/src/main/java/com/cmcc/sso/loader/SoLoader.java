/*
 * Picks the native library file to load and returns its path. It tries three sources in order: the
 * file named for the current jar version in the library directory, then the newest hash-verified
 * file there, then a copy extracted from the bundled assets. buildSoName builds the file names,
 * and findLatestSo reads versions back out of those names and ranks them with compareVersion.
 * Extracted files have their hash recorded through FileChecker so that later scans can check them
 * against values stored in Prefs.
 */
package com.cmcc.sso.loader;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.proxy.GbaSession;
import com.cmcc.sso.address.EnvironmentHolder;
import com.cmcc.sso.util.Base64;
import com.cmcc.sso.util.FileChecker;
import com.cmcc.sso.util.Logger;
import com.cmcc.sso.util.Prefs;
import com.cmcc.sso.sdk.common.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class SoLoader {
    /**
     * Compares dotted numeric versions field by field over at most four fields and returns -1, 0
     * or 1. Whichever side runs out of fields first counts as smaller, so "1.2" vs "1.2.0" gives
     * -1, and so do two equal three-field strings. It returns 0 only when the first four fields
     * all match or when a field fails to parse (which is logged). Example: "1.10" vs "1.9" gives
     * 1, since 10 > 9.
     */
    public static int compareVersion(String verA, String verB) {
        String[] arrA = verA.split("[.]+");
        String[] arrB = verB.split("[.]+");
        for (int i = 0; i < 4; i++) {
            try {
                if (arrA.length <= i) {
                    return -1;
                } else {
                    if (arrB.length <= i) {
                        return 1;
                    }
                    if (Integer.parseInt(arrA[i]) != Integer.parseInt(arrB[i])) {
                        if (Integer.parseInt(arrA[i]) < Integer.parseInt(arrB[i])) {
                            return -1;
                        } else if (Integer.parseInt(arrA[i]) > Integer.parseInt(arrB[i])) {
                            return 1;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log("version compare failed...");
                return 0;
            }
        }
        return 0;
    }

    public static InputStream openAsset(String assetPath) {
        Logger.log("reading from assets: " + assetPath);
        // Reads from the classpath under /assets/, not through the Android AssetManager, and
        // getResourceAsStream yields null when nothing is found there.
        return SoLoader.class.getResourceAsStream("/assets/" + assetPath);
    }

    public static String resolveSoPath(Context ctx) {
        Logger.log("JAR VERSION: " + EnvironmentHolder.getJarVersion());
        String soName = buildSoName(ctx, EnvironmentHolder.getJarVersion());
        File soFile = new File(EnvironmentHolder.getSoDirectory(ctx.getFilesDir().getPath()) + "/" + soName);
        String soPath = null;
        // A file named for the jar version is used as soon as it exists, without the hash check
        // applied to the fallback below.
        if (soFile.exists()) {
            soPath = soFile.getPath();
        }
        if (!TextUtils.isEmpty(soPath)) {
            Logger.log("LOAD CURRENT JAR VERSION SO: " + soPath);
            return soPath;
        }
        // Fallback is the newest verified library in the directory, and FileChecker.verify runs
        // again before its path is used.
        String latestSoName = findLatestSo(ctx, EnvironmentHolder.getSoDirectory(ctx.getFilesDir().getPath()));
        Logger.log("latest context so name  " + latestSoName);
        String soPathAlt = null;
        if (!TextUtils.isEmpty(latestSoName)) {
            File latestSoFile = new File(EnvironmentHolder.getSoDirectory(ctx.getFilesDir().getPath()) + "/" + latestSoName);
            if (latestSoFile.exists()) {
                if (FileChecker.verify(ctx, latestSoFile)) {
                    soPathAlt = latestSoFile.getAbsolutePath();
                }
            }
        }
        if (!TextUtils.isEmpty(soPathAlt)) {
            Logger.log("LOAD SO: " + soPathAlt);
            soPath = soPathAlt;
        } else {
            // As a last resort, the asset named for Config.getVersionNum() is copied into the
            // library directory, and the result is null if that copy fails.
            String alternativeSoName = buildSoName(ctx, Config.getVersionNum());
            Logger.log("LOAD DEFAULT SO: " + alternativeSoName);
            soPath = extractSo(ctx, alternativeSoName);
        }
        return soPath;
    }

    public static String buildSoName(Context ctx, String version) {
        return "libkh_" + GbaSession.getPlatformTag() + "-" + version + ".so";
    }

    /**
     * Copies the named asset into the library directory in 1024-byte chunks, replacing any
     * existing file, and returns the absolute path when the stream ends. The hash is recorded only
     * after the full copy is flushed. Any exception is logged by class name and yields null, and
     * both streams are closed in finally either way.
     */
    private static String extractSo(Context ctx, String soName) {
        String extractedSoPath = null;
        InputStream ins = null;
        FileOutputStream fos = null;
        try {
            byte[] buf = new byte[1024];
            File file = new File(EnvironmentHolder.getSoDirectory(ctx.getFilesDir().getPath()) + "/" + soName);
            if (file.exists()) {
                Logger.log("so existed ");
                file.delete();
            }
            fos = new FileOutputStream(file);
            ins = ctx.getAssets().open(soName);
            if (ins == null) {
                return null;
            }
            int total = 0;
            while (true) {
                int len = ins.read(buf);
                if (len > 0) {
                    fos.write(buf, 0, len);
                    total += len;
                } else {
                    fos.flush();
                    Logger.log(" total " + total);
                    FileChecker.record(ctx, file);
                    extractedSoPath = file.getAbsolutePath();
                    return extractedSoPath;
                }
            }
        } catch (Exception e) {
            Logger.logError(e.getClass().getName());
        } finally {
            GbaSession.closeQuietly(fos);
            GbaSession.closeQuietly(ins);
        }
        return extractedSoPath;
    }

    /**
     * Scans for files named libkh_..., takes the text between the first '-' and the first ".so" as
     * the version, and keeps the highest version whose file hash matches the value in Prefs,
     * starting from the jar version as baseline. Returns null if the folder is missing or
     * unreadable.
     */
    private static String findLatestSo(Context ctx, String soFolderPath) {
        boolean foundLatestVer = false;
        File soFolder = new File(soFolderPath);
        if (!soFolder.exists()) {
            return null;
        } else {
            File[] files = soFolder.listFiles();
            if (files != null) {
                String latestSoVersion = EnvironmentHolder.getJarVersion();
                for (File file : files) {
                    Logger.log("parsing file: " + file.getAbsolutePath());
                    String fileName = file.getName();
                    if (fileName.startsWith("libkh_")) {
                        int startIndex = fileName.indexOf("-");
                        int endIndex = fileName.indexOf(".so");
                        if (startIndex <= 0 || endIndex <= 0) {
                            continue;
                        }
                        String ver = fileName.substring(startIndex + 1, endIndex);
                        // A file is a candidate only if compareVersion ranks it at or above the
                        // current best.
                        if (compareVersion(latestSoVersion, ver) <= 0) {
                            try {
                                // the stored hash is keyed by the Base64 of the file path
                                if (!FileChecker.verifyHash(file, Prefs.getValue(ctx, Base64.encode(file.getPath().getBytes("utf-8")), ""))) {
                                    Logger.log("hash don't match: " + file.getAbsolutePath());
                                } else {
                                    latestSoVersion = ver;
                                    if (ver.equals(EnvironmentHolder.getJarVersion())) {
                                        foundLatestVer = true;
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                Logger.logError(e.getClass().getName());
                            }
                        }
                    }
                }
                // If the best is still the jar version, either nothing passed or the jar-version
                // file itself passed, and the flag tells these two cases apart.
                if (latestSoVersion.equals(EnvironmentHolder.getJarVersion()) && !foundLatestVer) {
                    return null;
                } else {
                    Logger.log("latest so version: " + latestSoVersion);
                    // The name is rebuilt with the current platform tag, so a verified file with
                    // another tag gives null unless a file with this tag and version exists.
                    File latestSoFile = new File(soFolderPath + "/libkh_" + GbaSession.getPlatformTag() + "-" + latestSoVersion + ".so");
                    return latestSoFile.exists() ? "libkh_" + GbaSession.getPlatformTag() + "-" + latestSoVersion + ".so" : null;
                }
            } else {
                return null;
            }
        }
    }
}
