/*
 * Builds a signed authentication request for one auth type, sends it over HTTP and turns the
 * server's reply into a result Bundle for an AuthCallback. A subclass fills params in
 * prepareParams; start adds the shared fields, joins them into one header of name="value" pairs,
 * signs it and sends it with device data. The shared responseListener passes the reply to the
 * subclass's onResponse, which usually calls handleKsResponse. Failures go through
 * handleErrorCode, which may switch between the domain and IP host, persist the choice in Prefs
 * under SP_USE_IP and call start again with the same callback. A successful reply is parsed from
 * WWW-Authenticate, checked through verifyKs and stored in AuthStateStore before the callback gets
 * resultCode 103000.
 */
package com.cmcc.sso.auth;

import android.content.Context;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.proxy.GbaSession;
import com.cmcc.sso.address.Environment2;
import com.cmcc.sso.address.EnvironmentHolder;
import com.cmcc.sso.address.ServerAddress;
import com.cmcc.sso.util.Base64;
import com.cmcc.sso.util.ChallengeHelper;
import com.cmcc.sso.util.HttpRequest;
import com.cmcc.sso.util.Logger;
import com.cmcc.sso.util.Prefs;
import com.cmcc.sso.util.ResponseListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public abstract class AuthRequest {
    protected Context context = null;
    private String authType = null;

    protected String username = null;
    /**
     * Filled by prepareParams, then extended by start. Because start never clears it, a retry
     * through handleErrorCode reuses the same entries, and put only overwrites the shared keys.
     */
    protected Map params = new HashMap();
    protected AuthCallback callback = null;

    private String url = null;
    /**
     * Name of the header that carries the joined parameters; the five-argument constructor
     * replaces it.
     */
    private String authHeaderName = "Authorization";
    private String authHeader = null;
    private String appId = null;
    /**
     * useDomain and useIp record which host kinds were tried during this object's life: start sets
     * one from SP_USE_IP, and handleErrorCode stops switching once both are set.
     */
    private boolean useDomain = false;
    private boolean useIp = false;

    /**
     * Slot number used to read and store the btid and ks in AuthStateStore; it stays 0 unless a
     * subclass calls setSimId.
     */
    private int simId = 0;
    /**
     * Handed unchanged to the HttpRequest send call; null unless setNetwork was called.
     */
    private Network network = null;

    /* body sent with the request (the auth parameters go in the header) */
    protected String requestBody = null;

    /* id the caller passes to trace a request */
    private String traceId = null;

    public AuthRequest(Context ctx, String auth, String id) {
        this.url = ServerAddress.getAuthRequestUrl(ctx);
        this.context = ctx;
        this.authType = auth;
        this.appId = id;
    }

    /**
     * The request goes to reqUrl, because it is assigned after the ServerAddress lookup and
     * replaces it.
     */
    public AuthRequest(Context ctx, String auth, String reqUrl, String authHeader, String id) {
        this.url = ServerAddress.getAuthRequestUrl(ctx);
        this.context = ctx;
        this.authType = auth;
        this.url = reqUrl;
        this.authHeaderName = authHeader;
        this.appId = id;
    }

    /**
     * Called by start on every attempt, before the shared fields are added; it must leave params
     * non-empty or start throws.
     */
    protected abstract void prepareParams();

    /** Sets the id the caller passes to trace the request; it goes to the server as "traceid". */
    public final void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /** Subclasses of the types with an own answer (CT_NET, CU_NET) handle it here. */
    protected void onCustomResult(String result) {
    }

    /**
     * Drops the scheme up to the first space, splits the rest on commas, and for each pair with ="
     * after a non-empty name keeps that name and the value after it with all quotes removed.
     * Example: X Nonce="ab",lifetime="60" gives Nonce to ab and lifetime to 60. A quoted value
     * holding a comma is cut at that comma. Text without a space is parsed whole, since indexOf
     * gives -1 and substring starts at 0. Null or empty input gives null.
     */
    protected static Map parseAuthParams(String auth) {
        if (TextUtils.isEmpty(auth)) {
            return null;
        }
        String params = auth.substring(auth.indexOf(" ") + 1);
        if (TextUtils.isEmpty(params) || TextUtils.isEmpty(params) || TextUtils.isEmpty(",")) {
            return null;
        }
        Map<String, String> res = new HashMap<>();
        for (String pair : params.split(",")) {
            if (pair.contains("=")) {
                int idx = pair.indexOf("=\"");
                if (idx > 0) {
                    String name = pair.substring(0, idx);
                    String value = pair.substring(idx + 2);
                    if (!TextUtils.isEmpty(value)) {
                        value = value.replace("\"", "");
                    }
                    res.put(name, value);
                }
            }
        }
        return res;
    }

    /**
     * Collects the OS level, model and identifiers from GbaSession into the JSON sent as rcData.
     * Each value is prefixed with "" so a null becomes the text null instead of removing the key.
     * The SSID is Base64-encoded from its default-charset bytes. Any exception is logged by class
     * name only, and the fields put so far are still returned.
     */
    private JSONObject buildDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("os", "Android" + "V" + Build.VERSION.SDK_INT);
            deviceInfo.put("dev_model", "" + Build.MODEL);
            deviceInfo.put("cpuid", "" + GbaSession.getCpuId());
            deviceInfo.put("imei", "" + GbaSession.getImei(context));
            deviceInfo.put("dev_mac", "" + GbaSession.getMacAddress());
            deviceInfo.put("sim_num", "" + GbaSession.getSimNumber(context));
            deviceInfo.put("cell_id", "" + GbaSession.getCellId(context));
            deviceInfo.put("lac", "" + GbaSession.getLac(context));
            deviceInfo.put("mnc", "" + GbaSession.getMnc(context));
            deviceInfo.put("wifi_mac", "" + GbaSession.getWifiMac(context));
            deviceInfo.put("imsi", "" + GbaSession.getFilledImsi(context));
            deviceInfo.put("wifi_ssid", Base64.encode(("" + GbaSession.getWifiSsid(context)).getBytes()));
            deviceInfo.put("loc_info", "");
        } catch (Exception e) {
            Logger.error(e.getClass().getName());
        }
        return deviceInfo;
    }

    /**
     * These types also store their btid and ks under a null username, which matches the
     * null-username lookup in start.
     */
    private static boolean isSpecialAuthType(String authType) {
        return "GBA".equals(authType) || "HS".equals(authType) || "WP".equals(authType);
    }

    protected final void setSimId(int simId) {
        this.simId = simId;
    }

    protected final void setNetwork(Network network) { this.network = network; }

    /**
     * Hands a finished Bundle to the callback set by the last start; before start it does nothing.
     */
    protected final void deliverResult(Bundle result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Runs one attempt and is re-entered by handleErrorCode and SmsCheckCallback with the same
     * callback. With no network it reports 102101 without calling prepareParams.
     */
    public void start(AuthCallback callback) {
        this.callback = callback;
        if (GbaSession.isNetworkAvailable(context)) {
            // The stored preference picks the first host kind: false marks the domain as tried,
            // true marks the IP as tried.
            if (!Prefs.getBoolean(context, "SP_USE_IP", false)) {
                useDomain = true;
            } else {
                useIp = true;
            }
            prepareParams();

            // This throws to the caller instead of reporting through the callback.
            if (authType == null || params == null || params.isEmpty()) {
                throw new RuntimeException("mUrl or mParams must not be null or empty");
            } else {
                StringBuilder authParams = new StringBuilder();
                // NV sends the pairs bare; other types put the type and a space first, e.g. HS
                // appid="1",apptype="3".
                if (!authType.equals("NV")) {
                    authParams.append(authType + " ");
                }

                // An appid set by the subclass wins over the constructor's.
                if (!params.containsKey("appid")) {
                    params.put("appid", appId);
                }

                if (authType.equals("WP") ||
                        authType.equals("HS") ||
                        authType.equals("UP") ||
                        authType.equals("DUP") ||
                        authType.equals("GBA") ||
                        authType.equals("QAP") ||
                        authType.equals("UPD_KS")) {
                    params.put("sipPwdEncFlag", "1");
                }

                if (authType.equals("WP")) {
                    params.put("httpsFlag", "1");
                }

                String btid = null;
                // HS, WP and GBA read the btid saved under a null username, UP and DUP read it
                // under the current username, and other types send none.
                if ("HS".equals(authType) || "WP".equals(authType) || "GBA".equals(authType)) {
                    btid = AuthStateStore.getBtid(context, null, null, simId);
                } else if ("UP".equals(authType) || "DUP".equals(authType)) {
                    btid = AuthStateStore.getBtid(context, username, null, simId);
                }
                if (btid != null) {
                    params.put("btid", btid);
                }
                params.put("apptype", "3");
                if (traceId != null) {
                    params.put("traceid", traceId);
                }
                params.put("Phone_ID", GbaSession.getPhoneId(context));

                params.put("clientversion", "1.0");
                params.put("sdkversion", EnvironmentHolder.sdkVersion);
                // HashMap iteration order decides the pair order, and the signature covers exactly
                // the string built here. Every value is cast to String, so a non-String entry
                // would throw ClassCastException.
                for (Iterator iterator = params.entrySet().iterator(); iterator
                        .hasNext();) {
                    Entry entry = (Entry) iterator.next();
                    String name = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    authParams.append(name + "=\"" + value + "\",");
                }
                // Drops the trailing comma; params is non-empty here, so there is always one.
                authHeader = new String(authParams).substring(0,
                        authParams.length() - 1);
                String sig = ChallengeHelper.getInstance(context).sign(authHeader.getBytes());

                // For WP with caixun enabled, a domain URL is swapped for a fixed endpoint, while
                // an IP URL stops at once with 102221; handleErrorCode then disables caixun and
                // retries on the ServerAddress URL unless it contains :8080.
                if ("WP".equals(authType)) {
                    if (ServerAddress.isCaixunEnabled(context)) {
                        if (url.contains("wap.sso.example")) {
                            url = "http://www.sso.example/openapi/NorthForwardServlet";
                        } else if (url.contains("203.0.113.10")) {
                            Logger.debug("stoping trying ip request for WP...");
                            handleErrorCode(102221);
                            return;
                        }
                    }
                }

                Map headers = new HashMap();
                String rcData = "";
                // Device data goes only with these six types; others, QAP included, send an empty
                // rcData header.
                if (authType.equals("WP") ||
                        authType.equals("HS") ||
                        authType.equals("UP") || authType.equals("DUP") || authType.equals("GBA") ||
                        authType.equals("UPD_KS")) {
                    rcData = buildDeviceInfo().toString();
                }
                headers.put(authHeaderName, authHeader);
                headers.put("signature", sig);
                headers.put("rcData", rcData);

                // the header value carries credentials, so only its length is logged
                Logger.debug(authHeaderName + " : (" + authHeader.length() + " chars)");
                Logger.debug("signature : " + sig);

                HttpRequest request = new HttpRequest(url, headers, responseListener);
                request.setBody(requestBody);
                // Only non-WP requests in the RELEASE environment use sendRelease; all others use
                // send.
                if(!authType.equals("WP") && EnvironmentHolder.environment.equals(Environment2.RELEASE)) {
                    request.sendRelease(network);
                } else {
                    request.send(network);
                }
            }
        } else {
            handleErrorCode(102101);
        }
    }

    /**
     * A null response counts as a failed request (102102) and enters the retry path in
     * handleErrorCode.
     */
    private ResponseListener responseListener = new ResponseListener() {
        public final void onComplete(Map response) {
            if (response == null) {
                handleErrorCode(102102);
            } else {
                onResponse(response);
            }
        }
    };

    // subclasses handle the server response here
    protected abstract void onResponse(Map response);

    protected abstract boolean verifyKs(String passid, String nonce, long lifetime,
                        String btid, long sqn, String authnstr, String mac);

    /**
     * Used in place of verifyKs only for UPD_KS; this default rejects, so without an override
     * every UPD_KS success reply ends in 103117.
     */
    protected boolean verifyKsWithAuthType(String passid, String nonce, long lifetime,
                                           String btid, long sqn, String authnstr, String mac, String authType) {
        return false;
    }

    /**
     * The three codes checked first may start a new attempt and return without calling the
     * callback; any other code, or one of these once no switch is left, ends with a Bundle holding
     * only resultCode. Example: a non-WP request with SP_USE_IP false fails, so the IP host is
     * tried and SP_USE_IP becomes true; if that fails too, useDomain and useIp are both set, no
     * switch is left, the preference goes back to false and the callback gets the code.
     */
    protected final void handleErrorCode(int code) {
        if (code == 102102 || code == 102221 || code == 102222) {
            Logger.error("access " + url + " failed, 102102");
            // WP falls back to the ServerAddress URL with caixun disabled before any host switch;
            // the IP switch below excludes WP.
            if (authType.equals("WP") && !url.contains(":8080")) {
                Logger.error("caixun wp request failed, trying to use 8080");
                ServerAddress.disableCaixun(context);
                url = ServerAddress.getAuthRequestUrl(context);
                start(callback);
                return;
            }

            // SP_USE_IP is persisted, so later requests begin with the host chosen here.
            boolean isPrefUseIp = Prefs.getBoolean(context, "SP_USE_IP", false);
            if (!isPrefUseIp && !useIp && !authType.equals("WP")) {
                Logger.info("trying to use ip address");
                useIp = true;
                Prefs.putBoolean(context, "SP_USE_IP", true);
                url = url.replace("wap.sso.example", "203.0.113.10");
                start(callback);
                return;
            } else if (isPrefUseIp && !useDomain) {
                Logger.info("trying to use domain address");
                useDomain = true;
                Prefs.putBoolean(context, "SP_USE_IP", false);
                url = url.replace("203.0.113.10", "wap.sso.example");
                start(callback);
                return;
            }
            if (useDomain && useIp) {    // all failure, reset
                Logger.info("reset to domain address");
                Prefs.putBoolean(context, "SP_USE_IP", false);
            }
        }
        if (callback != null) {
            Bundle result = new Bundle();
            result.putInt("resultCode", code);
            callback.onResult(result);
        }
    }

    /**
     * A missing resultCode becomes 102222, 103203 is reported as 103108, and other codes pass
     * through; resultCode must be a decimal string or Integer.valueOf throws
     * NumberFormatException.
     */
    protected final void handleErrorResponse(Map map) {
        if (!map.containsKey("resultCode")) {
            handleErrorCode(102222);
        } else {
            String code = (String) map.get("resultCode");
            int resultCode = Integer.valueOf(code);
            Logger.debug("resultCode=" + resultCode);
            if (103203 == resultCode) {
                handleErrorCode(103108);
            } else {
                handleErrorCode(resultCode);
            }
        }
    }

    /**
     * Reads resultCode, mac and WWW-Authenticate from the reply. On 103000 with a mac it parses
     * the header, verifies, stores the btid and sqn and reports the user data; other codes go to
     * handleErrorCode, with 103203 mapped to 103108.
     */
    protected final void handleKsResponse(Map map) {
        if (!map.containsKey("resultCode")) {
            handleErrorCode(102222);
        } else {
            String code = (String)map.get("resultCode");
            int resultCode = Integer.valueOf(code);
            Logger.debug("resultCode=" + resultCode);
            if (103000 == resultCode) {
                String mac = (String) map.get("mac");
                if (TextUtils.isEmpty(mac)) {
                    Logger.debug("ks http response no mac info.");
                    handleErrorCode(103117);
                } else {
                    String authntype = null;
                    String authenticate = (String) map.get("WWW-Authenticate");
                    // CT_NET and CU_NET pass the text after the first = to onCustomResult and skip
                    // verification, storage and the callback; e.g. X token=abc gives abc.
                    if (("CT_NET".equals(authType) || "CU_NET".equals(authType)) && authenticate != null) {
                        onCustomResult(authenticate.substring(authenticate.indexOf("=") + 1));
                        return;
                    }
                    // authntype is the word before the first space, e.g. UP for UP Nonce="1"; it
                    // stays null when the header is absent.
                    if (!TextUtils.isEmpty(authenticate)) {
                        authntype = authenticate.substring(0, authenticate.indexOf(" "));
                    }
                    Map authMap = parseAuthParams(authenticate);
                    if (authMap == null) {
                        authMap = new HashMap();
                    }
                    String nonce = null;
                    String btid = null;
                    long lifetime = 0;
                    long sqn = 0;
                    String msisdn = null;
                    String email = null;
                    String spassword = null;
                    String passid = null;
                    String operator = "NULL";
                    String openid = null;

                    // Unknown names are ignored. lifetime and sqn must be decimal, or Long.valueOf
                    // throws. A username sent by the server overwrites the field, so saveKs and
                    // the result use it.
                    for (Iterator iterator = authMap.keySet().iterator(); iterator.hasNext();) {
                        String name = (String) iterator.next();
                        String value = (String) authMap.get(name);
                        Logger.debug("name :" + name);
                        if ("Nonce".equals(name)) {
                            nonce = value;
                        } else if ("BTID".equals(name)) {
                            btid = value;
                        } else if ("lifetime".equals(name)) {
                            lifetime = Long.valueOf(value);
                        } else if ("expiretime".equals(name)) {
                        } else if ("sqn".equals(name)) {
                            sqn = Long.valueOf(value);
                        } else if ("username".equals(name)) {
                            username = value;
                        } else if ("spassword".equals(name)) {
                            // When decryption yields nothing, the raw value is kept and returned
                            // as the password.
                            if (!TextUtils.isEmpty(value)) {
                                spassword = ChallengeHelper.getInstance(context).decrypt(value);
                                if (TextUtils.isEmpty(spassword)) {
                                    spassword = value;
                                    Logger.warn("decrypt sip password failed");
                                }
                            }
                        } else if ("passid".equals(name)) {
                            passid = value;
                        } else if ("msisdn".equals(name)) {
                            msisdn = value;
                        } else if ("email".equals(name)) {
                            email = value;
                        } else if ("operator".equals(name)) {
                            operator = value;
                        } else if ("openid".equals(name)) {
                            openid = value;
                        }
                    }
                    // For WP these three values are decrypted after parsing, so the stored and
                    // returned values are the decrypted ones.
                    if (authType.equals("WP")) {
                        if (!TextUtils.isEmpty(username)) {
                            username = ChallengeHelper.getInstance(context).decrypt(username);
                        }
                        if (!TextUtils.isEmpty(msisdn)) {
                            msisdn = ChallengeHelper.getInstance(context).decrypt(msisdn);
                        }
                        if (!TextUtils.isEmpty(email)) {
                            email = ChallengeHelper.getInstance(context).decrypt(email);
                        }
                    }

                    boolean verifyResult = true;
                    if ("UPD_KS".equals(authType)) {
                        verifyResult = verifyKsWithAuthType(passid, nonce, lifetime, btid, sqn, authenticate, mac, authntype);
                    } else {
                        verifyResult = verifyKs(passid, nonce, lifetime, btid, sqn, authenticate, mac);
                    }
                    // A failed check reports 103117 and stores nothing.
                    if (!verifyResult) {
                        handleErrorCode(103117);
                        return;
                    }

                    if (!"UPD_KS".equals(authType)) {
                        verifyKs(username, nonce, lifetime, btid, sqn, authenticate, mac);
                    }
                    AuthStateStore.saveUserInfo(context, passid, msisdn, email, operator, openid);
                    // Special types, or UPD_KS whose header scheme is one of them, also store the
                    // ks under a null username so start finds the btid without a username; the
                    // per-user entry is always stored.
                    if (isSpecialAuthType(authType)
                            || "UPD_KS".equals(authType) && isSpecialAuthType(authntype)) {
                        AuthStateStore.saveKs(context, null, null, btid, sqn, simId);
                    }
                    AuthStateStore.saveKs(context, username, passid, btid, sqn, simId);

                    Logger.debug("make ks successfully, sqn = " + sqn);
                    Logger.debug("resultCode = " + resultCode + ", uname = " + username
                            + ", passid = " + passid + ", sqn = " + sqn);

                    if (callback != null) {
                        Bundle result = new Bundle();
                        result.putInt("resultCode", 103000);
                        result.putString("username", username);
                        result.putLong("sqn", sqn);
                        result.putString("passid", passid);
                        result.putString("password", spassword);
                        result.putString("msisdn", msisdn);
                        result.putString("email", email);
                        result.putString("authntype", authntype);
                        result.putString("operator", operator);
                        result.putString("openid", openid);
                        callback.onResult(result);
                    }
                }
            } else {
                // Any UPD_KS failure except 103200 deletes the ks stored for the current username.
                if ("UPD_KS".equals(authType)
                        && 103200 != resultCode) {
                    int nid = AuthStateStore.getKsId(context, username);
                    AuthStateStore.deleteKs(context, nid);
                }
                if (103203 == resultCode) {
                    handleErrorCode(103108);
                } else {
                    handleErrorCode(resultCode);
                }
            }
        }
    }
}
