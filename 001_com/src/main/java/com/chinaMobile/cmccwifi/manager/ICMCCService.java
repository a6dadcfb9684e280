package com.chinamobile.cmccwifi.manager;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the background service (CMCCService) with the application: state hand-over between front and back, heartbeat, online checks, pre-login, settings and organisation status sync.
 */
public interface ICMCCService extends IInterface {
    /**
     * Every call through Proxy is two-way: the calling thread blocks until the service's method
     * returns, and a dead service surfaces as RemoteException.
     */
    public String getAndWaitSerialNo(String uid, String account) throws RemoteException;

    /**
     * cmccStateaidl may be null; it crosses as a 0 flag and arrives as null.
     */
    public void turnDataToBackgroud(CMCCStateForAidl cmccStateaidl, int entranceID) throws RemoteException;

    public CMCCStateForAidl turnToFrontgroud() throws RemoteException;

    public void heartBeat(CMCCStateForAidl cmccStateaidl) throws RemoteException;

    /**
     * Across processes each call yields a new proxy object for the same listener, so the service
     * must match unregister to register by asBinder(), not by object identity.
     */
    public void registerOnlineCheckListener(IServiceOnLineCheckListener listener) throws RemoteException;

    public void unregisterOnlineCheckListener(IServiceOnLineCheckListener listener) throws RemoteException;

    public void startPushMsgCheck() throws RemoteException;

    public void startPerlogin() throws RemoteException;

    public void updatePerferce(Bundle b) throws RemoteException;

    public PerferceConfiger getInitPerferceConfiger() throws RemoteException;

    /**
     * Any of the three may be null. The Stub reads them in this same order.
     */
    public void registerPerferceUpdateAndPerLoginListener(IPerferceOrgUpdateListener perferceUpdateListener, IPerLoginListener perLoginListener, IGetCMCCStateFromFrontGround getCMCCState) throws RemoteException;

    public void unregisterPerferceUpdateAndPerLoginListener() throws RemoteException;

    public int getAndWaitFreeBaidu(int waitStyle) throws RemoteException;

    public void clearFreeBizState() throws RemoteException;

    public void updateOrgStatus(Bundle b) throws RemoteException;

    public void agreement(int versioncode) throws RemoteException;

    public void registerLoginCallbackOnServiceListener(ILoginCallbackOnServiceListener listener) throws RemoteException;

    public void unregisterLoginCallbackOnServiceListener() throws RemoteException;

    public void checkWiFiSafe() throws RemoteException;

    public void registerGeekUpdateWifiListListener(IGeekUpdateWifiListListener listener) throws RemoteException;

    public void geekOnline(Bundle b, IGeekOnlineCallback callback) throws RemoteException;

