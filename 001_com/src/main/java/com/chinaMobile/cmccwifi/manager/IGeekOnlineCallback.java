/*
 * Defines a Binder callback with two argument-free methods, onSuccess and onFailed. The receiving
 * side extends Stub, whose onTransact unpacks incoming transactions. asInterface gives callers
 * either that local Stub or an OnlineCallbackProxy, which packs each call into a Parcel and sends
 * it through the IBinder. Both sides rely on the same DESCRIPTOR and transaction codes.
 */
package com.chinamobile.cmccwifi.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGeekOnlineCallback extends IInterface {
    public void onSuccess() throws RemoteException;

    public void onFailed() throws RemoteException;


    public static abstract class Stub extends Binder implements IGeekOnlineCallback {
        private static final java.lang.String DESCRIPTOR = "com.chinamobile.cmccwifi.manager.IGeekOnlineCallback";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order. Sender and receiver must
         * number the methods alike, or a call is dispatched to the other method.
         */
        static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onFailed = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the object itself when the binder lives in this
         * process. Otherwise it returns a proxy, so in-process calls skip parceling.
         */
        public static IGeekOnlineCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IGeekOnlineCallback) {
                return ((IGeekOnlineCallback) iin);
            }
            return new OnlineCallbackProxy(obj);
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

                case TRANSACTION_onSuccess: {
                    // enforceInterface throws SecurityException on a parcel whose token is not
                    // DESCRIPTOR, before the callback runs.
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuccess();
                    // Lets the proxy's readException see that the call completed normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onFailed();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }


        private static class OnlineCallbackProxy implements IGeekOnlineCallback {
            private android.os.IBinder binder;

            OnlineCallbackProxy(android.os.IBinder binder) {
                this.binder = binder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void onSuccess() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking two-way call, so onSuccess returns only after
                    // the remote Stub finishes. readException then rethrows any exception the
                    // remote side reported.
                    binder.transact(TRANSACTION_onSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFailed() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_onFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
