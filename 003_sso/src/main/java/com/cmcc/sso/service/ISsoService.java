package com.cmcc.sso.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The SSO service's binder interface: a client hands it a request bundle ("commandid" and the
 * command's fields) and a callback for the result.
 */
public interface ISsoService extends IInterface {

    void request(Bundle params, IPCCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ISsoService {
        /**
         * Client and service must use the same token, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.cmcc.sso.service.ISsoService";
        static final int TRANSACTION_request = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISsoService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A caller in the same process gets the stub itself and skips parcelling; any other
            // caller gets a proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISsoService) {
                return (ISsoService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_request) {
                data.enforceInterface(DESCRIPTOR);
                // Fields are read in the order the proxy writes them: token, presence flag,
                // bundle, then callback binder.
                Bundle b = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                // A null binder gives a null callback, and request is still called with it.
                IPCCallback cb = IPCCallback.Stub.asInterface(data.readStrongBinder());
                request(b, cb);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISsoService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void request(Bundle params, IPCCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // This write order has to stay in step with the reads in onTransact.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The call is synchronous and returns once the service-side request method has
                    // returned.
                    remote.transact(TRANSACTION_request, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
