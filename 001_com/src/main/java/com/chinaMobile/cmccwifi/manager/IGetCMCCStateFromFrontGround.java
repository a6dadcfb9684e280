package com.chinamobile.cmccwifi.manager;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The service asks the application for the current front-ground state.
 */
public interface IGetCMCCStateFromFrontGround extends IInterface {
    /**
     * A null result is sent as a 0 flag with no object after it, and the proxy turns that back
     * into null.
     */
    public CMCCStateForAidl getCMCCState() throws RemoteException;

    public static abstract class Stub extends Binder implements IGetCMCCStateFromFrontGround {
        /**
         * Both sides must use this exact string. The proxy writes it as the interface token, and
         * onTransact rejects any call whose token differs.
         */
        private static final String DESCRIPTOR = "com.chinamobile.cmccwifi.manager.IGetCMCCStateFromFrontGround";
        static final int TRANSACTION_getCMCCState = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the stub itself is returned, so calls are plain Java calls with no
         * parceling. Otherwise every call goes through a Proxy. A null binder gives null.
         */
        public static IGetCMCCStateFromFrontGround asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IGetCMCCStateFromFrontGround) {
                return (IGetCMCCStateFromFrontGround) iin;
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
                case TRANSACTION_getCMCCState: {
                    data.enforceInterface(DESCRIPTOR);
                    CMCCStateForAidl _result = this.getCMCCState();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // The 1 flag tells the proxy an object follows.
                        // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a
                        // return value.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGetCMCCStateFromFrontGround {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public CMCCStateForAidl getCMCCState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                CMCCStateForAidl _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call: the caller waits until getCMCCState has
                    // run on the other side.
                    remote.transact(Stub.TRANSACTION_getCMCCState, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? CMCCStateForAidl.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }
}
