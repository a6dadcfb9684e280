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
 * Binder contract of the update service: check the server for a newer version, download it, cancel, and read the last check and download state.
 */
public interface IUpdate extends IInterface {
    /**
     * The callback crosses as a binder, so the service can call back into the caller's process
     * through it. A null callback arrives as null.
     */
    public int checkUpdate(UpdateInfoRequest currentVersionInfo, IUpdateCallback callback) throws RemoteException;

    /**
     * path and callback may be null. A null path crosses as a null string.
     */
    public int startDownload(String path, IUpdateCallback callback) throws RemoteException;

    public int cancelUpdate() throws RemoteException;

    public DownloadInfo getDownloadInfo() throws RemoteException;

    public UpdateInfoResponse getNewVersionUpdateInfo() throws RemoteException;

    public static abstract class Stub extends Binder implements IUpdate {
        private static final String DESCRIPTOR = "com.chinamobile.cmccwifi.manager.IUpdate";
        /**
         * The codes run 1 to 5 in declaration order, from checkUpdate to getNewVersionUpdateInfo.
         * Reordering the methods changes them on one side only if the peer is not rebuilt.
         */
        static final int TRANSACTION_checkUpdate = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_startDownload = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancelUpdate = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getDownloadInfo = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getNewVersionUpdateInfo = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUpdate asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IUpdate) {
                return (IUpdate) iin;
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
                case TRANSACTION_checkUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    // UpdateInfoRequest uses a presence flag and Parcelable. UpdateInfoResponse
                    // uses Java serialization with no flag.
                    UpdateInfoRequest _arg0 = (0 != data.readInt()) ? UpdateInfoRequest.CREATOR.createFromParcel(data) : null;
                    // If the caller is in the same process, this is the caller's own stub.
                    // Otherwise it is a Proxy that calls back across the binder.
                    IUpdateCallback _arg1 = IUpdateCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.checkUpdate(_arg0, _arg1);
                    reply.writeNoException();
                    // The int follows the no-exception marker, so the proxy must call
                    // readException before readInt.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_startDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    IUpdateCallback _arg1 = IUpdateCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.startDownload(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancelUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.cancelUpdate();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getDownloadInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo _result = this.getDownloadInfo();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // The 1 flag lets a null DownloadInfo cross as 0 and come back as null.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getNewVersionUpdateInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    UpdateInfoResponse _result = this.getNewVersionUpdateInfo();
                    reply.writeNoException();
                    // No presence flag is written here, and the value goes through Java
                    // serialization. The proxy must read it with readSerializable and cast it to
                    // UpdateInfoResponse.
                    reply.writeSerializable(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUpdate {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int checkUpdate(UpdateInfoRequest currentVersionInfo, IUpdateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (currentVersionInfo != null) {
                        _data.writeInt(1);
                        currentVersionInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // For a local stub, asBinder is the stub itself. For a Proxy, it is the
                    // wrapped remote binder, so a callback received from elsewhere can be passed
                    // on.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The call blocks until checkUpdate returns on the service side, and the int
                    // is read only after that.
                    remote.transact(Stub.TRANSACTION_checkUpdate, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int startDownload(String path, IUpdateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_startDownload, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int cancelUpdate() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_cancelUpdate, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public DownloadInfo getDownloadInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                DownloadInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getDownloadInfo, _data, _reply, 0);
                    _reply.readException();
                    // The object is read only when the flag is 1. A 0 flag gives null, with
                    // nothing left to read.
                    _result = (0 != _reply.readInt()) ? DownloadInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public UpdateInfoResponse getNewVersionUpdateInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                UpdateInfoResponse _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getNewVersionUpdateInfo, _data, _reply, 0);
                    _reply.readException();
                    // readSerializable handles a null value on its own. A type other than
                    // UpdateInfoResponse would fail here with ClassCastException.
                    _result = (UpdateInfoResponse) _reply.readSerializable();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }
}
