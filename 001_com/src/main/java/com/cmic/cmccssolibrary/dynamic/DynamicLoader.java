/*
 * Finds the login SDK's jar and native libraries, copies them into the app's private cmic_sso_sdk
 * directory, and loads SDK classes from that jar. The constructor runs resolveSdkFiles at once,
 * which picks a source from names stored through PrefsUtils. That source is the bundled assets on
 * first run, a downloaded update when one is recorded, or else the files already in place.
 * loadSdkClass injects the jar on its first successful call and then loads classes through this
 * class's own loader. The native library paths live in static fields, so getSoPath and
 * getTempSoPath report the most recent successful resolution across all instances.
 */
package com.cmic.cmccssolibrary.dynamic;

import android.content.Context;
import android.text.TextUtils;

import com.cmic.cmccssolibrary.util.CpuAbi;
import com.cmic.cmccssolibrary.util.DexInjector;
import com.cmic.cmccssolibrary.util.FileUtils;
import com.cmic.cmccssolibrary.util.DebugLog;
import com.cmic.cmccssolibrary.util.PrefsUtils;

import java.io.File;

/**
 * 动态加载类（1.取assets中默认jar包和so包 2.加载缓存更新中的jar包和so包）
 */
public class DynamicLoader {

    //jar绝对路径
    private String jarPath;
    //so绝对路径
    private static String soPath;
    //temp so绝对路径
    private static String tempSoPath;
    //是否加载成功
    private boolean loaded;
    //应用上下文
    private Context appContext;
    //sdk工作目录
    private String sdkDir;
    //temp so文件名
    private String tempSoName;
    /**
     * Set by injectClassLoader and null until a loadSdkClass call finds the jar on disk.
     */
    private ClassLoader classLoader;
    private String cpuAbi;

    public DynamicLoader(Context context) {
        appContext = context.getApplicationContext();
        sdkDir = context.getFilesDir().getAbsolutePath() + File.separatorChar + "cmic_sso_sdk";
        cpuAbi = CpuAbi.getCpuAbi();
        resolveSdkFiles(true);
    }

    /**
     * 加载sdk类
     */
    public Class loadSdkClass(String sdkClassName) throws ClassNotFoundException {
        if (TextUtils.isEmpty(sdkClassName)) {
            return null;
        }
        //判断是否加载成功
        if (!loaded) {
            // loaded is false when resolveSdkFiles found no usable jar, even after its retry.
            DebugLog.debug("DynamicLoader", "动态加载失败");
            return null;
        }
        //加载classloader
        if (null == classLoader) {
            // Injection is retried on each call until the jar exists, and then runs no more for
            // this instance because classLoader stays set.
            injectClassLoader();
        }
        //加载class
        if (null != classLoader) {
            return classLoader.loadClass(sdkClassName);
        }
        return classLoader.loadClass(sdkClassName);
    }

