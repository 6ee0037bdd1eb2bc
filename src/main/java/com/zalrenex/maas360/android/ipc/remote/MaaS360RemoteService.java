/*
 * Defines a cross-process binder interface of twenty-eight calls together with both of its ends.
 * Stub unpacks an incoming Parcel, calls the matching method of its subclass and writes the reply;
 * Proxy packs the arguments of the same calls and sends them to a remote IBinder. The two ends
 * agree on a call only through its TRANSACTION_ code and the order in which values are written and
 * read, so any change on one side has to be mirrored on the other. Stub.asInterface chooses
 * between the local object and a Proxy, so a caller in the same process skips parceling.
 */
package com.zalrenex.maas360.android.ipc.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * IPC interface of the MaaS360 agent app, as the SDK binds it
 * ("com.zalrenex.maas360.android.control.InvokeMaaS360RemoteService").
 * Shaped like an AIDL-generated interface: the interface, a {@link Stub} the agent side extends,
 * and a Proxy the SDK talks through when the binder lives in another process.
 * Payloads are the encrypted String[] pairs that IpcUtils.serialize writes and
 * ParcelableDecoder reads.
 */
public interface MaaS360RemoteService extends IInterface {
    /**
     * Both strings travel first and the int last; Stub.onTransact reads them back in exactly that
     * order, so reordering the parameters means changing both ends.
     */
    String[] authenticate510(String appKey, String appSecret, int ipcLibVersion) throws RemoteException;

    /**
     * The only call whose argument and result are raw byte arrays rather than strings or string
     * arrays.
     */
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

    /**
     * The boolean crosses the process boundary as an int, 1 for true and 0 for false, because Stub
     * writes it with writeInt and Proxy compares the int read back with zero.
     */
    boolean hasSSOTimerExpired(String[] ssoTime) throws RemoteException;

    /**
     * A void call still waits for the reply, because Proxy sends every call with flags 0 and then
     * reads the reply's exception status.
     */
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
        /**
         * Proxy writes this token at the start of every request and onTransact checks it with
         * enforceInterface, so a Parcel meant for another interface is refused instead of being
         * misread.
         */
        private static final String DESCRIPTOR = "com.zalrenex.maas360.android.ipc.remote.MaaS360RemoteService";

