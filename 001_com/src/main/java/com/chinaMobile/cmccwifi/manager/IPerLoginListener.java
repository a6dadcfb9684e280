package com.chinamobile.cmccwifi.manager;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from the service with the result of a pre-login (portal detection) on the current SSID.
 */
public interface IPerLoginListener extends IInterface {
    /**
     * On the wire the order is result, wlanServiceUrl, map flag, map, preCookie, currentSSID.
     * Strings and map may be null.
     */
    public void perLoginResult(int result, String wlanServiceUrl, Bundle map, String preCookie, String currentSSID) throws RemoteException;

    public static abstract class Stub extends Binder implements IPerLoginListener {
        private static final String DESCRIPTOR = "com.chinamobile.cmccwifi.manager.IPerLoginListener";
        static final int TRANSACTION_perLoginResult = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPerLoginListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPerLoginListener) {
                return (IPerLoginListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_perLoginResult: {
                    // A token other than DESCRIPTOR makes enforceInterface throw before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    // A 0 flag means the sender passed a null map. No Bundle bytes follow, so the
                    // next read is preCookie.
                    Bundle _arg2 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    String _arg3 = data.readString();
                    String _arg4 = data.readString();
                    this.perLoginResult(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPerLoginListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void perLoginResult(int result, String wlanServiceUrl, Bundle map, String preCookie, String currentSSID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(result);
                    _data.writeString(wlanServiceUrl);
                    // Writing the flag before the Bundle keeps this write sequence in step with
                    // the reads in onTransact. Changing one side alone misreads every later field.
                    if (map != null) {
                        _data.writeInt(1);
                        map.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(preCookie);
                    _data.writeString(currentSSID);
                    // The call is synchronous, so a slow perLoginResult on the receiving side
                    // holds up the sender.
                    remote.transact(Stub.TRANSACTION_perLoginResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
