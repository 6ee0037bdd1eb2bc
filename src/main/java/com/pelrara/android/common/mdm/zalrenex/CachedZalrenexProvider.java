/*
 * Answers provider status from values cached in SharedPreferences instead of querying a live
 * agent. The constructor reads a device id and an agent package name and registers that package as
 * the managing package, so the base label and icon lookups resolve it. The status flags are fields
 * that start true and are not changed in this class. Encrypting and containing are always false,
 * and access is always allowed. The agent launch intent is resolved from the cached package.
 */
package com.pelrara.android.common.mdm.zalrenex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelrara.android.common.mdm.provider.BaseProvider;

/**
 * Provider that uses cached values for checking the client provisioning state within the MaaS360 SDK on applications that do not have the MaaS360 SDK
 * linked in from Source.
 * 
 */
public class CachedZalrenexProvider extends BaseProvider {

	/**
	 * Becomes an empty string when the preference is absent, and stays null when the constructor
	 * receives null prefs.
	 */
	String cachedMdmAgentPackage;
	String cachedDeviceId = null;
	boolean controllingAccess = true;
	boolean managingSecurity = true;
	boolean provisioning = true;
	boolean updating = true;
	boolean encryptionAvailable = true;

	public CachedZalrenexProvider(SharedPreferences prefs) {
		if (prefs != null) {
			String cachedDeviceIdStr = prefs.getString("cachedDeviceId", "");
			// A stored empty string is turned into null, so getDeviceId returns null rather than
			// "" when no id was cached.
			cachedDeviceId = cachedDeviceIdStr.equals("") ? null : cachedDeviceIdStr;
			cachedMdmAgentPackage = prefs.getString("cachedMDMAgentLaunchURI", "");
			// Makes getManagingPackageLabel and getManagingPackageIcon from BaseProvider look up
			// the cached agent package.
			setManagingPkg(cachedMdmAgentPackage);
		}
	}

	// isUpdating, isControllingAccess, isManagingSecurity, isProvisioning, isEncryptionAvailable: use cache

	@Override
	public boolean isUpdating() {
		return updating;
	}

	@Override
	public boolean isControllingAccess() {
		return controllingAccess;
	}

	@Override
	public boolean isManagingSecurity() {
		return managingSecurity;
	}

	@Override
	public boolean isProvisioning() {
		return provisioning;
	}

	@Override
	public boolean isEncryptionAvailable() {
		return encryptionAvailable;
	}

	@Override
	public String getDeviceId() {
		return cachedDeviceId;
	}

	@Override
	public String getHttpHeaderPackageId() {
		return "com.zalrenex.maas360";
	}

	@Override
	public boolean isEncrypting() {
		return false;
	}

	@Override
	public boolean isContaining() {
		return false;
	}

	@Override
	public boolean allowAccess(Context context, boolean allow) {
		// Ignores both arguments and never denies access.
		return true;
	}

	@Override
	public Intent getMDMAgentLaunchIntent(Context context) {
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, so callers must check the result.
		return context.getPackageManager().getLaunchIntentForPackage(cachedMdmAgentPackage);
	}
}
