/*
 * Gathers runtime facts about the device and app for the telephony code: screen size and
 * orientation, density, app version, a release channel read from an asset XML, network state and
 * the carrier APN proxy. One shared instance is built from the application context. Its version,
 * density and orientation fields keep defaults until onConfigurationChanged (or attach) runs.
 * networkConnectionChange must run before isNetworkAvailable, since it stores the Context that
 * method uses; it also sets or clears the JVM-wide HTTP proxy properties and the Basic login kept
 * here. Static helpers read OS, storage, package and network details directly, and the screen-size
 * helpers share static fields with the instance.
 */
package com.iflytek.common.telephony.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.http.HttpHost;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.chinamobile.cmccwifi.utils.Base64Encoder;
import com.iflytek.common.log.LogUtil;

/**
 * 软件运行环境，如运行平台、显示分辨率、网络设置等。
 */
public final class Environment {

	public static final int LDPI_240 = 240;
	public static final int MDPI_320 = 320;
	public static final int HDPI_480 = 480;
    public static final int HDPI_540 = 540;
	public static final int HDPI_640 = 640;
    public static final int HDPI_720 = 720;

	private static final String TAG = "Environment"; 

    /**
     * Path inside the app's assets that readChannelConfig opens to find the channel id and name.
     */
    private static final String ASSET_CHANNEL_CONFIG = "config/channel_config.xml";  // 渠道

    public static final String PLATFORM = "android";

	/** 配置信息 */
	private Configuration mConfig = new Configuration();
	/** 程序当前版本号 */
	private int mVersionCode ;
	/** 网络的账号和密码，使用http basic authentation */
	private String mBasicLogin = null;
	/** 代理地址 */
	private HttpHost mHttpHost = null;
	/** 该程序是否可用网络 */
	private boolean mNetworkAvailable;
	/** 设备显示宽 */
	private static int mScreenWidth ;
	/** 设备显示高 */
	private static int mScreenHeight ;
	/** 当前程序是否为横屏显示 */
	private boolean mIsLandscape ;
	/** 设备Android SDK版本号 */
	private int mSdkVersion ;
	/** 软件渠道号 */
	private String mChannelId;
	/** 软件渠道名 */
	private String mChannelName;
	/** 软件版本号 */
	private String mVersionName;
	/** 应用层全局配置参数类 */
	private AppConfig mAppConfig;
	/** 单例模式 */
	private static volatile Environment mInstance;
	/** 网络状态检测使用的Context */
	private Context mContext;
	/** 显示分辨率的像素点密度 */
	private float mDensity;
	/**
	 * Becomes true after the first density read, so later configuration changes keep that first
	 * value.
	 */
	private boolean mDensityFetched = false;

	/** 显示区域的宽度像素 */
	private int mDisplayMetricsWidth;

	/**
	 * Receives the application context from getInstance. The AppConfig is given a TelephonyInfo
	 * built on that same context before the constructor returns.
	 */
	private Environment(Context context) {
		mAppConfig = new AppConfig(context);
		TelephonyInfo simInfoManager = new TelephonyInfo(context);
		mAppConfig.setTelephonyInfo(simInfoManager);
	}

	/**
	 * Double-checked locking on the class, together with the volatile field, creates the instance
	 * at most once. Later calls return that instance whatever context they pass, and the
	 * constructor always gets the application context, not the caller's.
	 */
	public static Environment getInstance(Context context) {
		if (mInstance == null) {
			synchronized (Environment.class) {
				if (mInstance == null) {
					mInstance = new Environment(context
							.getApplicationContext());
				}
			}
		}
		return mInstance;
	}