    /**
     * 加载assets中jar so 如果有加载更新的so 复制到私有目录 然后加载
     */
    private void resolveSdkFiles(boolean retriable) {
        // These three names describe the files last copied into sdkDir. An empty jar name means
        // nothing has been installed yet.
        String loadedSdkJarName = PrefsUtils.getString(appContext, "loaded_sdk_jar_name", null);
        String loadedSdkSoName = PrefsUtils.getString(appContext, "loaded_sdk_so_name", null);
        tempSoName = PrefsUtils.getString(appContext, "temp_sdk_so_name", null);

        DebugLog.debug("DynamicLoader", "加载判断|loadedSdkJarName： " + loadedSdkJarName);
        if (TextUtils.isEmpty(loadedSdkJarName)) {
            String assetSdkJarName = FileUtils.findAssetFileName(appContext, "quick_login_android");
            DebugLog.debug("DynamicLoader", "加载jar包和so包|assetSdkJarName： " + assetSdkJarName);
            // The main native library is matched by the full ABI, while the temp library uses a
            // family prefix. For example, cpuAbi "arm64-v8a" contains "arm", so tempSoName is
            // looked up with the prefix "libkh_armeabi_".
            String assetSdkSoName = FileUtils.findAssetFileName(appContext, "libkh_" + cpuAbi);
            if (cpuAbi.contains("arm")) {
                tempSoName = FileUtils.findAssetFileName(appContext, "libkh_armeabi_");
            } else if (cpuAbi.contains("mips")) {
                tempSoName = FileUtils.findAssetFileName(appContext, "libkh_mips_");
            } else if (cpuAbi.contains("x86")) {
                tempSoName = FileUtils.findAssetFileName(appContext, "libkh_x86_");
            }
            // The jar must copy. If there is no native library for this ABI, the jar alone counts
            // as success; otherwise both the ABI library and the temp library must copy as well.
            // Names are recorded only after every required copy succeeds.
            if (FileUtils.resetDir(sdkDir) && FileUtils.copyAssetFile(appContext, assetSdkJarName, sdkDir)) {
                if (TextUtils.isEmpty(assetSdkSoName)
                        || (FileUtils.copyAssetFile(appContext, assetSdkSoName, sdkDir)
                        && FileUtils.copyAssetFile(appContext, tempSoName, sdkDir))) {
                    PrefsUtils.putString(appContext, "loaded_sdk_jar_name", assetSdkJarName);
                    PrefsUtils.putString(appContext, "loaded_sdk_so_name", assetSdkSoName);
                    PrefsUtils.putString(appContext, "temp_sdk_so_name", tempSoName);
                    loaded = true;
                    loadedSdkJarName = assetSdkJarName;
                    loadedSdkSoName = assetSdkSoName;
                }
            }
        } else {
            // A recorded update version means a downloaded SDK in the stored cache directory
            // should replace the installed files.
            String cacheVersionNum = PrefsUtils.getString(appContext, "cache_update_version_number", null);
            if (!TextUtils.isEmpty(cacheVersionNum)) {
                String cacheSdkDir = PrefsUtils.getString(appContext, "cache_update_dir_path", null);
                String cacheSdkJarName = FileUtils.findFileName(cacheSdkDir, "quick_login_android");
                String cacheSdkSoName = FileUtils.findFileName(cacheSdkDir, "libkh_" + cpuAbi);
                if (cpuAbi.contains("arm")) {
                    tempSoName = FileUtils.findFileName(cacheSdkDir, "libkh_armeabi_");
                } else if (cpuAbi.contains("mips")) {
                    tempSoName = FileUtils.findFileName(cacheSdkDir, "libkh_mips_");
                } else if (cpuAbi.contains("x86")) {
                    tempSoName = FileUtils.findFileName(cacheSdkDir, "libkh_x86_");
                }
                if (FileUtils.resetDir(sdkDir)
                        && FileUtils.copyFile(cacheSdkDir, cacheSdkJarName, sdkDir)) {
                    if (TextUtils.isEmpty(cacheSdkSoName)
                            || (FileUtils.copyFile(cacheSdkDir, cacheSdkSoName, sdkDir)
                            && FileUtils.copyFile(cacheSdkDir, tempSoName, sdkDir))) {
                        // Clearing the cache directory and both update records after a successful
                        // copy makes each downloaded update apply once.
                        FileUtils.resetDir(cacheSdkDir);
                        PrefsUtils.putString(appContext, "loaded_sdk_jar_name", cacheSdkJarName);
                        PrefsUtils.putString(appContext, "loaded_sdk_so_name", cacheSdkSoName);
                        PrefsUtils.putString(appContext, "temp_sdk_so_name", tempSoName);
                        PrefsUtils.remove(appContext, "cache_update_version_number");
                        PrefsUtils.remove(appContext, "cache_update_dir_path");
                        loaded = true;
                        loadedSdkJarName = cacheSdkJarName;
                        loadedSdkSoName = cacheSdkSoName;
                    }
                }
            } else {
                // With no pending update, the recorded names are accepted as long as a jar with
                // the prefix still exists in sdkDir.
                String existSdkJarName = FileUtils.findFileName(sdkDir, "quick_login_android");
                if (!TextUtils.isEmpty(existSdkJarName) && new File(sdkDir, existSdkJarName).exists()) {
                    loaded = true;
                }
            }
        }

        if (loaded) {
            // In the already-installed branch, jarPath is built from the recorded name, not from
            // the name found on disk.
            jarPath = sdkDir + File.separatorChar + loadedSdkJarName;
            soPath = sdkDir + File.separatorChar + loadedSdkSoName;
            tempSoPath = sdkDir + File.separatorChar + tempSoName;
            DebugLog.debug("DynamicLoader", jarPath + " " + soPath);
        } else {
            // On failure the recorded names are wiped, and passing false caps resolveSdkFiles at
            // one extra pass.
            PrefsUtils.putString(appContext, "loaded_sdk_jar_name", null);
            PrefsUtils.putString(appContext, "loaded_sdk_so_name", null);
            PrefsUtils.putString(appContext, "temp_sdk_so_name", null);
            if (retriable) {
                resolveSdkFiles(false);
            }
        }
    }


    /**
     * 系统classloader注入
     */
    private void injectClassLoader() {
        // Returns with classLoader still null when no jar path was resolved or the file is gone.
        if (TextUtils.isEmpty(jarPath)) {
            DebugLog.debug("DynamicLoader", jarPath + " empty");
            return;
        } else {
            File file = new File(jarPath);
            if (!file.exists()) {
                DebugLog.debug("DynamicLoader", jarPath + " not exist");
                return;
            }
        }
        try {
            // Exceptions from DexInjector are only logged, and the loader below is assigned
            // anyway.
            DexInjector.inject(jarPath, sdkDir);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // the platform's loader holds no dex path list to join: the class comes from that loader as it is
            e.printStackTrace();
        }
        // SDK classes are then looked up through the loader that loaded DynamicLoader itself.
        classLoader = DynamicLoader.class.getClassLoader();
    }

    /**
     * Static, so it reflects the last instance that resolved successfully, and is null before any
     * has.
     */
    public static String getSoPath() {
        return soPath;
    }

    public static String getTempSoPath() {
        return tempSoPath;
    }
}
