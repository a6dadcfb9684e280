package com.chinamobile.cmccwifi.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.chinamobile.cmccwifi.bean.DownloadInfo;
import com.chinamobile.cmccwifi.bean.UpdateInfoRequest;
import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;

/**
 * Callback from the update service: the result of a version check and the progress of a download.
 */
public interface IUpdateCallback extends IInterface {
    /**
     * The update service calls these methods on the client. The int reason values are passed
     * through unchanged.
     */
    public void noUpdate() throws RemoteException;

    public void needUpdate(UpdateInfoResponse info) throws RemoteException;

    public void checkFailed(int reason) throws RemoteException;

    public void downloadFailed(int reason) throws RemoteException;

    public void downloadProgressChanged(DownloadInfo downInfo) throws RemoteException;

    public void downloadFinish(String path) throws RemoteException;

    public static abstract class Stub extends Binder implements IUpdateCallback {
        private static final String DESCRIPTOR = "com.chinamobile.cmccwifi.manager.IUpdateCallback";
        /**
         * The codes run 1 to 6 in declaration order. Both processes must list the methods in the
         * same order.
         */
        static final int TRANSACTION_noUpdate = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_needUpdate = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_checkFailed = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_downloadFailed = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_downloadProgressChanged = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_downloadFinish = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUpdateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IUpdateCallback) {
                return (IUpdateCallback) iin;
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
                case TRANSACTION_noUpdate: {
                    // The token is checked even for noUpdate, which has no arguments, so a parcel
                    // for another interface is rejected.
                    data.enforceInterface(DESCRIPTOR);
                    this.noUpdate();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_needUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    // needUpdate reads with readSerializable and no presence flag, to match
                    // writeSerializable in the proxy. A null info arrives as null.
                    UpdateInfoResponse _arg0 = (UpdateInfoResponse) data.readSerializable();
                    this.needUpdate(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.checkFailed(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_downloadFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.downloadFailed(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_downloadProgressChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // downloadProgressChanged uses a presence flag and Parcelable, unlike
                    // needUpdate. A null DownloadInfo arrives as null.
                    DownloadInfo _arg0 = (0 != data.readInt()) ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    this.downloadProgressChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_downloadFinish: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.downloadFinish(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUpdateCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void noUpdate() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make every callback blocking. The update service waits until each
                    // handler returns, so slow work in downloadProgressChanged delays the sender.
                    remote.transact(Stub.TRANSACTION_noUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void needUpdate(UpdateInfoResponse info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This must stay writeSerializable while the stub reads with readSerializable.
                    // Switching one side to Parcelable misreads the parcel.
                    _data.writeSerializable(info);
                    remote.transact(Stub.TRANSACTION_needUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkFailed(int reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(reason);
                    remote.transact(Stub.TRANSACTION_checkFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void downloadFailed(int reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(reason);
                    remote.transact(Stub.TRANSACTION_downloadFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void downloadProgressChanged(DownloadInfo downInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag comes first so the stub knows whether a DownloadInfo follows. With
                    // 0, nothing else is written.
                    if (downInfo != null) {
                        _data.writeInt(1);
                        downInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_downloadProgressChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void downloadFinish(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null path crosses as a null string, so downloadFinish may receive null.
                    _data.writeString(path);
                    remote.transact(Stub.TRANSACTION_downloadFinish, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // The reply is recycled before the data. Both are recycled even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
