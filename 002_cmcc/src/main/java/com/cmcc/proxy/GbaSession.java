/*
 * Runs one GBA key request per instance and gathers the phone, SIM and network facts the SSO code
 * uses. startGba gives a GbaEventHandler to GbaClient and arms an 8 s Timer. deliverResult is the
 * single exit: under the session lock it lets only the first result through, cancels the timer,
 * stops the handler accepting callbacks, then calls the listener outside the lock. The static
 * helpers read telephony, Wi-Fi, package and file data, and most catch their failures and return a
 * fixed fallback value.
 */
package com.cmcc.proxy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.cmcc.sso.util.Base64;
import com.cmcc.sso.util.HashUtil;
import com.cmcc.sso.util.Logger;
import com.cmcc.sso.util.Prefs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A GBA run against the device's GBA proxy, and the phone, SIM and network facts that the SSO
 * core sends with its requests and chooses its login channel by.
 */
public class GbaSession {

    /** Network types of {@link #getNetworkType}. */
    public static final int NETWORK_NONE = 0;
    /**
     * getNetworkType returns exactly one of these four values.
     */
    public static final int NETWORK_OTHER = 1;
    public static final int NETWORK_WIFI = 2;
    public static final int NETWORK_MOBILE = 4;

    /** Key type the run goes on with once it has a result. */
    int ksType = 1;

    /**
     * Set by startGba before anything can deliver; deliverResult reads it under the session lock.
     */
    private ResultListener listener;
    /**
     * Null on the no-proxy path, which is why deliverResult checks it before cancelling.
     */
    private Timer timer;
    private GbaEventHandler handler;
    /**
     * Set once and never reset, so an instance delivers for a single run only; a second startGba
     * on the same instance delivers nothing.
     */
    private boolean delivered = false;

    public GbaSession() {
    }

    // ------------------------------------------------------------------ GBA run

    /**
     * Starts a GBA run; the listener gets "btid" and "ks", or an empty bundle when the device has
     * no GBA proxy, the proxy fails or does not answer within 8 s.
     */
    public void startGba(Context context, ResultListener resultListener, boolean force) {
        // Stored first because even the no-proxy path below delivers through deliverResult, which
        // reads the listener from the session.
        this.listener = resultListener;
        // Without a proxy the listener is called at once, on the caller's thread, with an empty
        // bundle.
        if (!GbaClient.isAvailable()) {
            Logger.info("no gba proxy on this device");
            deliverResult(this, emptyResult());
            return;
        }
        // Handler and timer exist before initialize is called, so a result or failure coming out
        // of it finds both to cancel.
        handler = new GbaEventHandler(context, new BundleListener(this));
        timer = new Timer();
        // After 8000 ms the TimeoutTask runs on the Timer's own thread unless deliverResult has
        // cancelled the timer first.
        timer.schedule(new TimeoutTask(this), 8000L);
        try {
            GbaClient.client.initialize(handler);
        } catch (Exception e) {
            Logger.error(e.getClass().getName());
            // A throw from initialize ends the run right away with the empty bundle, which also
            // cancels the armed timer.
            deliverResult(this, emptyResult());
        }
    }

    /** Hands the result on once; later results (a late proxy answer, the timeout) are dropped. */
    static void deliverResult(GbaSession session, Bundle bundle) {
        ResultListener l;
        // Locking the session makes the check-and-set of delivered atomic across whatever threads
        // deliver: the caller, the timer thread and the handler's callback.
        synchronized (session) {
            if (session.delivered) {
                return;
            }
            session.delivered = true;
            if (session.timer != null) {
                session.timer.cancel();
            }
            if (session.handler != null) {
                session.handler.setAcceptCallback(false);
            }
            l = session.listener;
        }
        // The listener runs after the lock is released, so its code never executes while holding
        // the session lock.
        if (l != null) {
            l.onResult(bundle);
        }
    }

    /**
     * A fresh bundle on each call, so a listener may change it without touching other results.
     */
    public static Bundle emptyResult() {
        return new Bundle();
    }

    public static Bundle create(String btid, String ks) {
        Bundle b = new Bundle();
        b.putString("btid", btid);
        b.putString("ks", ks);
        return b;
    }

