/*
 * Acts as a facade that loads the roaming implementation from a jar at runtime and forwards the
 * public API to it. moduleInit first compares the stored app version code with the current one and
 * deletes three database files after an upgrade. It then installs the jar into the files
 * directory, loads the implementation class with a DexClassLoader and keeps its singleton as the
 * delegate. Finally it replays every option buffered in optionsMap. Calls must go sharedInstance,
 * optionally setOption, then moduleInit; every other API method throws if no delegate was loaded.
 */
package com.ixtetor.wifi.roaming;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.util.FileUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

public class IxtetorWifiRoaming implements IxtetorWifiRoamingApi {

    private static final String TAG = IxtetorWifiRoaming.class.getSimpleName();

    /**
     * This class itself returns only IXTETOR_OK, from setOption before loading, and ERR_FAILED,
     * from moduleInit. Any other code can only arrive as a return value passed through from the
     * loaded implementation.
     */
    public static final int IXTETOR_OK       = 0;    // success
    public static final int ERR_FAILED      = 1000; // failed result
    public static final int ERR_PB_NOT_FOUND        = 1001; // cannot find phone book
    public static final int ERR_CFG_NOT_FOUND       = 1002;
    public static final int ERR_READ_PB_ERR = 1003; // read pb error
    public static final int ERR_READ_CFG_ERR        = 1004; // read cfg error
    public static final int ERR_INTERNET_ERROR      = 1009; // The device is not connect to the Internet
    public static final int ERR_INVALID_UPDATE_MODULE       = 1011;
    public static final int ERR_INVALID_OPTION_FLAG = 1012; // invalid option flag
    public static final int ERR_INVALID_OPTION_VALUE        = 1013; // invalid option value for the specified option
    public static final int ERR_INVALID_ACCOUNT              = 1021; // invalid account
    public static final int ERR_INVALID_URL              = 1022;
    public static final int ERR_LOGIN_URL_NOT_FOUND         = 1023;
    public static final int ERR_LOGOFF_URL_NOT_FOUND        = 1024;
    public static final int ERR_INVALID_WISPR_RESPONSE      = 1025; // invalid response received
    public static final int ERR_INVALID_RESOURCE  = 1026; // invalid HTTP resource
    public static final int ERR_ABORT_UNSUPPORTED   = 1027; // abort unsupported
    public static final int ERR_INVALID_PARAM   = 1028;
    public static final int ERR_PARTNER_NOT_FOUND       = 1029;
    public static final int ERR_FILE_NOT_FOUND              = 1030;
    public static final int ERR_WISPR_LOGIN_URL_NOT_FOUND   = 1031; // failed to get wispr login url
    public static final int ERR_SESSION_NOT_FOUND   = 1032; // session not found
    public static final int ERR_LIB_UNINITIALIZED   = 1033; // library uninitialized
    public static final int ERR_INTERFACE_BIND_ERROR        = 1034;
    public static final int ERR_LOGIN_TIMEOUT       = 1035; // Remote login time out
    public static final int ERR_INVALID_IMSI                = 1036; // invalid IMSI
    public static final int ERR_OPERATION_ONGOING   = 1041; // another operation is going on
    public static final int ERR_HTTP_TIMEOUT        = 1050;
    public static final int   ERR_SSL_ISSUER_NOT_ACCEPT       = 1051;
    public static final int   ERR_LOGIN_URL_NOT_HTTPS         = 1052;
    public static final int   ERR_LOGIN_URL_DOMAIN_NOT_MATCH  = 1053;
    public static final int   ERR_LOGIN_URL_IP_NOT_MATCH      = 1054;
    public static final int   ERR_SSL_CERTIFICATE_EXPIRED     = 1055;
    public static final int   ERR_SSL_CERTIFICATE_INVALID     = 1056;

    /**
     * A second group of codes with values far below the 1000 range; nothing in this class returns
     * them directly.
     */
    public static final int   ERR_LOGIN_REJECT            = 100;  // login reject
    public static final int   ERR_LOGIN_NETWORK_ERROR    = 105;  // login network error
    public static final int   ERR_LOGIN_ABORTED              = 151;  // login aborted
    public static final int   ERR_LOGIN_SUCCEEDED         = 50;  // login succeed
    public static final int   ERR_LOGIN_RADIUS_ERROR        = 102;  // radius error
    public static final int            ERR_GATEWAY_ERROR                     = 255;