	/**
	 * 设置设备显示配置参数
	 * @param newConfig
	 * @param context
	 */
	public void onConfigurationChanged(Configuration newConfig, Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// With no default display, size, density and orientation keep their earlier values, while
		// version and channel below are still refreshed.
		Display display = wm.getDefaultDisplay();// 判断横竖屏
		if (display != null) {
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			// Stored on every call, unlike the screen size below, which is replaced only on an
			// orientation change or while still unset.
			mDisplayMetricsWidth = dm.widthPixels;
			// 方向变化或尚未取得尺寸时才更新屏幕宽高
			if (mConfig.orientation != newConfig.orientation || mScreenWidth <= 0 || mScreenHeight <= 0) {
				// mConfig still holds the previous configuration here because updateFrom runs
				// later; moving that call above this check would hide every orientation change.
				// These are static fields, which the static getScreenWidth(Context) and
				// getScreenHeight(Context) also fill.
				mScreenWidth = display.getWidth();// 手机屏幕宽
				mScreenHeight = display.getHeight();// 手机屏幕高
			}

			if (!mDensityFetched) {
				mDensity = dm.density;
				mDensityFetched = true;
			}
			// Equal sides count as landscape: 1080x1080 sets mIsLandscape true, and 1080x1920 sets
			// it false.
			if (mScreenHeight > mScreenWidth) { // 竖屏
				mIsLandscape = false;

			} else { // 横屏
				mIsLandscape = true;
			}
		}
		
		// If the package is not found, mVersionName falls back to 1.1.0 while mVersionCode keeps
		// its previous value, which is 0 on the first call.
		try {
			mVersionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			mVersionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			mVersionName = "1.1.0";
		}
		
		// Runs after the orientation check above, so the next call compares against this
		// configuration.
		mConfig.updateFrom(newConfig);
		
        // getChannelId reads the asset only while mChannelId is null, so once an id has been found
        // later calls reuse it.
        mAppConfig.setChannelId(getChannelId(context, ASSET_CHANNEL_CONFIG));
        final String baseUrl = "http://api.example/openapi/do";
        
        Log.i("CHANNEL", "channel id = " + mAppConfig.getChannelId() + 
                         " channel url = " + baseUrl +
                         " version = " + mAppConfig.getVersion());
	}
	
	/**
	 * Takes the display configuration and app data of the context, as onConfigurationChanged.
	 */
	public void attach(Configuration config, Context context) {
		onConfigurationChanged(config, context);
	}

	/**
	 * App id of the speech services (manifest meta-data IFLYTEK_APPID), null without one.
	 */
	public String getAppId() {
		return mAppConfig.getAppId();
	}

	public String getVersionName(){
		return mVersionName;
	}
	
	public int getVersionCode(){
		return mVersionCode;
	}
	
	/**
	 * 获取当前网络是否可用 判断该程序是否可用网络而设定此方法
	 * 
	 * @return
	 */
	public boolean isNetworkAvailable() {
		// Relies on mContext, which only networkConnectionChange assigns; the answer also
		// refreshes the cached mNetworkAvailable.
		NetworkHelper conMgr=new NetworkHelper(mContext);
		mNetworkAvailable=conMgr.isConnected();
		return mNetworkAvailable;
	}

	/**
	 * 网络状态发生改变。
	 * 
	 * @param context
	 */
	public void networkConnectionChange(Context context,
			TelephonyInfo telephonyManager) {

		// The context passed here becomes mContext for later isNetworkAvailable calls. Wi-Fi
		// clears any proxy, and every other reported type looks the proxy up from the APN.
		NetworkHelper conMgr=new NetworkHelper(context);
		mContext = context;
		mNetworkAvailable = conMgr.isConnected();
		int networkType=conMgr.getNetworkType();
		
		if (networkType==ConnectivityManager.TYPE_WIFI) {
			removeNetwordProxy();
		} else {
			setNetworkProxy(context, telephonyManager);
		}
	}

