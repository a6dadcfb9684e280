/*
 * Forwards every SSO call to one shared IAuthHelper delegate made by AuthHelperFactory, and before
 * most calls makes sure a background thread has dumped the device log buffer into a rotating log
 * file. The constructor runs startLogOutput, LogFileUtils.init and init in that order, and init
 * creates the delegate only if none exists yet. The delegate is held in a static field, so the
 * first instance to initialise it sets it for every later instance. The forwarding methods need
 * init to have set that field. openSecurityCodeActivity chains two asynchronous delegate calls
 * before launching SsoSecurityCodeActivity with the collected results.
 */
package com.cmcc.sso.sdk.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cmcc.sso.dynamic.AuthHelperFactory;
import com.cmcc.sso.sdk.common.Config;
import com.cmcc.sso.sdk.securitycode.SsoSecurityCodeActivity;
import com.cmcc.sso.sdk.util.IoUtils;
import com.cmcc.sso.sdk.util.LogFileUtils;
import com.cmcc.sso.sdk.util.LogUtil;
import com.cmcc.sso.sdk.util.SpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper implements IAuthHelper {

    /**
     * Static, so every AuthnHelper shares one delegate; init assigns it once and nothing in this
     * class clears it.
     */
    static IAuthHelper helper;
    /**
     * Per-instance handle to the log dump thread; startLogOutput checks isAlive on it so one
     * instance never runs two dumps at once.
     */
    private Thread logThread = null;

    public AuthnHelper(Context mContext) {
        // Stored first because the forwarding methods pass this field to startLogOutput and
        // openSecurityCodeActivity builds its Intent and starts the activity with it.
        this.mContext = mContext;
        startLogOutput(mContext);
        LogUtil.info("SSO SDK VERSION: " + Config.CMCC_SSO_SDK_VERION);
        LogFileUtils.init(mContext);
        init(mContext);
        // helper can still be null here only if the factory returned null, hence the guard before
        // the call.
        if (helper != null) {
            helper.setDefaultUI(false);
        }
    }

    /**
     * Starts a shell command through Runtime.exec and returns the running Process; when exec
     * throws, the stack trace is printed and null is returned instead of an exception.
     */
    final Process excuteProcess(String command) {
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return process;
    }

    /**
     * Picks the file the next dump appends to and keeps the rotation clock in shared preferences
     * under lastLogTime; returns null only when a missing file cannot be created.
     */
    private File initLogFile(Context mContext) {
        File logFile = new File(Config.getLogFilePath(mContext));
        //如果日志文件存在,则获取上次日志的时间
        if (logFile.exists()) {
            String lastLogTime = SpUtils.get4Sp(mContext, "lastLogTime", "");
            LogUtil.debug("last log time: " + lastLogTime);
            // An existing file with no recorded time just gets the clock started now, and is
            // reused with no size check.
            if (TextUtils.isEmpty(lastLogTime)) {
                SpUtils.save2Sp(mContext, "lastLogTime", "" + System.currentTimeMillis());
            } else {
                float size = logFile.length();
                //如果时间超时，则直接切换日志文件，并生成新的日志文件
                if (!IoUtils.isWithinLogPeriod(lastLogTime)) {
                    LogFileUtils.resetLogFiles(mContext);
                    SpUtils.save2Sp(mContext, "lastLogTime", "" + System.currentTimeMillis());

                    logFile = new File(Config.getLogFilePath(mContext));
                } else {
                    // Inside the period, a file over 2 * 1024 * 1024 = 2,097,152 bytes moves to
                    // the next path; e.g. a 3 MB file switches, a 1 MB file keeps taking appends,
                    // and lastLogTime is not touched either way.
                    if (size > 2 * 1024 * 1024) {
                        String path = LogFileUtils.getNextLogFilePath(mContext);
                        LogUtil.debug(logFile.getName() + " log file is full, changing log file to " + path);
                        logFile = new File(path);
                    }
                }
            }
        }//如果日志文件不存在则表示可能是第一次进入或者已经清空了日志文件
        else {
            // No file yet, so the period clock starts from now.
            SpUtils.save2Sp(mContext, "lastLogTime", "" + System.currentTimeMillis());
        }

        // Creates whichever file was chosen above when it is not on disk yet, including a new path
        // from either rotation branch.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return logFile;
    }

    /**
     * Synchronized so two calls on one instance cannot both pass the isAlive check and start two
     * threads.
     */
    private synchronized void startLogOutput(Context mContext) {
        //如果已经正在输出，则直接返回
        if (logThread != null && logThread.isAlive()) {
            return;
        }
        if (mContext == null) {
            return;
        }
        // The target file is resolved on the calling thread, before the dump thread exists, so a
        // failure here starts no thread.
        final File logFile = initLogFile(mContext);
        if (logFile == null) {
            return;
        }

        // The thread reads a single snapshot, since logcat -d exits after dumping, so it ends by
        // itself and a later startLogOutput call starts a fresh dump.
        logThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                StringBuffer sb = null;
                OutputStream os = null;

                try {
                    // Append mode, so each dump adds to what earlier dumps wrote.
                    os = new FileOutputStream(logFile, true);
                    Process process = excuteProcess("logcat -d");
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    sb = new StringBuffer();
                    String line = "";

                    // Lines are written in batches: count is 51 after the 51st line, so every 51
                    // lines are written and flushed and the buffer and counter reset.
                    int count = 0;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                        count++;
                        if (count > 50) {
                            if (sb.toString() != null) {
                                os.write(sb.toString().getBytes());
                                os.flush();

                                sb.delete(0, sb.length());
                            }
                            count = 0;
                        }
                    }
                    //退出之前清除日志
                    excuteProcess("logcat -c");
                    // The buffer was cleared just above so the next snapshot does not repeat these
                    // lines.
                    LogUtil.debug("thread " + Thread.currentThread().getId() + " log thread stopping ...");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // The buffer is cleared again here, so it happens even when reading
                        // failed; the unwritten tail of up to 51 lines is then written before the
                        // stream closes.
                        excuteProcess("logcat -c");
                        if (os != null) {
                            if (sb != null && sb.toString() != null) {
                                os.write(sb.toString().getBytes());
                            }
                            os.flush();
                            os.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        //设置为守护线程
        try {
            // As a daemon the thread does not keep the process alive while a dump is still
            // running.
            logThread.setDaemon(true);
            if (!logThread.isAlive()) {
                logThread.start();
            }
        } catch (Exception e) {
            LogUtil.debug("start log thread failed...");
        }
    }

    @Override
    public synchronized void init(Context mContext) {
        startLogOutput(mContext);
        if (helper == null) {
            helper = AuthHelperFactory.create(mContext);
        } else {
            LogUtil.info("helper already inited...");
        }
    }

    @Override
    public void setDefaultUI(boolean isDefaultUI) {
        startLogOutput(mContext);
        LogUtil.info("isDefaultUI = " + isDefaultUI);
        helper.setDefaultUI(false);
    }

    Context mContext = null;

    @Override
    public void getAccessToken(String appId, String appKey, String password, String tel, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("getAccessToken called.");
        helper.getAccessToken(appId, appKey, password, tel, listener);
    }

    @Override
    public void getAppPassword(String appId, String appKey, String password, String tel,
                               TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("getAppPassword called.");
        helper.getAppPassword(appId, appKey, password, tel, listener);
    }

    @Override
    public void getAppPasswordWithoutCache(String appId, String appKey, String password,
                                           String tel, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("getAppPasswordWithoutCache called.");
        helper.getAppPasswordWithoutCache(appId, appKey, password, tel, listener);
    }


    @Override
    public void getAccessTokenByCondition(String appId, String appKey, int simNumber, String password, String tel, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("getAccessTokenByCondition called.");
        helper.getAccessTokenByCondition(appId, appKey, simNumber, password, tel, listener);
    }

    @Override
    public void getAppPasswordByCondition(String appId, String appKey, int simNumber, String password, String tel, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("getAppPasswordByCondition called.");
        helper.getAppPasswordByCondition(appId, appKey, simNumber, password, tel, listener);
    }


    @Override
    public void changeAccount(String appId, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("changAccount called.");
        helper.changeAccount(appId, listener);
    }

    @Override
    public void getAccountList(String appId, String appkey, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("getAccountList called.");
        helper.getAccountList(appId, appkey, listener);
    }

    @Override
    @Deprecated
    public void cleanSSO(TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("cleanSSO called.");
        helper.cleanSSO(listener);
    }


    @Override
    public void getSmsCode(String appId, String appKey, String expando, String tel, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("getSmsCode called.");
        helper.getSmsCode(appId, appKey, expando, tel, listener);
    }


    @Override
    public void checkSmsCode(String appid, String appkey, String extendstr, String mobile, String smscode, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("checkSmsCode called.");
        helper.checkSmsCode(appid, appkey, extendstr, mobile, smscode, listener);
    }


    @Override
    public void selectSimLogin(int simNumber, long defaultSelectTime, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("selectSimLogin called.");
        helper.selectSimLogin(simNumber, defaultSelectTime, listener);
    }


    @Override
    public void registerUser(String appid, String appkey, String password, String tel, String smscode, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("registerUser called.");
        helper.registerUser(appid, appkey, password, tel, smscode, listener);
    }

    @Override
    public void registerForRandom(String appId, String appkey, String expando, String tel, String code, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("registerUser called.");
        helper.registerForRandom(appId, appkey, expando, tel, code, listener);
    }

    @Override
    public void resetPassword(String appid, String appkey, String password, String tel, String smscode, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("resetPassword called.");
        helper.resetPassword(appid, appkey, password, tel, smscode, listener);
    }

    @Override
    public void resetPwdForRandom(String appId, String appkey, String expando, String tel, String code, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("resetPwdForRandom called.");
        helper.resetPwdForRandom(appId, appkey, expando, tel, code, listener);
    }


    @Override
    public void changePassword(String appId, String appKey, String oldPassword, String newPassword, String expando, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("changePassword called.");
        helper.changePassword(appId, appKey, oldPassword, newPassword, expando, listener);
    }


    @Override
    @Deprecated
    public void setConnectUrl(String simOperatorCode, String url) {
        startLogOutput(mContext);
        LogUtil.info("setConnectUrl called.");
        helper.setConnectUrl(simOperatorCode, url);
    }


    @Override
    @Deprecated
    public void checkNewVersion(TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("checkNewVersion called.");
        helper.checkNewVersion(listener);
    }


    @Override
    public void getSimInfo(String appId, String appkey, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("getSimInfo called.");
        helper.getSimInfo(appId, appkey, listener);
    }


    @Override
    @Deprecated
    public void sendMessage(String appid, String appkey, String message, String toMobile, int simNumber, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("sendMessage called.");
        helper.sendMessage(appid, appkey, message, toMobile, simNumber, listener);
    }


    @Override
    @Deprecated
    public void dial(String appId, String appKey, String toMobile, int simNumber, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("dial called.");
        helper.dial(appId, appKey, toMobile, simNumber, listener);
    }

    /**
     * 关闭日志
     */
    @Override
    @Deprecated
    public void disableLog() {
        startLogOutput(mContext);
        LogUtil.info("disableLog called.");
        helper.disableLog();
    }

    /**
     * 开启、关闭日志
     */
    @Override
    public void enableLog(boolean enable) {
        // Unlike the other forwarders this one skips startLogOutput; it switches local LogUtil
        // output first, then passes the same flag to the delegate.
        LogUtil.info("enableLog called: " + enable);
        if (enable) {
            LogUtil.enableLog();
        } else {
            LogUtil.disableLog();
        }
        helper.enableLog(enable);
    }


    @Override
    public void getAccessTokenBySimId(String appId, String appKey, int simId, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("getAccessTokenBySimId called.");
        helper.getAccessTokenBySimId(appId, appKey, simId, listener);
    }

    @Override
    public void getAppPasswordBySimId(String appId, String appKey, int simId, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("getAppPasswordBySimId called.");
        helper.getAppPasswordBySimId(appId, appKey, simId, listener);
    }


    /**
     * wifi下 禁用wap优先
     */
    @Override
    public void disableWapInWifi() {
        startLogOutput(mContext);
        LogUtil.info("disableWapInWifi called.");
        helper.disableWapInWifi();
    }


    @Override
    public void openSecurityCodeActivity(final String appid, final String appkey, final String username, final TokenListener tokenListener) {
        startLogOutput(mContext);
        LogUtil.info("openSecurityCodeActivity called.");

        // With no listener there is nowhere to report, so it returns without any call.
        if (tokenListener == null) {
            LogUtil.info("openSecurityCodeActivity, listener is null.");
            return;
        }
        // Empty appid, appkey or username is reported at once with resultCode 102203, before any
        // delegate call.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(username)) {
            LogUtil.info("openSecurityCodeActivity, input param is null.");
            JSONObject object = new JSONObject();
            try {
                object.put("resultCode", 102203);
                object.put("resultString", "input param is null");
                tokenListener.onGetTokenComplete(object);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return;
        }

        // One Intent shared by both callbacks: step one adds CARRYINFO and step two adds mode and
        // parameters, so step two must run after step one.
        final Intent intent = new Intent(this.mContext, SsoSecurityCodeActivity.class);
        //第二步，最终回调
        final TokenListener wrapListener = new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObj) {
                if (jsonObj == null) {
                    return;
                }
                // 102000 is the success code in both steps; anything else is passed through to the
                // caller unchanged.
                if (jsonObj.optInt("resultCode") == 102000) {
                    String status = jsonObj.optString("ifsetsecuritycode");
                    String descUrl = jsonObj.optString("secdescurl");
                    // Only "1" selects input mode (MODE_SET false); any other value, including a
                    // missing field that optString turns into "", selects set mode.
                    if ("1".equals(status)) {//已设置过安全码，进入输入页
                        intent.putExtra("MODE_SET", false);
                    } else {//未设置过，进入设置页
                        intent.putExtra("MODE_SET", true);
                    }
                    intent.putExtra("appid", appid);
                    intent.putExtra("appkey", appkey);
                    intent.putExtra("username", username);
                    intent.putExtra("descurl", descUrl);
                    // The activity reports through this static listener, so it is assigned before
                    // startActivity.
                    SsoSecurityCodeActivity.resultListener = tokenListener;
                    // Needed because mContext need not be an Activity, and starting an activity
                    // from another Context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    tokenListener.onGetTokenComplete(jsonObj);
                }
            }
        };

        //第一步，先获取token
        getAccessToken(appid, appkey, username, "default", new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObj) {
                if (jsonObj == null) {
                    return;
                }
                if (jsonObj.optInt("resultCode") == 102000) {
                    // The whole token response goes to the activity as JSON text.
                    intent.putExtra("CARRYINFO", jsonObj.toString());
                    //第二步，查询是否设置过安全码
                    helper.openSecurityCodeActivity(appid, appkey, username, wrapListener);
                } else {
                    tokenListener.onGetTokenComplete(jsonObj);
                }
            }
        });

    }

    @Override
    public void operateSecurityCode(String appId, String appKey, String authKey, String securityCode, String settingType, TokenListener listener) {
        startLogOutput(mContext);
        LogUtil.info("operateSecurityCode called.");
        helper.operateSecurityCode(appId, appKey, authKey, securityCode, settingType, listener);
    }

}
