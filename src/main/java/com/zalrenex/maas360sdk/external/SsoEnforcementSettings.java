package com.zalrenex.maas360sdk.external;

import com.zalrenex.maas360.android.dlpsdk.PolicyAutoEnforceInfo;

public interface SsoEnforcementSettings extends PolicyAutoEnforceInfo {
	/**
	 * @return Whether or not SSO should be enforced automatically.
	 */
	public boolean shouldAutoEnforceSSO();

	/**
	 * @return Whether or not selective wipe should be enforced automatically.
	 */
	public boolean shouldAutoEnforceSelectiveWipe();
}
