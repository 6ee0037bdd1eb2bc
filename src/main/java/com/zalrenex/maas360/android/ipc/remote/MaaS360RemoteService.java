package com.zalrenex.maas360.android.ipc.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IPC interface of the MaaS360 agent app, as the SDK binds it
 * ("com.zalrenex.maas360.android.control.InvokeMaaS360RemoteService").
 * Shaped like an AIDL-generated interface: the interface, a {@link Stub} the agent side extends,
 * and a Proxy the SDK talks through when the binder lives in another process.
 * Payloads are the encrypted String[] pairs that IpcUtils.serialize writes and
 * ParcelableDecoder reads.
 */
public interface MaaS360RemoteService extends IInterface {
    String[] authenticate510(String appKey, String appSecret, int ipcLibVersion) throws RemoteException;

    byte[] keyExchange(byte[] random) throws RemoteException;

    String[] getMaaS360Context() throws RemoteException;

    String[] getFirstPartyAppContext() throws RemoteException;

    String[] getThirdPartyCertPinningInfo() throws RemoteException;

    String[] getPIMAppConfig() throws RemoteException;

    String[] getDocsAppConfig() throws RemoteException;

    String[] getBrowserAppConfig() throws RemoteException;

    String[] getPolicies() throws RemoteException;

    String[] getUserGroupInfo() throws RemoteException;

    String[] getDeviceIdentityAttributes() throws RemoteException;

    String[] getSelectiveWipeStatus() throws RemoteException;

    String[] getDeviceSecurityInfo() throws RemoteException;

    boolean hasSSOTimerExpired(String[] ssoTime) throws RemoteException;

    void checkForSSO(String[] ssoTime) throws RemoteException;

    String[] getRemoveMDMControlStatus() throws RemoteException;

    String[] getAppConfiguration() throws RemoteException;

    String[] getMaaS360DeviceNetworkState() throws RemoteException;

    String[] getMaaS360GatewayConnectionInfo(String[] gatewayGuid) throws RemoteException;

    String[] getMaaS360SupportInfoForApp() throws RemoteException;

    void promptForPIN() throws RemoteException;

    void showPINExpiryNotification() throws RemoteException;

    String[] getMaaS360IPCEncrypyionInfo() throws RemoteException;

    boolean updateAnalyticsData(String[] analyticsData) throws RemoteException;

    void promptUserForHostName(String siteUrl, int promptOption) throws RemoteException;

    void reconnectMaaS360Gateway(String[] gatewayGuid) throws RemoteException;

    void disconnectMaaS360Gateway(String[] gatewayGuid) throws RemoteException;

    void promptUserForWebsiteCred(String[] promptParam) throws RemoteException;

    /** Local-side implementation stub: the agent extends it. */
    public static abstract class Stub extends Binder implements MaaS360RemoteService {
        private static final String DESCRIPTOR = "com.zalrenex.maas360.android.ipc.remote.MaaS360RemoteService";

