/*
 * Defines a Binder IPC contract with two one-way callbacks, each reporting a login-state change
 * for a given SSID. Stub is the receiving side: onTransact matches the transaction code and
 * unmarshals the arguments, then calls the implementation's own method. Proxy is the sending side:
 * it writes the interface token and arguments into a Parcel in the same order Stub reads them.
 * asInterface picks between the local object and a Proxy.
 */
package com.chinamobile.cmccwifi.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceOnLineCheckListener extends IInterface {
    public void logined_detectState_offline(String strCurrentSSID, boolean islognepage) throws RemoteException;

    public void offLine_detectState_logined(String strCurrentSSID) throws RemoteException;

    public static abstract class Stub extends Binder implements IServiceOnLineCheckListener {
        /**
         * These transaction codes are shared by Proxy and onTransact, so both sides must use the
         * same number for each method.
         */
        static final int TRANSACTION_logined_detectState_offline = 1;
        static final int TRANSACTION_offLine_detectState_logined = 2;
        /**
         * The proxy writes this descriptor as the interface token, and enforceInterface checks it
         * before any arguments are read.
         */
        private static final String DESCRIPTOR = "com.chinamobile.cmccwifi.manager.IServiceOnLineCheckListener";

        public Stub() {
            // attachInterface lets queryLocalInterface return this object, so callers in the same
            // process skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process is cast and used directly. Any
         * other binder is wrapped in a Proxy.
         */
        public static IServiceOnLineCheckListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IServiceOnLineCheckListener))) {
                return ((IServiceOnLineCheckListener) iin);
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
                // This answers the framework's descriptor query with no arguments to read.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_offLine_detectState_logined: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // The single SSID string is read in the same order the Proxy wrote it.
                    _arg0 = data.readString();
                    this.offLine_detectState_logined(_arg0);
                    return true;
                }
                case TRANSACTION_logined_detectState_offline: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _arg1;
                    // The boolean travels as an int. Any nonzero value reads as true, matching the
                    // Proxy's 1/0 encoding.
                    _arg1 = (0 != data.readInt());
                    this.logined_detectState_offline(_arg0, _arg1);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IServiceOnLineCheckListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void logined_detectState_offline(String strCurrentSSID, boolean islognepage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(strCurrentSSID);
                    _data.writeInt(islognepage ? 1 : 0);
                    // FLAG_ONEWAY makes the caller return without waiting for the remote side, so
                    // no reply Parcel is passed.
                    remote.transact(Stub.TRANSACTION_logined_detectState_offline, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void offLine_detectState_logined(String strCurrentSSID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(strCurrentSSID);
                    remote.transact(Stub.TRANSACTION_offLine_detectState_logined, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
