/*
 * Supplies the SDK's SSO enforcement settings as a lazily created singleton. Every query returns
 * false, so the SDK is told to auto-enforce none of these policies (SSO, selective wipe,
 * rooted-device restriction, export, import, copy-paste, share, print, screenshot or enterprise
 * gateway), and any enforcement is left to the application.
 */
package com.pelrara.android.common.mdm.zalrenex;

import com.zalrenex.maas360sdk.external.SsoEnforcementSettings;

/**
 * Object to provide policy auto enforcement information for using MaaS360 SDK
 * 
 * 
 */
public class SDKPolicyAutoEnforceInfo implements SsoEnforcementSettings {

	/**
	 * Stays null until the first call to instance().
	 */
	private static SDKPolicyAutoEnforceInfo instance = null;

	/**
	 * Creates the object on the first call and returns that same object on every later call, as
	 * long as calls do not overlap.
	 */
	public static SDKPolicyAutoEnforceInfo instance() {
		if (instance == null)
			instance = new SDKPolicyAutoEnforceInfo();

		return instance;
	}

	@Override
	public boolean shouldAutoEnforceSSO() {
		return false;
	}

	@Override
	public boolean shouldAutoEnforceSelectiveWipe() {
		return false;
	}

	@Override
	public boolean shouldAutoEnforceRootedDeviceRestriction() {
		return false;
	}

	@Override
	public boolean shouldAutoEnforceRestrictExport() {
		return false;
	}

	@Override
	public boolean shouldAutoEnforceRestrictImport() {
		return false;
	}

	@Override
	public boolean shouldAutoEnforceRestrictCopyPaste() {
		return false;
	}

	@Override
	public boolean shouldAutoEnforceRestrictShare() {
		return false;
	}

	@Override
	public boolean shouldAutoEnforceRestrictPrint() {
		return false;
	}

	@Override
	public boolean shouldAutoEnforceRestrictScreenshot() {
		return false;
	}

	@Override
	public boolean shouldAutoEnforceEnterpriseGateway() {
		return false;
	}
}