	/**
	 * 设置网络代理。
	 * 
	 * @param context
	 */
	private void setNetworkProxy(Context context,
			TelephonyInfo telephonyManager) {
        
        // A missing APN entry, or an empty proxy host or port, takes the else branch and clears
        // the proxy.
        ApnManager apnMgr = new ApnManager(context, telephonyManager);
        ApnInfo apnEntiry = apnMgr.getApnInfo();

		// 找出代理地址
		if (apnEntiry != null
				&& apnEntiry.getProxyHost() != null
				&& apnEntiry.getProxyHost().length() > 0
				&& apnEntiry.getProxyPort() != null
				&& apnEntiry.getProxyPort().length() > 0) {
			// These are process-wide JVM properties, so any HTTP client in the process that
			// honours them goes through the APN proxy, not only callers of getHttpHost.
			Properties prop = System.getProperties();
			prop.put("proxySet", "true");
			prop.setProperty("http.proxyHost", apnEntiry.getProxyHost());
			prop.setProperty("http.proxyPort", apnEntiry.getProxyPort());
			LogUtil.e("Environment","set proxy:"+apnEntiry.getProxyHost()+" / "+apnEntiry.getProxyPort());
			// A port that is not a number makes parseInt throw here after the system properties
			// are already set, and mHttpHost keeps its earlier value.
			mHttpHost = new HttpHost(apnEntiry.getProxyHost(), Integer
					.parseInt(apnEntiry.getProxyPort()));
		} else {
			removeNetwordProxy();
		}

		// 找出账号和密码
		if (apnEntiry != null
				&& apnEntiry.getUsername() != null
				&& apnEntiry.getUsername().length() > 0
				&& apnEntiry.getPassword() != null) {
			// Only the username must be non-empty; an empty password still yields a login, so user
			// u with password "" encodes "u:". The stored value is the Base64 text alone, without
			// any header prefix.
			String authentication = apnEntiry.getUsername() + ":"
					+ apnEntiry.getPassword();
			mBasicLogin = new String(Base64Encoder.encode(authentication.getBytes()));
		} else {
			mBasicLogin = null;
		}
	}

	/**
	 * 清除网络代理信息。
	 */
	private void removeNetwordProxy() {
		// Also called from setNetworkProxy when the APN has no proxy. That call resets the login
		// too, which setNetworkProxy then recomputes from the APN.
		Properties prop = System.getProperties();
		prop.remove("proxySet");
		prop.remove("http.proxyHost");
		prop.remove("http.proxyPort");
		mBasicLogin = null;
		mHttpHost = null;
	}

	/**
	 * 返回设定的代理信息。
	 * @return
	 */
	public HttpHost getHttpHost() {
		// Null on Wi-Fi, without an APN proxy, or before networkConnectionChange has run.
		return mHttpHost;
	}

	/**
	 * 返回设定的Basic认证登录名。
	 * @return
	 */
	public String getBasicLogin() {
		// Null unless the last non-Wi-Fi networkConnectionChange found an APN username.
		return mBasicLogin;
	}

    /**
     * 获取配置信息
     * 
     * @return
     */
    public Configuration getConfiguration() {
        // Returns the live object, which onConfigurationChanged updates in place.
        return mConfig;
    }

    /**
     * 设备分辨率，决定应显示何种分辨率资源
     * 
     * @return
     */
    public String getSysResolution() { 
    	// When orientation and sizes come from the same onConfigurationChanged call, this picks
    	// the shorter side: portrait 1080x1920 gives "1080", and landscape 1920x1080 also gives
    	// "1080".
    	return isScreenLandscape() ? String.valueOf(mScreenHeight) : String.valueOf(mScreenWidth);
    }

    /**
     * 获取显示类宽
     * 
     * @return mScreenWidth
     */
    public int getScreenWidth() {
        return mScreenWidth;
    }
    
    /**
     * 获取显示类高
     * 
     * @return mScreenHeight
     */
    public int getScreenHeight() {
        return mScreenHeight;
    }
    
    /**
     * 绝对的屏幕宽度
     * @return
     */
    public int getAbsScreenWidth(){
    	// Gives the portrait-orientation width whatever the current orientation: a landscape
    	// 1920x1080 reading returns 1080, the same as portrait 1080x1920.
    	return mIsLandscape ? mScreenHeight : mScreenWidth;
    }
    /**
     * 绝对的屏幕高
     * @return
     */
    public int getAbsScreenHeight(){
    	// Counterpart of getAbsScreenWidth: both 1920x1080 landscape and 1080x1920 portrait return
    	// 1920.
    	return mIsLandscape ? mScreenWidth : mScreenHeight;
    }

