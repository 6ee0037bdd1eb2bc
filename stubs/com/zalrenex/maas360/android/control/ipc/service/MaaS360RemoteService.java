// Stand-in for the MaaS360 agent app's IPC service
// (component <agent package>/com.zalrenex.maas360.android.control.ipc.service.MaaS360RemoteService),
// which lives in another program that these machines lack. It answers as an installed agent on a
// device that is not enrolled: authenticate510 reports MAAS_NOT_ENROLLED (with IPC library version
// 575, encrypted the way the SDK reads it), and it holds no policy, context or configuration.
package com.zalrenex.maas360.android.control.ipc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrenex.maas360.android.ipc.types.IpcUtils;
import com.zalrenex.maas360.android.ipc.types.MaasStatus;

import keys.IpcKeyMaterial;

public class MaaS360RemoteService extends Service {

    /** Status every authentication request gets. */
    public static final MaasStatus STATUS = MaasStatus.MAAS_NOT_ENROLLED;

    private final Agent agent = new Agent();

    @Override
    public IBinder onBind(Intent intent) {
        return agent;
    }

    /** The agent's binder; also usable on its own where no service is started. */
    public static IBinder newBinder() {
        return new Agent();
    }

    static class Agent extends com.zalrenex.maas360.android.ipc.remote.MaaS360RemoteService.Stub {

        @Override
        public String[] authenticate510(String appKey, String appSecret, int ipcLibVersion) {
            byte[] key = IpcKeyMaterial.getKey();
            return new String[] {
                    IpcUtils.encryptBytes(key, String.valueOf(STATUS.ordinal()).getBytes()),
                    IpcUtils.encryptBytes(key, STATUS.name().getBytes()),
                    IpcUtils.encryptBytes(key, ("{\"" + IpcUtils.IPC_LIB_VERSION_KEY + "\":"
                            + IpcUtils.IPC_LIB_VERSION + "}").getBytes())
            };
        }

        @Override
        public byte[] keyExchange(byte[] random) {
            return null;
        }

        @Override
        public String[] getMaaS360Context() {
            return null;
        }

        @Override
        public String[] getFirstPartyAppContext() {
            return null;
        }

        @Override
        public String[] getThirdPartyCertPinningInfo() {
            return null;
        }

        @Override
        public String[] getPIMAppConfig() {
            return null;
        }

        @Override
        public String[] getDocsAppConfig() {
            return null;
        }

        @Override
        public String[] getBrowserAppConfig() {
            return null;
        }

        @Override
        public String[] getPolicies() {
            return null;
        }

        @Override
        public String[] getUserGroupInfo() {
            return null;
        }

        @Override
        public String[] getDeviceIdentityAttributes() {
            return null;
        }

        @Override
        public String[] getSelectiveWipeStatus() {
            return null;
        }

        @Override
        public String[] getDeviceSecurityInfo() {
            return null;
        }

        @Override
        public boolean hasSSOTimerExpired(String[] ssoTime) {
            return true;
        }

        @Override
        public void checkForSSO(String[] ssoTime) {
        }

        @Override
        public String[] getRemoveMDMControlStatus() {
            return null;
        }

        @Override
        public String[] getAppConfiguration() {
            return null;
        }

        @Override
        public String[] getMaaS360DeviceNetworkState() {
            return null;
        }

        @Override
        public String[] getMaaS360GatewayConnectionInfo(String[] gatewayGuid) {
            return null;
        }

        @Override
        public String[] getMaaS360SupportInfoForApp() {
            return null;
        }

        @Override
        public void promptForPIN() {
        }

        @Override
        public void showPINExpiryNotification() {
        }

        @Override
        public String[] getMaaS360IPCEncrypyionInfo() {
            return null;
        }

        @Override
        public boolean updateAnalyticsData(String[] analyticsData) {
            return false;
        }

        @Override
        public void promptUserForHostName(String siteUrl, int promptOption) {
        }

        @Override
        public void reconnectMaaS360Gateway(String[] gatewayGuid) {
        }

        @Override
        public void disconnectMaaS360Gateway(String[] gatewayGuid) {
        }

        @Override
        public void promptUserForWebsiteCred(String[] promptParam) {
        }
    }
}