    public static final int   ERR_PROXY_OPERATION               = 200;
    public static final int   ERR_AUTH_PENDING                  = 201;
    public static final int   ERR_ACCOUNT_REJECTED              = 30;
    public static final int   ERR_GATEWAY_TIMEOUT               = 21;

    /**
     * 1040 falls inside the 1000-range group, between ERR_INVALID_IMSI (1036) and
     * ERR_OPERATION_ONGOING (1041).
     */
    public static final int    IXTETOR_INTERNET_AVAILABLE = 1040;


    /**
     * This class never reads these or the NETWORK_TYPE values below: notifyNetworkState passes its
     * ints on without checking them against either set.
     */
    public static final int NETWORK_AVAILABLE_LOCAL = 0;
    public static final int NETWORK_AVAILABLE_ROAMING = 1;
    public static final int NETWORK_UNAVAILABLE = 2;

    public static final int NETWORK_TYPE_WIFI = 0;
    public static final int NETWORK_TYPE_MOBILE = 1;
    public static final int NETWORK_TYPE_WIMAX = 2;
    public static final int NETWORK_TYPE_ETHERNET = 3;
    public static final int NETWORK_TYPE_UNKNOWN = 4;

    /**
     * Created lazily by sharedInstance. No constructor is declared, so the implicit public one
     * also lets callers build separate instances, each with its own delegate and option buffer.
     */
    private static IxtetorWifiRoaming instance = null;
    /**
     * Both directory fields stay null until moduleInit runs, so their getters return null before
     * initialisation.
     */
    private String mFilesDir;
    private String mDatabaseDir;
    /**
     * Keeps one entry per option, and the last value set wins whatever its type. The value's
     * runtime type picks the overload on replay: setOption(opt, 5) stores an Integer and is
     * replayed through the int overload.
     */
    private HashMap<IxtetorOption,Object> optionsMap = new HashMap<IxtetorOption,Object>();
   
    public String getDatabaseDir() {
        return mDatabaseDir;
    }

    public String getFilesDir() {
        return mFilesDir;
    }

    /**
     * Null until moduleInit loads the implementation, and still null if loading failed; each
     * moduleInit call overwrites it.
     */
    private IxtetorWifiRoamingApi ixtetorIntance;

    private Context mContext;


    public Context getContext() {
        return this.mContext;
    }

    /**
     * Takes the database directory as a parameter that shadows the field; moduleInit passes the
     * field's value.
     */
    private void removeInstalledDatabases(String mDatabaseDir) {

        FileUtils.deleteFile(mDatabaseDir + File.separator + "roamingcfg.dat");
        FileUtils.deleteFile(mDatabaseDir + File.separator + "roamingpb.dat");
        FileUtils.deleteFile(mDatabaseDir + File.separator + "roamingdb.dat");
    }

    @Override
    public int moduleInit(Context context) {

        Log.d(TAG,"Initialize module ...");
        mContext = context;
        // The "tempdb" path is only used to derive the app's database directory; only its parent
        // is kept.
        mDatabaseDir = mContext.getDatabasePath("tempdb").getParent();
        mFilesDir = mContext.getFilesDir().getAbsolutePath();

        // A stored 0 means no version was ever saved, i.e. first run. For example, stored 3 with
        // current 4 deletes the databases and stores 4, while stored 4 with current 4 changes
        // nothing.
        int oldVersionCode = getInstalledVersionCode(mContext);
        int versionCode = ACNUtility.getPackageVersionCode(mContext);
        if (oldVersionCode == 0) {
            Log.i(TAG, "First run of App");
            saveInstalledVersionCode(mContext, versionCode);
        } else if (oldVersionCode != versionCode) {
            // databases from the previous version are dropped after an upgrade
            Log.i(TAG, "App had a replaced install");
            removeInstalledDatabases(mDatabaseDir);
            saveInstalledVersionCode(mContext, versionCode);
        }

        // The class loader below reads the jar from this path, so the installer has to run before
        // getSingletonInstance.
        String implJarPath = mFilesDir + File.separator + "roamingimpl.jar";

        RoamingJarInstaller implJar = new RoamingJarInstaller();
        implJar.init(context, implJarPath);

        String className = "com.ixtetor.wifi.roamingimpl.IxtetorRoamingImpl";
        // getSingletonInstance returns null on every failure it catches. A loaded object that did
        // not implement IxtetorWifiRoamingApi would instead fail this cast with a
        // ClassCastException.
        ixtetorIntance = (IxtetorWifiRoamingApi) getSingletonInstance(context, implJarPath, className);

        if (ixtetorIntance != null) {

            // apply options that were set before the implementation was loaded
            for (IxtetorOption option : optionsMap.keySet()) {
                // HashMap gives no iteration order, so options are replayed in an unspecified
                // order rather than the order they were set. The setOption overloads only ever
                // store these four types.
                Object value = optionsMap.get(option);
                if (value instanceof String) {
                    ixtetorIntance.setOption(option,(String)value);
                } else if (value instanceof LogLevel) {
                    ixtetorIntance.setOption(option,(LogLevel)value);
                } else if (value instanceof Boolean) {
                    ixtetorIntance.setOption(option,(Boolean)value);
                } else if (value instanceof Integer) {
                    ixtetorIntance.setOption(option,(Integer)value);
                }
            }
            // The delegate receives all buffered options before its own moduleInit runs, and its
            // result becomes this method's result.
            return ixtetorIntance.moduleInit(context);
        } else {
            // With no delegate, every later call except the setOption overloads and the getters
            // will throw.
            return ERR_FAILED;
        }
    }

