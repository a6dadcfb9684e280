package com.chinamobile.cmccwifi.manager;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from the service when it logged in (or failed to) in the background.
 */
public interface ILoginCallbackOnServiceListener extends IInterface {
    /**
     * isSuccess crosses as an int, 1 or 0, and any nonzero value reads back as true. The Bundle
     * and the message may be null.
     */
    public void updateLoginStateFromBackGround(boolean isSuccess, Bundle cmccKeyValueListxml, String loginfalseMsg) throws RemoteException;

    public static abstract class Stub extends Binder implements ILoginCallbackOnServiceListener {
        private static final String DESCRIPTOR = "com.chinamobile.cmccwifi.manager.ILoginCallbackOnServiceListener";
        /**
         * Codes start at FIRST_CALL_TRANSACTION, which is 1. The code alone selects the method, so
         * both sides must agree on the method order.
         */
        static final int TRANSACTION_updateLoginStateFromBackGround = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ILoginCallbackOnServiceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ILoginCallbackOnServiceListener) {
                return (ILoginCallbackOnServiceListener) iin;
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
                // Reads must follow the proxy's write order exactly: the success int, the Bundle
                // presence flag, the Bundle if the flag is set, then the message string.
                case TRANSACTION_updateLoginStateFromBackGround: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    Bundle _arg1 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    String _arg2 = data.readString();
                    this.updateLoginStateFromBackGround(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILoginCallbackOnServiceListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void updateLoginStateFromBackGround(boolean isSuccess, Bundle cmccKeyValueListxml, String loginfalseMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isSuccess ? 1 : 0);
                    // The presence flag lets a null Bundle cross the binder. The receiver reads
                    // the Bundle only when the flag is 1.
                    if (cmccKeyValueListxml != null) {
                        _data.writeInt(1);
                        cmccKeyValueListxml.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(loginfalseMsg);
                    // The caller blocks until updateLoginStateFromBackGround has run on the
                    // receiving side. An exception written there is rethrown by readException.
                    remote.transact(Stub.TRANSACTION_updateLoginStateFromBackGround, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