        static final int TRANSACTION_authenticate510 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_keyExchange = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getMaaS360Context = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getFirstPartyAppContext = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getThirdPartyCertPinningInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getPIMAppConfig = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getDocsAppConfig = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getBrowserAppConfig = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getPolicies = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getUserGroupInfo = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getDeviceIdentityAttributes = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getSelectiveWipeStatus = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getDeviceSecurityInfo = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_hasSSOTimerExpired = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_checkForSSO = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getRemoveMDMControlStatus = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getAppConfiguration = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getMaaS360DeviceNetworkState = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getMaaS360GatewayConnectionInfo = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getMaaS360SupportInfoForApp = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_promptForPIN = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_showPINExpiryNotification = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getMaaS360IPCEncrypyionInfo = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_updateAnalyticsData = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_promptUserForHostName = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_reconnectMaaS360Gateway = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_disconnectMaaS360Gateway = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_promptUserForWebsiteCred = IBinder.FIRST_CALL_TRANSACTION + 27;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts an IBinder object into a MaaS360RemoteService interface, generating a proxy if
         * needed.
         */
        public static MaaS360RemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MaaS360RemoteService) {
                return (MaaS360RemoteService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
            case TRANSACTION_authenticate510: {
                data.enforceInterface(DESCRIPTOR);
                String appKey = data.readString();
                String appSecret = data.readString();
                int ipcLibVersion = data.readInt();
                String[] _result = this.authenticate510(appKey, appSecret, ipcLibVersion);
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_keyExchange: {
                data.enforceInterface(DESCRIPTOR);
                byte[] random = data.createByteArray();
                byte[] _result = this.keyExchange(random);
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            case TRANSACTION_getMaaS360Context: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getMaaS360Context();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getFirstPartyAppContext: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getFirstPartyAppContext();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getThirdPartyCertPinningInfo: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getThirdPartyCertPinningInfo();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getPIMAppConfig: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getPIMAppConfig();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getDocsAppConfig: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getDocsAppConfig();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getBrowserAppConfig: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getBrowserAppConfig();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getPolicies: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getPolicies();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getUserGroupInfo: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getUserGroupInfo();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getDeviceIdentityAttributes: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getDeviceIdentityAttributes();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getSelectiveWipeStatus: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getSelectiveWipeStatus();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getDeviceSecurityInfo: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getDeviceSecurityInfo();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_hasSSOTimerExpired: {
                data.enforceInterface(DESCRIPTOR);
                String[] ssoTime = data.createStringArray();
                boolean _result = this.hasSSOTimerExpired(ssoTime);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_checkForSSO: {
                data.enforceInterface(DESCRIPTOR);
                String[] ssoTime = data.createStringArray();
                this.checkForSSO(ssoTime);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getRemoveMDMControlStatus: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getRemoveMDMControlStatus();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getAppConfiguration: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getAppConfiguration();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getMaaS360DeviceNetworkState: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getMaaS360DeviceNetworkState();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getMaaS360GatewayConnectionInfo: {
                data.enforceInterface(DESCRIPTOR);
                String[] gatewayGuid = data.createStringArray();
                String[] _result = this.getMaaS360GatewayConnectionInfo(gatewayGuid);
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getMaaS360SupportInfoForApp: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getMaaS360SupportInfoForApp();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_promptForPIN: {
                data.enforceInterface(DESCRIPTOR);
                this.promptForPIN();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_showPINExpiryNotification: {
                data.enforceInterface(DESCRIPTOR);
                this.showPINExpiryNotification();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getMaaS360IPCEncrypyionInfo: {
                data.enforceInterface(DESCRIPTOR);
                String[] _result = this.getMaaS360IPCEncrypyionInfo();
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_updateAnalyticsData: {
                data.enforceInterface(DESCRIPTOR);
                String[] analyticsData = data.createStringArray();
                boolean _result = this.updateAnalyticsData(analyticsData);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_promptUserForHostName: {
                data.enforceInterface(DESCRIPTOR);
                String siteUrl = data.readString();
                int promptOption = data.readInt();
                this.promptUserForHostName(siteUrl, promptOption);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_reconnectMaaS360Gateway: {
                data.enforceInterface(DESCRIPTOR);
                String[] gatewayGuid = data.createStringArray();
                this.reconnectMaaS360Gateway(gatewayGuid);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_disconnectMaaS360Gateway: {
                data.enforceInterface(DESCRIPTOR);
                String[] gatewayGuid = data.createStringArray();
                this.disconnectMaaS360Gateway(gatewayGuid);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_promptUserForWebsiteCred: {
                data.enforceInterface(DESCRIPTOR);
                String[] promptParam = data.createStringArray();
                this.promptUserForWebsiteCred(promptParam);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements MaaS360RemoteService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String[] authenticate510(String appKey, String appSecret, int ipcLibVersion) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appKey);
                    _data.writeString(appSecret);
                    _data.writeInt(ipcLibVersion);
                    mRemote.transact(Stub.TRANSACTION_authenticate510, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] keyExchange(byte[] random) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(random);
                    mRemote.transact(Stub.TRANSACTION_keyExchange, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getMaaS360Context() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMaaS360Context, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getFirstPartyAppContext() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getFirstPartyAppContext, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getThirdPartyCertPinningInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getThirdPartyCertPinningInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getPIMAppConfig() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPIMAppConfig, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getDocsAppConfig() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDocsAppConfig, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getBrowserAppConfig() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getBrowserAppConfig, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getPolicies() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPolicies, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getUserGroupInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUserGroupInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getDeviceIdentityAttributes() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDeviceIdentityAttributes, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getSelectiveWipeStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSelectiveWipeStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getDeviceSecurityInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDeviceSecurityInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean hasSSOTimerExpired(String[] ssoTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(ssoTime);
                    mRemote.transact(Stub.TRANSACTION_hasSSOTimerExpired, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void checkForSSO(String[] ssoTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(ssoTime);
                    mRemote.transact(Stub.TRANSACTION_checkForSSO, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String[] getRemoveMDMControlStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRemoveMDMControlStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getAppConfiguration() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAppConfiguration, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getMaaS360DeviceNetworkState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMaaS360DeviceNetworkState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getMaaS360GatewayConnectionInfo(String[] gatewayGuid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(gatewayGuid);
                    mRemote.transact(Stub.TRANSACTION_getMaaS360GatewayConnectionInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getMaaS360SupportInfoForApp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMaaS360SupportInfoForApp, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void promptForPIN() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_promptForPIN, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void showPINExpiryNotification() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_showPINExpiryNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String[] getMaaS360IPCEncrypyionInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMaaS360IPCEncrypyionInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean updateAnalyticsData(String[] analyticsData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(analyticsData);
                    mRemote.transact(Stub.TRANSACTION_updateAnalyticsData, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void promptUserForHostName(String siteUrl, int promptOption) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(siteUrl);
                    _data.writeInt(promptOption);
                    mRemote.transact(Stub.TRANSACTION_promptUserForHostName, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reconnectMaaS360Gateway(String[] gatewayGuid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(gatewayGuid);
                    mRemote.transact(Stub.TRANSACTION_reconnectMaaS360Gateway, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disconnectMaaS360Gateway(String[] gatewayGuid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(gatewayGuid);
                    mRemote.transact(Stub.TRANSACTION_disconnectMaaS360Gateway, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void promptUserForWebsiteCred(String[] promptParam) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(promptParam);
                    mRemote.transact(Stub.TRANSACTION_promptUserForWebsiteCred, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
