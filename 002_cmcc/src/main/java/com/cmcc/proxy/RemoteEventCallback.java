package com.cmcc.proxy;

import android.os.RemoteException;

/**
 * Callback that the device's GBA proxy calls with the outcome of each command
 * (1 initialize, 2 requestKs_NAF, 3 respondChall), an error code (31 = success) and data.
 */
public abstract class RemoteEventCallback {
    public abstract void onRemoteEvent(int cmd, int errorCode, byte[] data) throws RemoteException;
}
