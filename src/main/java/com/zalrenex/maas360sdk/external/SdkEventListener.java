/*
 * Callback contract that an SDK client implements to hear about SDK events. These cover activation
 * success or failure, deactivation, and changes to policy, context, device security info, user
 * info, device identity attributes and app config. They also cover selective wipe status and
 * application, container lock updates, an old MaaS360 version and enterprise gateway connection
 * state. Every method returns void and carries only its payload.
 */
package com.zalrenex.maas360sdk.external;

import com.zalrenex.maas360.android.dlpsdk.connection.ConnectionState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.ipc.types.LockReason;
import com.zalrenex.maas360.android.ipc.types.MaasStatus;
import com.zalrenex.maas360.android.ipc.types.RemovalReason;

public interface SdkEventListener {

	public void onActivationSuccess();

	/**
	 * A failure arrives with a MaasStatus value and a text description.
	 */
	public void onActivationFailed(MaasStatus reason, String description);

	public void onPolicyChange(MaaS360Policy policy);

	public void onContextChange(MaaS360Context context);

	public void onDeviceSecurityInfoChange(MaaS360DeviceSecurityInfo info);

	public void onUserInfoChange(MaaS360UserInfo info);

	public void onAppConfigUpdate(MaaS360AppConfig appConfig);

	public void onSelectiveWipeStatusChange(MaaS360SelectiveWipeStatus status);

	public void onOldMaaSVersion(int version);

	public void onContainerLockUpdate(boolean isDisabled);

	public void onMaaSDeactivated(RemovalReason reason);

	public void onDeviceIdentityAttributesChange(MaaS360DeviceIdentityAttributes attr);

	/**
	 * The gateway state is delivered as a dlpsdk ConnectionState.
	 */
	public void onEnterpriseGatewayStateUpdated(ConnectionState vpnState);
	
	public void onSelectiveWipeApplied(LockReason reason);

}
