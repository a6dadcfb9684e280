/*
 * Defines a one-method Binder listener that delivers a possibly null Bundle. Stub serves the
 * receiving side, and UpdateWifiListProxy serves callers in another process. The proxy marks the
 * Bundle with an int before writing it, and onTransact reads that marker first. A null argument
 * therefore reaches the receiver as null rather than as an empty Bundle.
 */
package com.chinamobile.cmccwifi.manager;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGeekUpdateWifiListListener extends IInterface {
    public void sendUpdateWifListCallback(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements IGeekUpdateWifiListListener {
        private static final java.lang.String DESCRIPTOR = "com.chinamobile.cmccwifi.manager.IGeekUpdateWifiListListener";

        /**
         * The only code this listener adds; any other code falls through to Binder's own handling.
         */
        static final int TRANSACTION_sendUpdateWifListCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * IGeekUpdateWifiListListener interface, generating a proxy if needed.
         */
        public static IGeekUpdateWifiListListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IGeekUpdateWifiListListener) {
                return ((IGeekUpdateWifiListListener) iin);
            }
            return new UpdateWifiListProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendUpdateWifListCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    // A 0 here means the sender passed null and no Bundle data follows. Any other
                    // value means a parceled Bundle comes next.
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Runs on the thread delivering the transaction. Once it returns,
                    // writeNoException reports success to the waiting proxy.
                    this.sendUpdateWifListCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }


        private static class UpdateWifiListProxy implements IGeekUpdateWifiListListener {
            private android.os.IBinder binder;

            UpdateWifiListProxy(android.os.IBinder binder) {
                this.binder = binder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void sendUpdateWifListCallback(android.os.Bundle bundle) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the Bundle, or just 0 for null, which is the shape
                    // onTransact expects.
                    if ((bundle != null)) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 waits for the reply, so the caller blocks until the listener returns.
                    // readException then rethrows a remote failure.
                    binder.transact(TRANSACTION_sendUpdateWifListCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally, so both parcels return to the pool even if transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }
}