    /**
     * 获取sdk版本号
     * 
     * @return mSdkVersion 
     */
    public int getSdkVersion() {
        // 0 marks the value as not yet read; Build.VERSION.SDK holds the API level as a string,
        // parsed on first use and then cached.
        if (mSdkVersion == 0) {
            mSdkVersion = Integer.parseInt(Build.VERSION.SDK);
        }
        return mSdkVersion;
    }

    /**
     * 当前是否为横屏
     * 
     * @return true 横屏 false 竖屏
     */
    public boolean isScreenLandscape() {
        return mIsLandscape;
    }

    /**
     * 获取软件发布渠道号
     * 
     * @return
     */
    public String getChannelId(Context context, String channelFile) {
        // Once an id is cached the asset is not read again; when the asset has no id element,
        // every call parses it again.
        if (mChannelId == null) {
            readChannelConfig(context, ASSET_CHANNEL_CONFIG);
        }
        return mChannelId;
    }

    /**
     * 获取软件发布渠道名
     * 
     * @return
     */
    public String getChannelName(Context context, String channelFile) {
        // Reads channelFile only while no name is cached; one read fills both id and name when the
        // file has both elements.
        if (mChannelName == null) {
            readChannelConfig(context, channelFile);
        }
        return mChannelName;
    }