    public static String encode(String text) {
        try {
            // Base64 of the UTF-8 bytes; the default charset is used only if UTF-8 encoding
            // throws.
            return Base64.encode(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return Base64.encode(text.getBytes());
        }
    }

    // ------------------------------------------------------------------ device

    private static TelephonyManager tm(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getCpuId() {
        BufferedReader reader = null;
        try {
            // Takes the first line that starts with Serial and returns the trimmed text after its
            // first colon; for example, Serial : abc123 gives abc123.
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Serial")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            // not readable
        } finally {
            // Runs on every exit, including the early return from inside the loop.
            closeQuietly(reader);
        }
        // Used when no Serial line exists or the file cannot be read; the string concatenation
        // turns a null HARDWARE into the text null, so null is never returned.
        return "" + Build.HARDWARE;
    }

    public static String getImei(Context context) {
        try {
            String id = tm(context).getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress() {
        try {
            // Only the interface named wlan0 (any case) is looked at, and the first match ends the
            // search even when it has no address.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two upper-case hex digits and a colon, then the trailing
                    // colon is removed; bytes 0x0A and 0xFF give 0A:FF.
                    sb.append(String.format("%02X:", b));
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // no interface
        }
        return "";
    }

    public static String getSimNumber(Context context) {
        try {
            String s = tm(context).getSimSerialNumber();
            return s == null ? "" : s;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCellId(Context context) {
        try {
            GsmCellLocation loc = (GsmCellLocation) tm(context).getCellLocation();
            // The cast assumes a GSM location; a CDMA location fails the cast, and the catch turns
            // that into the text null.
            return loc == null ? "null" : String.valueOf(loc.getCid());
        } catch (Exception e) {
            return "null";
        }
    }

    public static String getLac(Context context) {
        try {
            GsmCellLocation loc = (GsmCellLocation) tm(context).getCellLocation();
            // Same cast as getCellId, with -1 as the text fallback.
            return loc == null ? "-1" : String.valueOf(loc.getLac());
        } catch (Exception e) {
            return "-1";
        }
    }

    public static String getMnc(Context context) {
        try {
            String op = tm(context).getSimOperator();
            // The operator code starts with the 3-digit country code, so the rest is the network
            // code; for example, 12345 gives 45. A code of 3 characters or fewer gives the text
            // null.
            return op != null && op.length() > 3 ? op.substring(3) : "null";
        } catch (Exception e) {
            return "null";
        }
    }

    private static WifiInfo wifiInfo(Context context) {
        try {
            // Taken from the application context, since a WifiManager obtained through an activity
            // context can keep that activity alive.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getWifiMac(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    public static String getWifiSsid(Context context) {
        WifiInfo info = wifiInfo(context);
        // Android reports a UTF-8 SSID wrapped in double quotes, and every quote character is
        // stripped here.
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    /** A stable id of this installation on this phone. */
    public static String getPhoneId(Context context) {
        // Generated once and read back afterwards; hashing a random UUID joined with the IMEI
        // gives each installation its own id, even when the IMEI is empty.
        String id = Prefs.getString(context, "PHONE_ID", null);
        if (TextUtils.isEmpty(id)) {
            id = HashUtil.hash(UUID.randomUUID().toString() + getImei(context));
            Prefs.putString(context, "PHONE_ID", id);
        }
        return id;
    }

    public static String getPlatformTag() {
        // Uses the first supported ABI, or CPU_ABI when the list is empty; any name without x86 or
        // mips, arm64 included, maps to armeabi.
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0
                ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
        if (abi == null) {
            return "armeabi";
        }
        if (abi.contains("x86")) {
            return "x86";
        }
        if (abi.contains("mips")) {
            return "mips";
        }
        return "armeabi";
    }

    // ------------------------------------------------------------------ network

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager or no active network counts as unavailable.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** {@link #NETWORK_MOBILE}, {@link #NETWORK_WIFI}, {@link #NETWORK_OTHER} or {@link #NETWORK_NONE}. */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            // Wi-Fi is tested before mobile; any other connected type, such as Ethernet, gives
            // NETWORK_OTHER.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_MOBILE;
            }
            return NETWORK_OTHER;
        } catch (Exception e) {
            return NETWORK_NONE;
        }
    }

    // ------------------------------------------------------------------ SIM

    public static String getImsi(Context context) {
        // Unlike most helpers here this one does not catch; getFilledImsi, getCarrier and
        // getSimInfoList call it inside their own try blocks.
        return tm(context).getSubscriberId();
    }

    /** The IMSI, or 15 zeros when there is none. */
    public static String getFilledImsi(Context context) {
        try {
            String imsi = getImsi(context);
            if (!TextUtils.isEmpty(imsi)) {
                return imsi;
            }
        } catch (Exception e) {
            // no permission
        }
        return "000000000000000";
    }

    /** The SIM cards in use; one entry without subscription id on phones before 5.1. */
    public static List<SimInfo> getSimInfoList(Context context) {
        List<SimInfo> list = new ArrayList<SimInfo>();
        try {
            // From Android 5.1 the active subscriptions are listed; each entry gets its IMSI only
            // from Android 7.0, where a per-subscription TelephonyManager exists, and null before
            // that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                List<SubscriptionInfo> subs = sm == null ? null : sm.getActiveSubscriptionInfoList();
                if (subs != null && !subs.isEmpty()) {
                    for (SubscriptionInfo info : subs) {
                        String imsi = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imsi = tm(context).createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
                        }
                        // Later methods treat list position i as SIM id i + 1, so the order of
                        // this list decides every SIM id.
                        list.add(new SimInfo(imsi, info.getSubscriptionId(), info.getSimSlotIndex()));
                    }
                    // Returns only when at least one subscription was listed; a null or empty list
                    // falls through to the single-SIM check below.
                    return list;
                }
            }
            if (tm(context).getSimState() == TelephonyManager.SIM_STATE_READY) {
                // Fallback entry with subscription id -1 and slot 0, added only when the SIM state
                // is ready.
                list.add(new SimInfo(getImsi(context), -1, 0));
            }
        } catch (Exception e) {
            // On a failure the entries gathered so far are returned, which may be none.
            Logger.warn("read sim info failed: " + e.getClass().getName());
        }
        return list;
    }

    public static int getSimCount(Context context) {
        // Each call queries the system again; several methods below read the SIM list more than
        // once for one answer.
        return getSimInfoList(context).size();
    }

    /** IMSIs of all SIM cards, comma separated in slot order. */
    public static String getAllImsi(Context context) {
        StringBuilder sb = new StringBuilder();
        for (SimInfo info : getSimInfoList(context)) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // An unknown IMSI is written as an empty field; two SIMs with the second unknown give
            // the first IMSI followed by a lone comma.
            sb.append(info.getImsi() == null ? "" : info.getImsi());
        }
        return sb.toString();
    }

    /** The SIM id (1 or 2) carrying mobile data on a dual-SIM phone, 0 on a single-SIM phone. */
    public static int getDefaultDataSimId(Context context) {
        List<SimInfo> sims = getSimInfoList(context);
        // With no SIM or one SIM the answer is 0.
        if (sims.size() < 2) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Matches the default data subscription against the list; if it matches the second
            // entry, the result is 2.
            int sub = SubscriptionManager.getDefaultDataSubscriptionId();
            for (int i = 0; i < sims.size(); i++) {
                if (sims.get(i).getSubId() == sub) {
                    return i + 1;
                }
            }
        }
        // Before Android 7.0, or when no entry matches, the first SIM is assumed.
        return 1;
    }

    /** The SIM that logins use now: its id on a dual-SIM phone, 0 for one SIM, -1 for none. */
    public static int getCurrentSimId(Context context) {
        // Reads the SIM list here and again inside getDefaultDataSimId, so the two reads can
        // differ if a SIM changes in between.
        int count = getSimCount(context);
        if (count <= 0) {
            return -1;
        }
        return getDefaultDataSimId(context);
    }

    /**
     * The SIM to send the login data SMS from: 0 on a single CMCC SIM, the id of the CMCC SIM on a
     * dual-SIM phone (the data SIM when both are), -1 when there is none.
     */
    public static int getDataSmsSimId(Context context) {
        List<SimInfo> sims = getSimInfoList(context);
        if (sims.size() == 1) {
            // A single SIM gives 0 only when its IMSI is CMCC; an IMSI that cannot be read counts
            // as not CMCC.
            return isCmccImsi(sims.get(0).getImsi()) ? 0 : -1;
        }
        int data = getDefaultDataSimId(context);
        // The data SIM wins when it is CMCC; the bounds check keeps the index inside the list.
        if (data > 0 && data <= sims.size() && isCmccImsi(sims.get(data - 1).getImsi())) {
            return data;
        }
        // Otherwise the first CMCC SIM in list order is chosen; with an empty list
        // getDefaultDataSimId gives 0, the loop does nothing and -1 results.
        for (int i = 0; i < sims.size(); i++) {
            if (isCmccImsi(sims.get(i).getImsi())) {
                return i + 1;
            }
        }
        return -1;
    }

    private static boolean isCmccImsi(String imsi) {
        return !TextUtils.isEmpty(imsi) && com.cmcc.sso.util.NetworkOperator.isCmcc(imsi);
    }

    /** Operator (1 CMCC, 2 CUCC, 3 CTCC) of an IMSI, or the given default. */
    private static int carrierOf(String imsi, int def) {
        // An empty IMSI and an IMSI matching no operator both return the caller's default.
        if (TextUtils.isEmpty(imsi)) {
            return def;
        }
        if (com.cmcc.sso.util.NetworkOperator.isCmcc(imsi)) {
            return 1;
        }
        if (com.cmcc.sso.util.NetworkOperator.isCucc(imsi)) {
            return 2;
        }
        if (com.cmcc.sso.util.NetworkOperator.isCtcc(imsi)) {
            return 3;
        }
        return def;
    }

    /** Operator (1 CMCC, 2 CUCC, 3 CTCC) of the SIM in use, or the given default. */
    public static int getCarrier(Context context, int def) {
        try {
            // If getImsi throws, for example without phone-state permission, the default is
            // returned.
            return carrierOf(getImsi(context), def);
        } catch (Exception e) {
            return def;
        }
    }

    /** Operator (1 CMCC, 2 CUCC, 3 CTCC) of the SIM with the given id (1 or 2); CMCC if unknown. */
    public static int getCarrierOfSim(Context context, int simId) {
        List<SimInfo> sims = getSimInfoList(context);
        if (simId >= 1 && simId <= sims.size()) {
            // An unreadable IMSI also yields 1 here, because 1 is passed as the default.
            return carrierOf(sims.get(simId - 1).getImsi(), 1);
        }
        // A SIM id outside 1 to the list size falls back to CMCC as well.
        return 1;
    }

    // ------------------------------------------------------------------ app info and signature

    /**
     * The app info the sign check stored for an app id: sourceid, issipapp, encrypted package and
     * sign; null when the app has not been checked.
     */
    public static String[] getAppInfo(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        String info = Prefs.getString(context, appId, null);
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        // Limit -1 keeps trailing empty fields, so a,b,, still splits into four parts; fewer than
        // four parts count as no record.
        String[] parts = info.split(",", -1);
        return parts.length < 4 ? null : parts;
    }

    public static byte[] getSignature(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first signature is returned, even when the package carries more than one.
            if (pi.signatures == null || pi.signatures.length == 0) {
                return null;
            }
            return pi.signatures[0].toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static String signToHex(byte[] sign) {
        return HashUtil.hex(sign);
    }

    /** AES/ECB of the text with the app key (16 bytes used), upper-case hex. */
    public static String encrypt(String appKey, String text) {
        try {
            // ECB encrypts each 16-byte block on its own, and PKCS5 always adds 1 to 16 padding
            // bytes; a 5-byte text becomes 16 bytes, which is 32 hex characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16(appKey), "AES"));
            return HashUtil.hex(cipher.doFinal(text.getBytes("UTF-8"))).toUpperCase();
        } catch (Exception e) {
            // Any failure, such as a null key, gives an empty string rather than an exception.
            return "";
        }
    }

    /** Reverse of {@link #encrypt}; null when the text was not made with this key. */
    public static String decrypt(String appKey, String hex) {
        try {
            // Two hex characters make one byte; an odd length drops the last character, and a
            // non-hex pair throws inside the try, which gives null.
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key16(appKey), "AES"));
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the first 16 UTF-8 bytes of the key and leaves the rest zero, giving an AES-128 key;
     * a 20-byte key loses its last 4 bytes, and a shorter key is padded with zeros.
     */
    private static byte[] key16(String key) throws Exception {
        byte[] k = new byte[16];
        byte[] src = key.getBytes("UTF-8");
        System.arraycopy(src, 0, k, 0, Math.min(16, src.length));
        return k;
    }

    // ------------------------------------------------------------------ misc

    /** True when the time (milliseconds as text) lies in today. */
    public static boolean isToday(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return false;
        }
        try {
            Calendar then = Calendar.getInstance();
            // Compares year and day of year in the device's default time zone; any other day gives
            // false.
            then.setTimeInMillis(Long.parseLong(millis.trim()));
            Calendar now = Calendar.getInstance();
            return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        } catch (NumberFormatException e) {
            // A non-numeric text gives false rather than an exception.
            return false;
        }
    }

    /** Unpacks dir/zipName into dir. */
    public static void unzip(String zipName, String dir) throws java.io.IOException {
        // The archive is read from dir/zipName, and entries are written relative to dir.
        ZipInputStream zin = new ZipInputStream(new java.io.FileInputStream(new File(dir, zipName)));
        try {
            ZipEntry entry;
            byte[] buf = new byte[4096];
            // Canonical paths resolve .. and links, so an entry that would land outside dir, such
            // as ../x, fails the check below and is skipped.
            File base = new File(dir).getCanonicalFile();
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(base, entry.getName()).getCanonicalFile();
                if (!out.equals(base) && !out.getPath().startsWith(base.getPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created because an archive may list files without separate
                // directory entries.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                int n;
                // read reports the end of the current entry, so each output file receives exactly
                // that entry's bytes.
                while ((n = zin.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
                os.close();
            }
        } finally {
            // The archive is closed whether unpacking finished or threw.
            zin.close();
        }
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                // Exceptions from close are swallowed, so cleanup in a finally block cannot
                // replace an earlier exception.
                c.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public static void closeQuietly(InputStream in) {
        // The cast selects the Closeable overload; without it the call would resolve to this same
        // method and recurse forever.
        closeQuietly((Closeable) in);
    }
}
