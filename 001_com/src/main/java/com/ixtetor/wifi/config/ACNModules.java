/*
 * Holds the versions of the config database, phone book, roaming database and roaming SDK, plus
 * the last update and last check times, in the key-value store it inherits under the name
 * "Modules". One shared instance is built lazily from the context held by IxtetorWifiRoaming. Most
 * version getters read the saved string first and fall back to a built-in Version when it is null
 * or empty. The phone book getter reads ACNPhoneBookDb instead. Setters write a Version's
 * toString() under the same key that the matching getter reads.
 */
package com.ixtetor.wifi.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixtetor.wifi.database.ACNPbInfo;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ACNModules extends ACNConfigFile {
    private final static String TAG = ACNModules.class.getSimpleName();
    /**
     * Key names in the inherited store. The roaming database key has the same text as the package
     * meta-data name that getRoamingDbVersion falls back to.
     */
    private final static String KEY_CONFIG_DB_VERSION = "ConfigDbVersion";
    private final static String KEY_PHONEBOOK_VERSION = "PhoneBookVersion";
    private final static String KEY_ROAMING_DB_VERSION = "RoamingDbVersion";
    private final static String KEY_ROAMING_SDK_VERSION = "RoamingSdkVersion";
    private final static String KEY_LAST_UPDATE_TIME = "LastUpdateTime";
    private final static String KEY_LAST_CHECK_UPDATE_TIME = "LastCheckUpdateTime";

    // Built-in versions, used when no saved version is available.
    private static Version BUILTIN_CONFIG_DB_VERSION = new Version(1, 0);
    private static Version BUILTIN_PHONEBOOK_VERSION = new Version(1, 5, 0);
    private static Version BUILTIN_ROAMING_DB_VERSION = new Version(1, 0, 3);
    private static Version BUILTIN_ROAMING_SDK_VERSION = new Version(2, 3, 7);

    private static ACNModules instance;

    private ACNModules(Context context) {
        super(context, "Modules");
    }

    /**
     * Lazy singleton with double-checked locking. The first call needs IxtetorWifiRoaming to
     * already hold a context.
     */
    public static ACNModules getInstance() {
        if (instance == null) {
            synchronized (ACNModules.class) {
                if (instance == null) {
                    instance = new ACNModules(IxtetorWifiRoaming.sharedInstance().getContext());
                }
            }
        }

        return instance;
    }

    /**
     * Reads one string entry from the manifest meta-data of the package of the context held by
     * IxtetorWifiRoaming. Returns "" when there is no meta-data bundle or the package is not
     * found, in which case the error is logged. Returns null when the bundle lacks the key, so
     * callers check the result with TextUtils.isEmpty.
     */
    public String getPackageMetaData(String metaTag) {
        String tagstr = "";

        try {
            Context context = IxtetorWifiRoaming.sharedInstance().getContext();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            tagstr = appInfo.metaData != null ? appInfo.metaData.getString(metaTag) : "";
        } catch (PackageManager.NameNotFoundException e) {
            ACNLog.e(TAG, "getPackageMetaData" + e);
        }

        return tagstr;
    }

    private void loadModuleVersions(XmlPullParser xmlParser) {
        if (xmlParser == null) {
            ACNLog.e(TAG, "null xmlParser");
            return;
        }

        try {
            int eventType = xmlParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                    String tag = xmlParser.getName();

                    if ("string".equals(tag)) {
                        String key = xmlParser.getAttributeValue(0);
                        String value = xmlParser.nextText();

                        Version version = Version.parseVersion(value);

                        if (KEY_CONFIG_DB_VERSION.equals(key)) {
                            BUILTIN_CONFIG_DB_VERSION = version;
                        } else if (KEY_PHONEBOOK_VERSION.equals(key)) {
                            BUILTIN_PHONEBOOK_VERSION = version;
                        } else if (KEY_ROAMING_DB_VERSION.equals(key)) {
                            BUILTIN_ROAMING_DB_VERSION = version;
                        } else if (KEY_ROAMING_SDK_VERSION.equals(key)) {
                            BUILTIN_ROAMING_SDK_VERSION = version;
                        }
                    }
                }

                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            ACNLog.e(TAG, "module version PullParser" + e);
        } catch (IOException e) {
            ACNLog.e(TAG, "read module version:" + e);
        }
    }

    /**
     * A null or empty saved value selects BUILTIN_CONFIG_DB_VERSION, which starts as Version(1,
     * 0). Otherwise the saved text is parsed.
     */
    public Version getConfigDbVersion() {
        String ver = super.getValue(KEY_CONFIG_DB_VERSION);

        return TextUtils.isEmpty(ver) ? BUILTIN_CONFIG_DB_VERSION : Version
                .parseVersion(ver);
    }

    /**
     * Parses the version from the phone book database's info record when one exists. When
     * getPhoneBookInfo returns null, gives BUILTIN_PHONEBOOK_VERSION, which starts as Version(1,
     * 5, 0). A value saved by setPhoneBookVersion is not read here.
     */
    public Version getPhoneBookVersion() {
        // Prefer the version stored in the phone book database.
        ACNPbInfo info = ACNPhoneBookDb.getInstance().getPhoneBookInfo();
        if (info != null) {
            return Version.parseVersion(info.getPbVersion());
        }

        return BUILTIN_PHONEBOOK_VERSION;
    }

    public Version getRoamingDbVersion() {
        // Falls back to the package meta-data, then to the built-in version.
        String ver = super.getValue(KEY_ROAMING_DB_VERSION);

        // Example: with no saved value and no meta-data entry, the result is
        // BUILTIN_ROAMING_DB_VERSION, Version(1, 0, 3). A meta-data value is parsed but not saved
        // back.
        if (TextUtils.isEmpty(ver)) {
            ver = getPackageMetaData("RoamingDbVersion");

            if (TextUtils.isEmpty(ver)) {
                return BUILTIN_ROAMING_DB_VERSION;
            }
        }

        return Version.parseVersion(ver);
    }

    /**
     * Same saved-then-built-in order as getConfigDbVersion, with the built-in value starting as
     * Version(2, 3, 7). Roamings.getPackageVersion reports this value.
     */
    public Version getRoamingSdkVersion() {
        String ver = super.getValue(KEY_ROAMING_SDK_VERSION);

        return TextUtils.isEmpty(ver) ? BUILTIN_ROAMING_SDK_VERSION :
                Version.parseVersion(ver);
    }

    /**
     * Stores the version's toString() form, which the matching getter parses back. A null version
     * throws NullPointerException before anything is written.
     */
    public void setConfigDbVersion(Version configDbVer) {
        super.setValue(KEY_CONFIG_DB_VERSION, configDbVer.toString());
    }

    public void setPhoneBookVersion(Version pbVer) {
        super.setValue(KEY_PHONEBOOK_VERSION, pbVer.toString());
    }

    public void setRoamingDbVersion(Version roamindbVer) {
        super.setValue(KEY_ROAMING_DB_VERSION, roamindbVer.toString());
    }

    public void setRoamingSdkVersion(Version roamingSdkVer) {
        super.setValue(KEY_ROAMING_SDK_VERSION, roamingSdkVer.toString());
    }

    /**
     * The update times are stored and returned exactly as given, with no parsing or format check.
     */
    public void setLastUpdateTime(String update) {
        super.setValue(KEY_LAST_UPDATE_TIME, update);
    }

    public String getLastUpdateTime() {
        return super.getValue(KEY_LAST_UPDATE_TIME);
    }

    public void setLastCheckUpdateTime(String update) {
        super.setValue(KEY_LAST_CHECK_UPDATE_TIME, update);
    }

    public String getLastCheckUpdateTime() {
        return super.getValue(KEY_LAST_CHECK_UPDATE_TIME);
    }
}
