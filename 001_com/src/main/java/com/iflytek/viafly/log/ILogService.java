package com.iflytek.viafly.log;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of WebAppLogService (written out the way the aidl tool writes it): record and
 * upload operation logs and hand out audit ids, also across processes.
 */
public interface ILogService extends IInterface {

    void record(String opCode, long timeStamp, String auditId) throws RemoteException;

    String getLog(String cpaCode, long timeStamp) throws RemoteException;

    void upload() throws RemoteException;

    void setUid(String uid) throws RemoteException;

    void setAid(String aid) throws RemoteException;

    void setPackage(String packageName) throws RemoteException;

    void setVersion(String versionName, String versionCode) throws RemoteException;

    void setDownloadFrom(String downloadFrom) throws RemoteException;

    abstract class Stub extends Binder implements ILogService {

        /**
         * Must be the same in both processes. enforceInterface rejects a call whose token differs.
         */
        static final String DESCRIPTOR = "com.iflytek.viafly.log.ILogService";
        /**
         * These codes are the wire contract with the other process. Changing or reordering them
         * makes a client and a service built apart call the wrong method. Add new codes after
         * setDownloadFrom and widen the range check in onTransact.
         */
        static final int TRANSACTION_record = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getLog = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_upload = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setUid = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setAid = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setPackage = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setVersion = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setDownloadFrom = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process queryLocalInterface returns the Stub itself, so calls go straight to
         * it without parceling. Otherwise every call goes through a Proxy.
         */
        public static ILogService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILogService) {
                return (ILogService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before enforceInterface, since this query carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the range go to Binder. This is also why the default case below can
            // only be setDownloadFrom.
            if (code < TRANSACTION_record || code > TRANSACTION_setDownloadFrom) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_record:
                    // Reads must follow the Proxy's write order: string, long, string.
                    record(data.readString(), data.readLong(), data.readString());
                    break;
                case TRANSACTION_getLog:
                    String log = getLog(data.readString(), data.readLong());
                    // getLog returns early because it writes a value after the no-exception
                    // marker. The other calls only write the marker.
                    reply.writeNoException();
                    reply.writeString(log);
                    return true;
                case TRANSACTION_upload:
                    upload();
                    break;
                case TRANSACTION_setUid:
                    setUid(data.readString());
                    break;
                case TRANSACTION_setAid:
                    setAid(data.readString());
                    break;
                case TRANSACTION_setPackage:
                    setPackage(data.readString());
                    break;
                case TRANSACTION_setVersion:
                    setVersion(data.readString(), data.readString());
                    break;
                default:
                    setDownloadFrom(data.readString());
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ILogService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Each argument is written by its runtime type: a boxed Long as a long, anything else
             * cast to String. Null strings pass; any other type throws ClassCastException. The
             * reply comes back unrecycled, and the caller must recycle it.
             */
            private Parcel call(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        if (arg instanceof Long) {
                            data.writeLong((Long) arg);
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    // Flags 0 make this a blocking call that waits for the service's reply.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply.
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            private void callVoid(int code, Object... args) throws RemoteException {
                call(code, args).recycle();
            }

            @Override
            public void record(String opCode, long timeStamp, String auditId) throws RemoteException {
                callVoid(TRANSACTION_record, opCode, timeStamp, auditId);
            }

            @Override
            public String getLog(String cpaCode, long timeStamp) throws RemoteException {
                Parcel reply = call(TRANSACTION_getLog, cpaCode, timeStamp);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void upload() throws RemoteException {
                callVoid(TRANSACTION_upload);
            }

            @Override
            public void setUid(String uid) throws RemoteException {
                callVoid(TRANSACTION_setUid, uid);
            }

            @Override
            public void setAid(String aid) throws RemoteException {
                callVoid(TRANSACTION_setAid, aid);
            }

            @Override
            public void setPackage(String packageName) throws RemoteException {
                callVoid(TRANSACTION_setPackage, packageName);
            }

            @Override
            public void setVersion(String versionName, String versionCode) throws RemoteException {
                callVoid(TRANSACTION_setVersion, versionName, versionCode);
            }

            @Override
            public void setDownloadFrom(String downloadFrom) throws RemoteException {
                callVoid(TRANSACTION_setDownloadFrom, downloadFrom);
            }
        }
    }
}