    /**
     * Service side: a subclass implements the methods, and onTransact turns each incoming parcel
     * into a call on them.
     */
    public static abstract class Stub extends Binder implements ICMCCService {
        /**
         * Both ends must hold the same string. Proxy writes it as the interface token, and
         * enforceInterface checks it and throws SecurityException on a mismatch. attachInterface
         * and queryLocalInterface also key on it.
         */
        private static final String DESCRIPTOR = "com.chinamobile.cmccwifi.manager.ICMCCService";
        /**
         * These codes are the wire contract: a method's code is its position in this list.
         * Inserting or reordering renumbers the later ones, so both ends must be built from the
         * same list.
         */
        static final int TRANSACTION_getAndWaitSerialNo = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_turnDataToBackgroud = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_turnToFrontgroud = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_heartBeat = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_registerOnlineCheckListener = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unregisterOnlineCheckListener = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_startPushMsgCheck = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_startPerlogin = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_updatePerferce = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getInitPerferceConfiger = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_registerPerferceUpdateAndPerLoginListener = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_unregisterPerferceUpdateAndPerLoginListener = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getAndWaitFreeBaidu = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_clearFreeBizState = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_updateOrgStatus = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_agreement = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_registerLoginCallbackOnServiceListener = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_unregisterLoginCallbackOnServiceListener = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_checkWiFiSafe = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_registerGeekUpdateWifiListListener = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_geekOnline = IBinder.FIRST_CALL_TRANSACTION + 20;

        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface in the same process gets it
            // back directly, without parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in, null out. In the same process this returns the Stub itself; otherwise it
         * returns a new Proxy wrapping the binder.
         */
        public static ICMCCService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICMCCService) {
                // Calls then run directly on the caller's thread with no parceling, so arguments
                // are passed by reference rather than copied.
                return (ICMCCService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // A Stub is its own binder.
            return this;
        }

        /**
         * Remote calls arrive on binder threads of the service process, possibly several at once.
         * State shared by the implementations needs its own locking.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Each case reads the arguments in exactly the order Proxy writes them. It writes
                // writeNoException before any result, matching readException on the Proxy side.
                case TRANSACTION_getAndWaitSerialNo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _result = this.getAndWaitSerialNo(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_turnDataToBackgroud: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether the parcelable follows, and 0 means null.
                    // createFromParcel must consume exactly what writeToParcel wrote, since
                    // entranceID is read right after it.
                    CMCCStateForAidl _arg0 = (0 != data.readInt()) ? CMCCStateForAidl.CREATOR.createFromParcel(data) : null;
                    int _arg1 = data.readInt();
                    this.turnDataToBackgroud(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_turnToFrontgroud: {
                    data.enforceInterface(DESCRIPTOR);
                    CMCCStateForAidl _result = this.turnToFrontgroud();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // Tells the object's writeToParcel that it is writing a return value.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_heartBeat: {
                    data.enforceInterface(DESCRIPTOR);
                    CMCCStateForAidl _arg0 = (0 != data.readInt()) ? CMCCStateForAidl.CREATOR.createFromParcel(data) : null;
                    this.heartBeat(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerOnlineCheckListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder gives a null listener here.
                    IServiceOnLineCheckListener _arg0 = IServiceOnLineCheckListener.Stub.asInterface(data.readStrongBinder());
                    this.registerOnlineCheckListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterOnlineCheckListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IServiceOnLineCheckListener _arg0 = IServiceOnLineCheckListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterOnlineCheckListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startPushMsgCheck: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startPushMsgCheck();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startPerlogin: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startPerlogin();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updatePerferce: {
                    data.enforceInterface(DESCRIPTOR);
                    // For a remote caller this Bundle is a fresh copy; changes made by the service
                    // don't reach the caller.
                    Bundle _arg0 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.updatePerferce(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getInitPerferceConfiger: {
                    data.enforceInterface(DESCRIPTOR);
                    PerferceConfiger _result = this.getInitPerferceConfiger();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_registerPerferceUpdateAndPerLoginListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IPerferceOrgUpdateListener _arg0 = IPerferceOrgUpdateListener.Stub.asInterface(data.readStrongBinder());
                    IPerLoginListener _arg1 = IPerLoginListener.Stub.asInterface(data.readStrongBinder());
                    IGetCMCCStateFromFrontGround _arg2 = IGetCMCCStateFromFrontGround.Stub.asInterface(data.readStrongBinder());
                    this.registerPerferceUpdateAndPerLoginListener(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterPerferceUpdateAndPerLoginListener: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterPerferceUpdateAndPerLoginListener();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAndWaitFreeBaidu: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _result = this.getAndWaitFreeBaidu(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_clearFreeBizState: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearFreeBizState();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateOrgStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.updateOrgStatus(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_agreement: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.agreement(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerLoginCallbackOnServiceListener: {
                    data.enforceInterface(DESCRIPTOR);
                    ILoginCallbackOnServiceListener _arg0 = ILoginCallbackOnServiceListener.Stub.asInterface(data.readStrongBinder());
                    this.registerLoginCallbackOnServiceListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterLoginCallbackOnServiceListener: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterLoginCallbackOnServiceListener();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkWiFiSafe: {
                    data.enforceInterface(DESCRIPTOR);
                    this.checkWiFiSafe();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerGeekUpdateWifiListListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IGeekUpdateWifiListListener _arg0 = IGeekUpdateWifiListListener.Stub.asInterface(data.readStrongBinder());
                    this.registerGeekUpdateWifiListListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_geekOnline: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    IGeekOnlineCallback _arg1 = IGeekOnlineCallback.Stub.asInterface(data.readStrongBinder());
                    this.geekOnline(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed go to Binder.onTransact, which handles the framework's own codes
            // and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: each method packs its arguments in the Stub's order, sends the parcel and
         * unpacks the reply.
         */
        private static class Proxy implements ICMCCService {
            /**
             * The service's binder; every call goes through its transact.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getAndWaitSerialNo(String uid, String account) throws RemoteException {
                // Parcels come from a pool. Both are recycled in finally, even when transact
                // throws, and must not be touched after that.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    _data.writeString(account);
                    // Flags 0 makes this a two-way call that returns only once the service's reply
                    // is written.
                    remote.transact(Stub.TRANSACTION_getAndWaitSerialNo, _data, _reply, 0);
                    // Rethrows an exception written by the service before any result is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void turnDataToBackgroud(CMCCStateForAidl cmccStateaidl, int entranceID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 flag before the object must match what the Stub reads.
                    if (cmccStateaidl != null) {
                        _data.writeInt(1);
                        cmccStateaidl.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Written after the state, so the state's parcel form must be read back
                    // exactly for this int to line up.
                    _data.writeInt(entranceID);
                    remote.transact(Stub.TRANSACTION_turnDataToBackgroud, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public CMCCStateForAidl turnToFrontgroud() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                CMCCStateForAidl _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_turnToFrontgroud, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag means the service returned null.
                    _result = (0 != _reply.readInt()) ? CMCCStateForAidl.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void heartBeat(CMCCStateForAidl cmccStateaidl) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (cmccStateaidl != null) {
                        _data.writeInt(1);
                        cmccStateaidl.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_heartBeat, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerOnlineCheckListener(IServiceOnLineCheckListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener crosses as a null binder.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_registerOnlineCheckListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterOnlineCheckListener(IServiceOnLineCheckListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_unregisterOnlineCheckListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startPushMsgCheck() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_startPushMsgCheck, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startPerlogin() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_startPerlogin, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updatePerferce(Bundle b) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (b != null) {
                        _data.writeInt(1);
                        b.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_updatePerferce, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public PerferceConfiger getInitPerferceConfiger() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PerferceConfiger _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getInitPerferceConfiger, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? PerferceConfiger.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerPerferceUpdateAndPerLoginListener(IPerferceOrgUpdateListener perferceUpdateListener, IPerLoginListener perLoginListener, IGetCMCCStateFromFrontGround getCMCCState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(perferceUpdateListener != null ? perferceUpdateListener.asBinder() : null);
                    _data.writeStrongBinder(perLoginListener != null ? perLoginListener.asBinder() : null);
                    _data.writeStrongBinder(getCMCCState != null ? getCMCCState.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_registerPerferceUpdateAndPerLoginListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterPerferceUpdateAndPerLoginListener() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_unregisterPerferceUpdateAndPerLoginListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAndWaitFreeBaidu(int waitStyle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(waitStyle);
                    remote.transact(Stub.TRANSACTION_getAndWaitFreeBaidu, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void clearFreeBizState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_clearFreeBizState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateOrgStatus(Bundle b) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (b != null) {
                        _data.writeInt(1);
                        b.writeToParcel(_data, 0);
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

            @Override
            public void agreement(int versioncode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(versioncode);
                    remote.transact(Stub.TRANSACTION_agreement, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerLoginCallbackOnServiceListener(ILoginCallbackOnServiceListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_registerLoginCallbackOnServiceListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterLoginCallbackOnServiceListener() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_unregisterLoginCallbackOnServiceListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkWiFiSafe() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_checkWiFiSafe, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerGeekUpdateWifiListListener(IGeekUpdateWifiListListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_registerGeekUpdateWifiListListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void geekOnline(Bundle b, IGeekOnlineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (b != null) {
                        _data.writeInt(1);
                        b.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The callback follows the Bundle, the same order the Stub reads.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_geekOnline, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
