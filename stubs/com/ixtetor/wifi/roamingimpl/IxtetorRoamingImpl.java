// Stand-in for the roaming WLAN authentication plug-in com.ixtetor.wifi.roamingimpl.IxtetorRoamingImpl, which
// IxtetorRoamingLoader loads from files/roamingimpl.jar (copied from the raw resource roamingimpl by
// RoamingJarInstaller); the plug-in can't be had. Here that jar holds only the plug-in's configuration, so the
// platform's loader finds no class in it and the class comes through its parent, the app's loader. Plain stand-in
// (a sign-in service) written from the loader's and RoamingTools' calls: initialize reads the roaming SSIDs of the
// configuration (roaming.cfg in the jar: "SSID country" lines), getConfig answers an entry for a roaming SSID and
// null for any other, authenticate(user, password, ssid) logs in on a roaming SSID with a well-formed account
// (an 11-digit mobile number and a password), disconnect logs off, connect updates the phone book (reads the
// configuration's roaming SSIDs again) and leaves the session as it is.
package com.ixtetor.wifi.roamingimpl;

import android.content.Context;

import com.ixtetor.wifi.roaming.IxtetorOption;
import com.ixtetor.wifi.roaming.IxtetorRoaming;
import com.ixtetor.wifi.roaming.LogLevel;
import com.ixtetor.wifi.roaming.RoamingEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IxtetorRoamingImpl implements IxtetorRoaming {
    private static final int OK = 0;
    private static final int ERR_CFG_NOT_FOUND = 1002;
    private static final int ERR_INVALID_ACCOUNT = 1021;
    private static final int ERR_PARTNER_NOT_FOUND = 1029;
    private static final int ERR_SESSION_NOT_FOUND = 1032;
    private static final int ERR_LIB_UNINITIALIZED = 1033;
    private static IxtetorRoamingImpl instance;

    private Context context;
    private volatile Set<String> roamingSsids = new HashSet<String>();
    private String loggedInSsid;

    public static synchronized IxtetorRoamingImpl sharedInstance() {
        if (instance == null) {
            instance = new IxtetorRoamingImpl();
        }
        return instance;
    }

    @Override
    public int initialize(Context context) {
        this.context = context;
        roamingSsids = new HashSet<String>();
        return connect();
    }

    /** The phone-book update: the roaming SSIDs of the installed configuration, read again. */
    @Override
    public int connect() {
        if (context == null) {
            return ERR_LIB_UNINITIALIZED;
        }
        Set<String> ssids = new HashSet<String>();
        try {
            ZipFile jar = new ZipFile(new File(context.getFilesDir(), "roamingimpl.jar"));
            try {
                ZipEntry cfg = jar.getEntry("roaming.cfg");
                if (cfg == null) {
                    return ERR_CFG_NOT_FOUND;
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(jar.getInputStream(cfg), "UTF-8"));
                for (String line; (line = in.readLine()) != null; ) {
                    String[] fields = line.trim().split("\\s+");
                    if (!line.startsWith("#") && fields[0].length() > 0) {
                        ssids.add(fields[0]);
                    }
                }
            } finally {
                jar.close();
            }
        } catch (Exception e) {
            return ERR_CFG_NOT_FOUND;
        }
        roamingSsids = ssids;
        return OK;
    }

    @Override
    public RoamingEntry getConfig(String ssid) {
        return roamingSsids.contains(ssid) ? new RoamingEntry() : null;
    }

    /** A login on a roaming SSID: the account must be an 11-digit mobile number with a password. */
    @Override
    public int authenticate(String userName, String password, String ssid) {
        if (roamingSsids.isEmpty()) {
            return ERR_LIB_UNINITIALIZED;
        }
        if (!roamingSsids.contains(ssid)) {
            return ERR_PARTNER_NOT_FOUND;
        }
        if (userName == null || !userName.matches("1\\d{10}") || password == null || password.length() == 0) {
            return ERR_INVALID_ACCOUNT;
        }
        loggedInSsid = ssid;
        return OK;
    }

    @Override
    public int disconnect() {
        if (loggedInSsid == null) {
            return ERR_SESSION_NOT_FOUND;
        }
        loggedInSsid = null;
        return OK;
    }

    @Override
    public int setOption(IxtetorOption option, int data) {
        return OK;
    }

    @Override
    public int setOption(IxtetorOption option, boolean data) {
        return OK;
    }

    @Override
    public int setOption(IxtetorOption option, String data) {
        return OK;
    }

    @Override
    public int setOption(IxtetorOption option, LogLevel data) {
        return OK;
    }

    @Override
    public int getState() {
        return loggedInSsid != null ? 1 : 0;
    }
}
