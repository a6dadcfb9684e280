package com.chinamobile.cmccwifi.manager;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from the service to the application: settings ("map": CMCCKeyValueList) and organisation status ("orgStatus") changed in the background.
 */
public interface IPerferceOrgUpdateListener extends IInterface {
    /**
     * The Bundle may be null. It crosses as a 0 flag and is delivered as null.
     */
    public void updatePerferce(Bundle cmccKeyValueListxml) throws RemoteException;

    /**
     * Same encoding as updatePerferce: a presence flag, then the Bundle.
     */
    public void updateOrgStatus(Bundle orgStatusxml) throws RemoteException;

    public static abstract class Stub extends Binder implements IPerferceOrgUpdateListener {
        private static final String DESCRIPTOR = "com.chinamobile.cmccwifi.manager.IPerferceOrgUpdateListener";
        static final int TRANSACTION_updatePerferce = IBinder.FIRST_CALL_TRANSACTION + 0;
        /**
         * This is FIRST_CALL_TRANSACTION + 1, which is code 2. Inserting a method above it shifts
         * the code and breaks peers built with the old order.
         */
        static final int TRANSACTION_updateOrgStatus = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPerferceOrgUpdateListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPerferceOrgUpdateListener) {
                return (IPerferceOrgUpdateListener) iin;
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
                case TRANSACTION_updatePerferce: {
                    // Each case checks the token itself, because any code can arrive with any
                    // parcel.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.updatePerferce(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The encoding matches updatePerferce. Only the transaction code tells the two
                // calls apart.
                case TRANSACTION_updateOrgStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.updateOrgStatus(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPerferceOrgUpdateListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void updatePerferce(Bundle cmccKeyValueListxml) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null argument writes only the 0 flag. The receiver then passes null to
                    // updatePerferce.
                    if (cmccKeyValueListxml != null) {
                        _data.writeInt(1);
                        cmccKeyValueListxml.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The call blocks until the receiver's updatePerferce returns. readException
                    // rethrows anything the receiver reported.
                    remote.transact(Stub.TRANSACTION_updatePerferce, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateOrgStatus(Bundle orgStatusxml) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (orgStatusxml != null) {
                        _data.writeInt(1);
                        orgStatusxml.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_updateOrgStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
