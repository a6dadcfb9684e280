/*
 * Keeps one shared holder for three listener slots: a vCard-creation listener, a scan-parameter
 * callback and a scan-process listener. Code that registers a listener and code that later fetches
 * it reach the same object through getInstance. Each slot is set, read and cleared on its own, and
 * clearAll leaves the vCard slot untouched.
 */
package com.evledex.scanlib.core;

import com.evledex.scanlib.interfaces.callback.IGetScanParamCallback;
import com.evledex.scanlib.interfaces.listener.CreateVCardListener;
import com.evledex.scanlib.interfaces.listener.ScanProcessListener;

public class CallbackHolder {

    /**
     * Created on the first getInstance call and kept for as long as the class is loaded.
     */
    private static CallbackHolder instance;
    private CreateVCardListener vCardListener;
    private IGetScanParamCallback scanParamCallback;
    private ScanProcessListener processListener;

    private CallbackHolder() {

    }

    /**
     * The outer null check skips locking once the holder exists. The inner check, made under the
     * class lock, stops two threads that both saw null from each building a holder.
     */
    public static CallbackHolder getInstance() {
        if (instance == null) {
            synchronized (CallbackHolder.class) {
                if (instance == null) {
                    instance = new CallbackHolder();
                }
            }
        }
        return instance;
    }

    public void setScanParamCallback(IGetScanParamCallback callback) {
        scanParamCallback = callback;
    }

    public void setVCardListener(CreateVCardListener listener) {
        vCardListener = listener;
    }

    public void setProcessListener(ScanProcessListener listener) {
        processListener = listener;
    }

    /**
     * 清空生成名片接口
     */
    public void clearVCardListener() {
        if (null != vCardListener) {
            vCardListener = null;
        }
    }

    /**
     * 取接口
     */
    public CreateVCardListener getVCardListener() {
        return vCardListener;
    }

    /**
     * 取接口
     */
    public IGetScanParamCallback getScanParamCallback() {
        return scanParamCallback;
    }

    /**
     * 清空取参接口
     */
    public void clearScanParamCallback() {
        if (null != scanParamCallback) {
            scanParamCallback = null;
        }
    }

    /**
     * 清空扫码结果处理接口
     */
    public void clearProcessListener() {
        if (null != processListener) {
            processListener = null;
        }
    }

    /**
     * 取扫码结果处理接口
     */
    public ScanProcessListener getProcessListener() {
        return processListener;
    }

    /**
     * vCardListener stays set, so call resetVCardListener as well to empty every slot.
     */
    public void clearAll() {
        clearScanParamCallback();
        clearProcessListener();
    }

    public void resetVCardListener() {
        clearVCardListener();
    }
}