    /**
     * 从assets读取渠道配置
     * 
     * @param channelFile
     */
    private void readChannelConfig(Context context, String channelFile) {
        // If opening the asset or setInput fails, the exception is only printed and parsing is
        // still attempted below. Exceptions of the three caught types are printed there and leave
        // the fields unchanged.
        XmlPullParser xpp = Xml.newPullParser(); // used to parse the xml file
        InputStream input = null;
        try {
            input = context.getAssets().open(channelFile);
            xpp.setInput(input, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        try {
            int eventType = xpp.getEventType();
            // tag records which element's text is expected: 1 after an id start tag, 2 after a
            // name start tag, 0 after any end tag, so whitespace between elements is ignored. For
            // example, <channel><id>12</id><name>abc</name></channel> sets id "12" and name "abc",
            // and a later id element overwrites an earlier one.
            int tag = 0;
            // while not end of the xml file
            while (eventType != XmlPullParser.END_DOCUMENT) {
                //start tag
                if (eventType == XmlPullParser.START_TAG) {
                    // get the tag name
                    String tagName = xpp.getName();
                    if (tagName.equalsIgnoreCase("id")) {
                        tag = 1;
                    } else if (tagName.equalsIgnoreCase("name")) {
                        tag = 2;
                    }
                }
                //end tag
                else if (eventType == XmlPullParser.END_TAG) {
                    tag = 0;
                }
                //text of the current tag
                else if (eventType == XmlPullParser.TEXT) {
                    if (tag == 1) {
                        mChannelId = xpp.getText();
                    } else if (tag == 2) {
                        mChannelName = xpp.getText();
                    } 
                }
                //next tag
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Closed once parsing ends, whether it succeeded or not; input stays null when the asset
        // could not be opened.
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 获得设备的像素点密度
     * @return
     */
    public float getDensity(){
    	// 0 until onConfigurationChanged has run with a display; after that it stays the first
    	// density read.
    	return mDensity;
    }

    public int getDisplayMetricsWidth() {
        // Width in pixels from DisplayMetrics, refreshed on every onConfigurationChanged, unlike
        // the orientation-gated mScreenWidth.
        return mDisplayMetricsWidth;
    }

    /**
     * 获取应用层配置参数类
     * @return 应用层配置参数类
     */
    public AppConfig getAppConfig() {
        return mAppConfig;
    }
	
	  /**
	   * 获取Android操作系统内部版本号
	   * @return Android API Level
	   */
	   public static int getOSVersionCode(){
	     return  android.os.Build.VERSION.SDK_INT;
	   }
	   
		/**
		 * 检测外部存储是否存在
		 * @return true or false
		 */
		public static boolean isExternalStorageAvailable() {
		    // True only in the mounted state; read-only or removed media return false.
		    return android.os.Environment.getExternalStorageState().equals(
		        android.os.Environment.MEDIA_MOUNTED);
		}

		/**
		 * 获取内部存储数据空间
		 * @return ROM数据存储空间大小，单位为M (1024 * 1024) bytes
		 */
		public static long getRomAvailableSize() {
		    String path = android.os.Environment.getDataDirectory().getAbsolutePath();
		    StatFs fileStats = new StatFs(path);
		    // Both factors are cast to long before multiplying so the product cannot overflow int.
		    // The result is whole MiB, truncated: 1,000,000 free blocks of 4096 bytes give
		    // 4,096,000,000 bytes and then 3906.
		    fileStats.restat(path);
		    return ((long) fileStats.getAvailableBlocks() * (long) fileStats.getBlockSize())
		            / 1024 / 1024;
		}

    /**
     * 获取Android操作系统版本名称
     * @return Android OS Version Name
     */
    public static String getOSVersionName() {
        return  android.os.Build.VERSION.RELEASE;
    }
    

    /**
     * 手机型号
     * 
     * @return 
     */
	public static String getPhoneModel(){
		return android.os.Build.MODEL;
	}

    /**
     * 获取当前显示屏幕的宽度
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        // Fills the static field shared with the instance only while it is 0; after that the value
        // is kept until onConfigurationChanged replaces it.
        if (mScreenWidth == 0) {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            mScreenWidth = windowManager.getDefaultDisplay().getWidth();
        }
        return mScreenWidth;
    }

    /**
     * 获取当前显示屏幕的高度
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        // Same lazy fill as getScreenWidth(Context), applied to the shared height field.
        if (mScreenHeight == 0) {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            mScreenHeight = windowManager.getDefaultDisplay().getHeight();
        }
        return mScreenHeight;
    }

    /**
     * 获取当前安装程序的版本号
     * @param context
     * @return
     */
    public static int getMyVersionCode(Context context) {
        // Returns 0 when the lookup fails; the exception is only logged.
        int versionCode = 0;
        try {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo packageInfo = pkgManager.getPackageInfo(context
                    .getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            LogUtil.e(TAG, "getMyVersionCode()", e);
        }
        return versionCode;
    }

    /**
     * 获取当前安装程序的版本名称
     * @param context
     * @return
     */
    public static String getMyVersionName(Context context) {
        // Null when the lookup fails, unlike the instance field, which falls back to 1.1.0.
        String versionName = null;
        try {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo packageInfo = pkgManager.getPackageInfo(context
                    .getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            LogUtil.e(TAG, "getMyVersionName()", e);
        }
        return versionName;
    }
    	
	/**
	 * 是否Wifi环境
	 * @return
	 */
	public static boolean isWifi(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as not Wi-Fi.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null
				&& info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

    /**
     * 告知服务器当前网络类型
     * @return
     */
    public static String getNetworkTypeName(Context context) {
    	// A null context gives an empty string, while a missing TelephonyManager leaves nt at 0
    	// and gives "UNKNOWN;0".
    	if(context == null){
    		return "";
    	}
        String ret = "UNKNOWN";
        int nt = 0;
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        if (tm != null) {
            nt = tm.getNetworkType();
        }
        // The result is the name plus the raw code, for example "LTE;13". Codes without a case,
        // such as 0, become "UNKNOWN;" followed by the code.
        switch (nt) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                ret = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                ret = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                ret = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                ret = "EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                ret = "EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                ret = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                ret = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                ret = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                ret = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                ret = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                ret = "IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                ret = "EVDO_B";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                ret = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                ret = "EHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                ret = "HSPAP";
                break;
            default:
                ret = "UNKNOWN";
                break;
            }
        return ret + ";" + nt;
    }
}
