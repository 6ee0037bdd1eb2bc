/*
 * Holds device-management state for the active account. Setters queue a value on the active
 * account's preference node and commit it at once, while getters read through
 * AppSettings.getSettingsStore() with a fixed default. One instance is kept and bound to the node
 * of the account that was active when it was built, so reset must be called before getInstance can
 * bind to another account. forceRefresh and configDirty are plain fields that are never written to
 * preferences.
 */
package com.ibm.lotus.connections.mobile.support.settings;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.crypto.AppCrypto;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

public class DeviceSettings {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Inc., 5724-S68, Copyright Example Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Inc.";
	private static DeviceSettings instance = null;
	/**
	 * Node of the account active at construction; setters keep writing here even if the active
	 * account changes later.
	 */
	private PreferenceNode prefs;
	private boolean forceRefresh = false;

	private boolean configDirty = false;

	private DeviceSettings() {
		prefs = AppSettings.getAccountStore().getAccountNode(AccountManager2.getActiveAccount());
	}

	/**
	 * Returns null while no account is active and leaves the instance unset, so a later call can
	 * build it.
	 */
	public static DeviceSettings getInstance(Context context) {
		if (instance == null) {
			Account acc = AccountManager2.getActiveAccount();
			if (acc != null) {
				instance = new DeviceSettings();
			}
		}

		return instance;
	}

	/**
	 * The next getInstance builds a new instance for whichever account is active then.
	 */
	public static void reset() {
		instance = null;
	}

	public boolean getDeviceRegistered() {
		return AppSettings.getSettingsStore().readBooleanOr("DeviceRegistered", false);
	}

	public void setDeviceRegistered(boolean setValue) {
		prefs.putBoolean("DeviceRegistered", setValue).commit();
	}

	public void setConfigLastCheckTs(long setValue) {
		prefs.putLong("ConfigLastCheckTS", setValue).commit();
	}

	public long getConfigLastCheckTs() {
		return AppSettings.getSettingsStore().readLongOr("ConfigLastCheckTS", 0L);
	}

	public void setAccessDenialLastCheckTs(long setValue) {
		prefs.putLong("AccessDenialLastCheckTS", setValue).commit();
	}

	public long getAccessDenialLastCheckTs() {
		return AppSettings.getSettingsStore().readLongOr("AccessDenialLastCheckTS", 0L);
	}

	public void setConfigTs(String setValue) {
		prefs.putString("ConfigTS", setValue).commit();
	}

	public String getConfigTs() {
		return AppSettings.getSettingsStore().readStringOr("ConfigTS", "");
	}

	public void setNonce(String setValue) {
		// The value goes through AppCrypto before it reaches preferences, and getNonce passes the
		// stored text back through decryptIfPrefixed.
		setValue = AppCrypto.getInstance().encryptIfNeeded(setValue);
		prefs.putString("NONCE", setValue).commit();
		// Only key names are logged, not stored values.
		AppLogger.logFine("Shared Preferences are " + prefs.getAll().keySet());
	}

	public String getNonce() {
		String raw = AppSettings.getSettingsStore().readStringOr("NONCE", "");
		return AppCrypto.getInstance().decryptIfPrefixed(raw);
	}

	public String getBuildId() {
		return AppSettings.getSettingsStore().readStringOr("BUILDID", "");
	}

	public void setBuildId(String setValue) {
		prefs.putString("BUILDID", setValue).commit();
	}

	public String getOsLevel() {
		return AppSettings.getSettingsStore().readStringOr("OSLEVEL", "");
	}

	public void setOsLevel(String setValue) {
		prefs.putString("OSLEVEL", setValue).commit();
	}

	public String getCompStatus() {
		return AppSettings.getSettingsStore().readStringOr("COMP_STATUS", "");
	}

	public void setCompStatus(String setValue) {
		prefs.putString("COMP_STATUS", setValue).commit();

	}

	public boolean isMobileAdminEnabled() {
		// Returns false whenever MDM manages security, whatever the stored flag says; the flag
		// defaults to false.
		return !MDM.instance().isMdmManagingSecurity() && AppSettings.getSettingsStore().readBooleanOr("MobileAdminEnabled", false);
	}

	public int getConfigProfileCheckInterval() {
		return AppSettings.getSettingsStore().readIntOr("ConfigProfileCheckInterval", 60);
	}

	public int getSecurityCheckInterval() {
		return AppSettings.getSettingsStore().readIntOr("SecurityCheckInterval", 1);
	}

	public String getServiceLocation() {
		String location = AppSettings.getSettingsStore().readStringOr("ServiceLocation", "");
		AppLogger.logFine("Service Location pref is " + location);

		if (location.equalsIgnoreCase("")) {
			if (AccountManager2.getActiveAccount() == null) {
				// Null is returned only here, when nothing is configured and no account is active.
				return null;
			}
			Uri url = Uri.parse(AccountManager2.getActiveAccount().getUrl());
			location = "https://" + url.getHost();

			int port = url.getPort();
			// Uri.getPort returns -1 when the URL names no port, so the port is added only when it
			// is explicit.
			if (!(port == -1)) {
				location += ":" + Integer.toString(port) + "/mobileAdmin";
			} else {
				location += "/mobileAdmin";
			}
		} else {
			if (location.startsWith("https://")) {
				String baseServiceLocation = location.substring(8);

				if (!baseServiceLocation.contains("/")) {
					location += "/mobileAdmin";
				}

				AppLogger.logFine("ServiceLocation being returned is " + location);
			} else {
				AppLogger.logSevere("Service Location is incorrectly defined." + "Please make sure that the location starts with the https protocol"
						+ " when defined in the mobile config file");
			}
		}

		return location;
	}

	/**
	 * These flags live only in this instance, so after reset both start again as false.
	 */
	public boolean getForceRefresh() {
		return this.forceRefresh;
	}

	public void setForceRefresh(boolean value) {
		this.forceRefresh = value;
	}

	public boolean getConfigDirty() {
		return configDirty;
	}

	public void setConfigDirty(boolean configDirty) {
		this.configDirty = configDirty;
	}
}