        /**
         * The codes run from FIRST_CALL_TRANSACTION (1) plus 0 up to plus 27, one for each
         * interface method in declaration order; keyExchange, for example, is 1 + 1 = 2. Both
         * processes must use the same numbering, or a call lands on the wrong method.
         */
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
            // Registering this object under DESCRIPTOR lets queryLocalInterface in the same
            // process return it, which is how asInterface avoids wrapping a local binder in a
            // Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts an IBinder object into a MaaS360RemoteService interface, generating a proxy if
         * needed.
         */
        public static MaaS360RemoteService asInterface(IBinder obj) {
            // A null binder, for example before a service connection has delivered one, yields
            // null rather than a Proxy around nothing.
            if (obj == null) {
                return null;
            }
            // The result is non-null only when the binder is a Stub living in this process; a
            // binder from another process answers null here.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MaaS360RemoteService) {
                return (MaaS360RemoteService) iin;
            }
            // Any other binder, including one whose local interface is of a different type, is
            // wrapped so that each call becomes a transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // For the local object the binder and the interface are the same instance.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's interface query is answered with the descriptor and no token check,
            // since the caller cannot yet know which interface to expect.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
            case TRANSACTION_authenticate510: {
                // Rejects the call before anything is read if the request's interface token is not
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                // Values are read in the order Proxy.authenticate510 writes them: appKey,
                // appSecret, then ipcLibVersion.
                String appKey = data.readString();
                String appSecret = data.readString();
                int ipcLibVersion = data.readInt();
                String[] _result = this.authenticate510(appKey, appSecret, ipcLibVersion);
                // The status has to come before the result, because Proxy.call runs readException
                // before it reads anything else from the reply.
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_keyExchange: {
                data.enforceInterface(DESCRIPTOR);
                // createByteArray matches the writeByteArray in Proxy.keyExchange; the same pair
                // carries the result back.
                byte[] random = data.createByteArray();
                byte[] _result = this.keyExchange(random);
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            // Every call that takes no arguments and returns a String[] is routed through
            // replyStrings, with a method reference to the matching implementation.
            case TRANSACTION_getMaaS360Context:
                return replyStrings(data, reply, this::getMaaS360Context);
            case TRANSACTION_getFirstPartyAppContext:
                return replyStrings(data, reply, this::getFirstPartyAppContext);
            case TRANSACTION_getThirdPartyCertPinningInfo:
                return replyStrings(data, reply, this::getThirdPartyCertPinningInfo);
            case TRANSACTION_getPIMAppConfig:
                return replyStrings(data, reply, this::getPIMAppConfig);
            case TRANSACTION_getDocsAppConfig:
                return replyStrings(data, reply, this::getDocsAppConfig);
            case TRANSACTION_getBrowserAppConfig:
                return replyStrings(data, reply, this::getBrowserAppConfig);
            case TRANSACTION_getPolicies:
                return replyStrings(data, reply, this::getPolicies);
            case TRANSACTION_getUserGroupInfo:
                return replyStrings(data, reply, this::getUserGroupInfo);
            case TRANSACTION_getDeviceIdentityAttributes:
                return replyStrings(data, reply, this::getDeviceIdentityAttributes);
            case TRANSACTION_getSelectiveWipeStatus:
                return replyStrings(data, reply, this::getSelectiveWipeStatus);
            case TRANSACTION_getDeviceSecurityInfo:
                return replyStrings(data, reply, this::getDeviceSecurityInfo);
            case TRANSACTION_hasSSOTimerExpired: {
                data.enforceInterface(DESCRIPTOR);
                String[] ssoTime = data.createStringArray();
                boolean _result = this.hasSSOTimerExpired(ssoTime);
                reply.writeNoException();
                // Encoded as 1 or 0 so that the readInt() != 0 test in Proxy.hasSSOTimerExpired
                // decodes it.
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            // A void call replies with a status only, which Proxy.call reads through NO_RESULT.
            case TRANSACTION_checkForSSO: {
                data.enforceInterface(DESCRIPTOR);
                String[] ssoTime = data.createStringArray();
                this.checkForSSO(ssoTime);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getRemoveMDMControlStatus:
                return replyStrings(data, reply, this::getRemoveMDMControlStatus);
            case TRANSACTION_getAppConfiguration:
                return replyStrings(data, reply, this::getAppConfiguration);
            case TRANSACTION_getMaaS360DeviceNetworkState:
                return replyStrings(data, reply, this::getMaaS360DeviceNetworkState);
            // The one call that both sends a String[] and returns one; it has to keep its own case
            // because replyStrings reads no arguments.
            case TRANSACTION_getMaaS360GatewayConnectionInfo: {
                data.enforceInterface(DESCRIPTOR);
                String[] gatewayGuid = data.createStringArray();
                String[] _result = this.getMaaS360GatewayConnectionInfo(gatewayGuid);
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getMaaS360SupportInfoForApp:
                return replyStrings(data, reply, this::getMaaS360SupportInfoForApp);
            // With no arguments and no result, only the token check and the status remain.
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
            case TRANSACTION_getMaaS360IPCEncrypyionInfo:
                return replyStrings(data, reply, this::getMaaS360IPCEncrypyionInfo);
            // Same encoding as hasSSOTimerExpired: one string array in, a boolean returned as 1 or
            // 0.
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
                // String first, then int, mirroring Proxy.promptUserForHostName.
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
                // Codes outside 1 to 27 go to Binder's default handling, which either serves the
                // framework's own codes or reports the call as not handled.
                return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Answers a call that sends nothing and gets a String[] back.
         */
        private boolean replyStrings(Parcel data, Parcel reply, StringsCall call) throws RemoteException {
            // Does the same as an explicit case for a call without arguments: check the token, run
            // the call, then write the status followed by the array.
            data.enforceInterface(DESCRIPTOR);
            String[] _result = call.run();
            // If call.run throws, this line is never reached, and the exception leaves onTransact
            // to the binder layer instead of being written as a normal reply.
            reply.writeNoException();
            reply.writeStringArray(_result);
            return true;
        }

        /**
         * A dedicated interface is needed because Supplier.get cannot throw the checked
         * RemoteException that every interface method declares.
         */
        private interface StringsCall {
            String[] run() throws RemoteException;
        }

        private static class Proxy implements MaaS360RemoteService {
            /**
             * Used by calls whose request carries only the interface token that call() always
             * writes.
             */
            private static final Consumer<Parcel> NO_ARGS = d -> { };
            /**
             * Used by void calls; the reply is still checked with readException before this reader
             * runs, and the null it returns is discarded.
             */
            private static final Function<Parcel, Void> NO_RESULT = r -> null;

            /**
             * The binder of the other process; every call goes through its transact.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder so it can be passed on, or handed to asInterface again
                // in another place.
                return mRemote;
            }

            /**
             * One call to the agent: the interface token and what {@code args} writes go out; the
             * reply's exception is read, then what {@code result} reads from the reply.
             */
            private <T> T call(int code, Consumer<Parcel> args, Function<Parcel, T> result) throws RemoteException {
                // Both Parcels come from the framework pool and are returned in the finally block
                // whether the call succeeds or throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Must be written before any argument, because Stub checks it with
                    // enforceInterface before reading anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    args.accept(_data);
                    // Flags 0 make this a two-way call: the thread blocks until the other process
                    // has filled the reply.
                    mRemote.transact(code, _data, _reply, 0);
                    // If the remote side wrote an exception instead of writeNoException, it is
                    // rethrown here and result is never applied.
                    _reply.readException();
                    // The reply is decoded before the finally block recycles it, because a
                    // recycled Parcel can no longer be read.
                    return result.apply(_reply);
                } finally {
                    // The reply is recycled before the request, so both go back to the pool even
                    // when readException or the result reader throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String[] authenticate510(String appKey, String appSecret, int ipcLibVersion) throws RemoteException {
                // Writes appKey, appSecret and ipcLibVersion in the order the Stub case reads
                // them, then decodes the reply as a String[].
                return call(Stub.TRANSACTION_authenticate510, d -> {
                    d.writeString(appKey);
                    d.writeString(appSecret);
                    d.writeInt(ipcLibVersion);
                }, Parcel::createStringArray);
            }

            @Override
            public byte[] keyExchange(byte[] random) throws RemoteException {
                // The array argument and the array result both use the byte-array pair of write
                // and create calls.
                return call(Stub.TRANSACTION_keyExchange, d -> d.writeByteArray(random), Parcel::createByteArray);
            }

            @Override
            public String[] getMaaS360Context() throws RemoteException {
                // Every no-argument getter below has the same form and differs only in its
                // transaction code, which has to match the constant the Stub switch dispatches on.
                return call(Stub.TRANSACTION_getMaaS360Context, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public String[] getFirstPartyAppContext() throws RemoteException {
                return call(Stub.TRANSACTION_getFirstPartyAppContext, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public String[] getThirdPartyCertPinningInfo() throws RemoteException {
                return call(Stub.TRANSACTION_getThirdPartyCertPinningInfo, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public String[] getPIMAppConfig() throws RemoteException {
                return call(Stub.TRANSACTION_getPIMAppConfig, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public String[] getDocsAppConfig() throws RemoteException {
                return call(Stub.TRANSACTION_getDocsAppConfig, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public String[] getBrowserAppConfig() throws RemoteException {
                return call(Stub.TRANSACTION_getBrowserAppConfig, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public String[] getPolicies() throws RemoteException {
                return call(Stub.TRANSACTION_getPolicies, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public String[] getUserGroupInfo() throws RemoteException {
                return call(Stub.TRANSACTION_getUserGroupInfo, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public String[] getDeviceIdentityAttributes() throws RemoteException {
                return call(Stub.TRANSACTION_getDeviceIdentityAttributes, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public String[] getSelectiveWipeStatus() throws RemoteException {
                return call(Stub.TRANSACTION_getSelectiveWipeStatus, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public String[] getDeviceSecurityInfo() throws RemoteException {
                return call(Stub.TRANSACTION_getDeviceSecurityInfo, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public boolean hasSSOTimerExpired(String[] ssoTime) throws RemoteException {
                // Turns the 1 or 0 written by Stub back into a boolean, so any non-zero value
                // counts as true.
                return call(Stub.TRANSACTION_hasSSOTimerExpired, d -> d.writeStringArray(ssoTime), r -> r.readInt() != 0);
            }

            @Override
            public void checkForSSO(String[] ssoTime) throws RemoteException {
                // The call waits for the reply even though nothing is returned, so an exception
                // thrown on the other side still reaches the caller.
                call(Stub.TRANSACTION_checkForSSO, d -> d.writeStringArray(ssoTime), NO_RESULT);
            }

            @Override
            public String[] getRemoveMDMControlStatus() throws RemoteException {
                return call(Stub.TRANSACTION_getRemoveMDMControlStatus, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public String[] getAppConfiguration() throws RemoteException {
                return call(Stub.TRANSACTION_getAppConfiguration, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public String[] getMaaS360DeviceNetworkState() throws RemoteException {
                return call(Stub.TRANSACTION_getMaaS360DeviceNetworkState, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public String[] getMaaS360GatewayConnectionInfo(String[] gatewayGuid) throws RemoteException {
                // Sends the guid array and reads a String[] back; this matches the Stub case that
                // reads one array and writes another.
                return call(Stub.TRANSACTION_getMaaS360GatewayConnectionInfo, d -> d.writeStringArray(gatewayGuid), Parcel::createStringArray);
            }

            @Override
            public String[] getMaaS360SupportInfoForApp() throws RemoteException {
                return call(Stub.TRANSACTION_getMaaS360SupportInfoForApp, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public void promptForPIN() throws RemoteException {
                // Sends only the interface token and waits for the status.
                call(Stub.TRANSACTION_promptForPIN, NO_ARGS, NO_RESULT);
            }

            @Override
            public void showPINExpiryNotification() throws RemoteException {
                call(Stub.TRANSACTION_showPINExpiryNotification, NO_ARGS, NO_RESULT);
            }

            @Override
            public String[] getMaaS360IPCEncrypyionInfo() throws RemoteException {
                return call(Stub.TRANSACTION_getMaaS360IPCEncrypyionInfo, NO_ARGS, Parcel::createStringArray);
            }

            @Override
            public boolean updateAnalyticsData(String[] analyticsData) throws RemoteException {
                // Same shape as hasSSOTimerExpired: one string array out, an int read back as a
                // boolean.
                return call(Stub.TRANSACTION_updateAnalyticsData, d -> d.writeStringArray(analyticsData), r -> r.readInt() != 0);
            }

            @Override
            public void promptUserForHostName(String siteUrl, int promptOption) throws RemoteException {
                // siteUrl is written before promptOption, the order in which the Stub case reads
                // them.
                call(Stub.TRANSACTION_promptUserForHostName, d -> {
                    d.writeString(siteUrl);
                    d.writeInt(promptOption);
                }, NO_RESULT);
            }

            @Override
            public void reconnectMaaS360Gateway(String[] gatewayGuid) throws RemoteException {
                // Reconnect and disconnect send the same guid array and differ only in their
                // transaction code.
                call(Stub.TRANSACTION_reconnectMaaS360Gateway, d -> d.writeStringArray(gatewayGuid), NO_RESULT);
            }

            @Override
            public void disconnectMaaS360Gateway(String[] gatewayGuid) throws RemoteException {
                call(Stub.TRANSACTION_disconnectMaaS360Gateway, d -> d.writeStringArray(gatewayGuid), NO_RESULT);
            }

            @Override
            public void promptUserForWebsiteCred(String[] promptParam) throws RemoteException {
                // The last code, FIRST_CALL_TRANSACTION + 27; a new call would take the next
                // number on both ends.
                call(Stub.TRANSACTION_promptUserForWebsiteCred, d -> d.writeStringArray(promptParam), NO_RESULT);
            }
        }
    }
}