    @Override
    public int moduleRelease() {

        // Every forwarding method uses this guard. Methods without a throws clause throw
        // IxtetorUninitializedException, so it is unchecked. Releasing does not clear the
        // delegate, so calls after moduleRelease are still forwarded.
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }

        return ixtetorIntance.moduleRelease();
    }

    public static IxtetorWifiRoaming sharedInstance() {

        // The check inside the class monitor makes only one thread create the instance when
        // several find it null at the same time.
        if (instance == null) {
            synchronized (IxtetorWifiRoaming.class) {
                if (instance == null) {
                    instance = new IxtetorWifiRoaming();
                }
            }

        }
        return instance;
    }

    /**
     *
     * @return The phone book information. {@link IxtetorPhoneBookInfo}
     */

    @Override
    public IxtetorPhoneBookInfo getPhoneBookInfo() {

        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }

        return ixtetorIntance.getPhoneBookInfo();
    }

    @Override
    public IxtetorSDKInfo getSDKInfo() {

        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }

        return ixtetorIntance.getSDKInfo();
    }

    @Override
    public InputStream getSDKLog() {

        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }

        return ixtetorIntance.getSDKLog();
    }

    @Override
    public String getLogFile() {

        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }

        return ixtetorIntance.getLogFile();
    }

    @Override
    public IxtetorHotspotInfo getHotspotInfo(String SSID) {

        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }

        return ixtetorIntance.getHotspotInfo(SSID);
    }


    public int getInstalledVersionCode(Context context) {
        // Defaults to 0 when the "VersionCode" key is absent; moduleInit relies on that 0 to
        // detect a first run.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("VersionCode", 0);
    }

    public boolean saveInstalledVersionCode(Context context, int versionCode) {
        // commit writes synchronously and reports success. moduleInit ignores the result, so if
        // the write fails the same version comparison happens again on the next init.
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("VersionCode", versionCode).commit();
    }

    @Override
    public IxtetorHotspotInfo selectHotspotInfo(List<IxtetorHotspotInfo> hotspotList) {

        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }

        return ixtetorIntance.selectHotspotInfo(hotspotList);
    }

    @Override
    public int login(String SSID, String username, String password) {

        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.login(SSID, username, password);
    }

    @Override
    public int logoff() {

        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.logoff();
    }

    @Override
    public int loginAbort() {

        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.loginAbort();
    }

    @Override
    public int setOption(IxtetorOption option, boolean value) {
        // The value is buffered even when a delegate exists, so a later moduleInit replays it.
        // Before loading, IXTETOR_OK is returned without any validation, and the delegate's own
        // check only happens at replay, where its result is discarded.
        optionsMap.put(option,value);
        if (ixtetorIntance != null) {
            return ixtetorIntance.setOption(option,value);
        }
        return IXTETOR_OK;
    }

    @Override
    public int setOption(IxtetorOption option, String value) {
        // Same buffering rule as the boolean overload; a null String is stored, but on replay it
        // fails every instanceof test and is skipped.
        optionsMap.put(option,value);
        if (ixtetorIntance != null) {
            return ixtetorIntance.setOption(option,value);
        }
        return IXTETOR_OK;
    }


    @Override
    public int setOption(IxtetorOption option, LogLevel value) {
        // Same buffering rule as the other overloads; a null LogLevel is stored but skipped on
        // replay because it matches no instanceof test.
        optionsMap.put(option,value);
        if (ixtetorIntance != null) {
            return ixtetorIntance.setOption(option,value);
        }
        return IXTETOR_OK;
    }


    @Override
    public int setOption(IxtetorOption option, int value) {
        // The int is boxed to Integer, which is the type the replay loop in moduleInit tests for.
        optionsMap.put(option,value);
        if (ixtetorIntance != null) {
            return ixtetorIntance.setOption(option,value);
        }
        return IXTETOR_OK;
    }

    @Override
    public void notifyNetworkState(int networkType,int networkState,boolean enableBroadcast) {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        // The three arguments reach the implementation unchanged; this class validates none of
        // them.
        ixtetorIntance.notifyNetworkState(networkType,networkState,enableBroadcast);
    }

    @Override
    public boolean isInternetConnect(String checkingPageURL, String userAgent, String
            checkPageContent, int timeout) {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        // Every argument, including the timeout, is passed through as given.
        return ixtetorIntance.isInternetConnect(checkingPageURL,userAgent,checkPageContent,timeout);    }

    @Override
    public boolean isInternetConnectedViaWiFi() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.isInternetConnectedViaWiFi();
    }


    @Override
    public ACNLoginCollectedInfo getCollectedInfo() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getCollectedInfo();
    }

    @Override
    public int upgrade() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.upgrade();
    }

    // loads the class from the jar and calls its static sharedInstance()
    private Object getSingletonInstance(Context context, String jarPath, String className){

        Object ixtetorRoamingImpl = null;

        // The app's files directory serves as the optimized-dex output directory, and the native
        // library path is null. Because the app class loader is the parent, shared types such as
        // IxtetorWifiRoamingApi resolve from the app, which is what lets moduleInit cast the
        // result.
        String userLib = context.getFilesDir().getAbsolutePath();
        DexClassLoader dCl = new DexClassLoader(jarPath, userLib, null,
                context.getClassLoader());
        try {

            // Passing true initialises the class, so its static initialisers run here.
            Class<?> loadedClass = Class.forName(className, true, dCl);
            if (loadedClass != null) {
                Method factoryMethod;
                try {
                    // getDeclaredMethod only finds a no-argument sharedInstance declared on this
                    // exact class, not one inherited from a superclass.
                    factoryMethod = loadedClass.getDeclaredMethod("sharedInstance");
                    try {
                        // For a static method the receiver argument is ignored, so passing the
                        // Class object has no effect on the call.
                        ixtetorRoamingImpl = factoryMethod.invoke(loadedClass);
                    } catch (IllegalArgumentException e) {
                        // Only the listed exceptions are caught. Each one is logged and leaves the
                        // result null, which moduleInit turns into ERR_FAILED.
                        ACNLog.e(TAG, e);
                    } catch (InvocationTargetException e) {
                        ACNLog.e(TAG, e);
                    }
                } catch (SecurityException e1) {
                    ACNLog.e(TAG, e1);
                } catch (NoSuchMethodException e1) {
                    ACNLog.e(TAG, e1);
                }
            }
        } catch (ClassNotFoundException e2) {
            ACNLog.e(TAG, e2);
        } catch (IllegalAccessException e2) {
            ACNLog.e(TAG, e2);
        }
        return ixtetorRoamingImpl;
    }

    @Override
    public ActivationResponse activate(String ssid, URI url, int timeout,
                            ACNLoginCollectedInfo collectedInfo, int maxRedirectCount)
            throws IOException, URISyntaxException {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        // The declared IOException and URISyntaxException come from the delegate and propagate to
        // the caller without being wrapped.
        return ixtetorIntance.activate(ssid,url,timeout,collectedInfo,maxRedirectCount);
    }

    @Override
    public List<String> getRegionList() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getRegionList();
    }

    @Override
    public List<String> getOperatorList() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getOperatorList();
    }

    @Override
    public List<String> getSupportedSSID() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getSupportedSSID();
    }

    @Override
    public List<IxtetorHotspotInfo> getHotspotInfoByOperatorName(String operatorName) {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getHotspotInfoByOperatorName(operatorName);
    }

    @Override
    public List<IxtetorHotspotInfo> getHotspotInfoByRegionName(String regionName) {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getHotspotInfoByRegionName(regionName);
    }

    @Override
    public int configPEAP(String ssid, String userName,
                          String password) {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        // The SSID and credentials are forwarded as given; the returned int is the delegate's
        // result code.
        return ixtetorIntance.configPEAP(ssid,userName,password);
    }

    @Override
    public void uploadQoS() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        // Returns nothing, so any failure inside the delegate can only surface as an exception.
        ixtetorIntance.uploadQoS();
    }

}
