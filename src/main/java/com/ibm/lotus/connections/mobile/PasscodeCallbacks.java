/*
 * Connects the passcode controller interface to the app. It tracks which activity the passcode
 * protects and answers state queries and updates by delegating to static PasscodeManager methods.
 * PasscodePolicyAdapter turns the effective policy into the configuration the controller expects
 * and parses stored type names. The protected activity sits in an AtomicReference, giving atomic
 * reads, sets and compare-and-set.
 */
package com.ibm.lotus.connections.mobile;

import android.app.Activity;
import android.content.Context;

import com.ibm.lotus.connections.mobile.accounts.model.PasscodePolicy;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.support.accounts.PasscodeManager;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.crypto.CryptoModel;
import com.pelrara.android.common.crypto.PasscodeCryptoProvider;
import com.pelrara.android.common.logging.AppLogger;
import com.galvonor.passcode.PasscodeConfiguration;
import com.galvonor.passcode.PasscodeController;
import com.galvonor.passcode.PasscodeInfo;
import com.galvonor.passcode.PasscodeType;
import com.galvonor.passcode.activities.PasscodeBaseActivity;

import java.security.Key;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.util.TextUtils;

/**
 * Service callbacks for passcodes.
 */
public class PasscodeCallbacks implements PasscodeController {

    /**
     * Starts empty, so getActivity returns null until an activity is set.
     */
    private AtomicReference<Activity> protectedActivity = new AtomicReference<Activity>();

    /**
     * Sets the activity to be protected by the passcode.
     *
     * @param activity activity that is protected by the passcode.
     */
    public void setProtectedActivity(Activity activity) {
        // Passcode screens themselves never become the protected activity.
        if (activity instanceof PasscodeBaseActivity) {
            return;
        }
        protectedActivity.set(activity);
        // The manager learns of the activity only when it exists and a passcode is set; the
        // reference above is updated either way.
        if (ConnectionsApplication.getPasscodeManager() != null && PasscodeManager.hasPasscode()) {
            // The level check avoids building the message when fine logging is off.
            if (AppLogger.isLoggable(AppLogger.fineLevel))
                AppLogger.logFine("PasscodeCallbacksImpl.setProtectedActivity activity class=" + activity.getClass().getName());
            ConnectionsApplication.getPasscodeManager().setActivity(activity);
        }
    }

    /**
     * Replaces the protected activity with newActivity, but only if the current protected
     * activity is oldActivity.
     *
     * @param oldActivity the expected current activity.
     * @param newActivity the new activity.
     * @return true if set successfully.
     */
    public boolean compareAndSetActivity(Activity oldActivity, Activity newActivity) {
        // Compares by reference identity, not equals.
        return protectedActivity.compareAndSet(oldActivity, newActivity);
    }

    @Override
    public void initialize(Context context) {
        // Marks a wipe as requested with device administration, then broadcasts a wipeData
        // redirect with both flags false.
        DeviceAdministration deviceAdministration = DeviceAdministration.getInstance(context);
        deviceAdministration.setWipeRequested(true);

        ServerConfig.sendRedirectBroadcastWithOptions("wipeData", false, false);
    }

    @Override
    public Activity getActivity() {
        return protectedActivity.get();
    }

    @Override
    public PasscodeConfiguration getPasscodeSettings() {
        PasscodePolicy policy = PasscodeManager.getEffectivePolicy();
        // Null when no policy applies; otherwise a new adapter over the current policy on each
        // call.
        return policy == null ? null : new PasscodePolicyAdapter(policy);
    }

    @Override
    public PasscodeType getPasscodeType() {
        // Unknown or missing stored types come back as NUMERIC.
        return PasscodePolicyAdapter.parsePasscodeType(PasscodeManager.getPasscodeType());
    }

    @Override
    public int getFailedAttempts() {
        return PasscodeManager.getFailedAttemptCount();
    }

    @Override
    public boolean isFingerprintEnabled() {
        // Any non-empty value from getSalt counts as enabled.
        return !TextUtils.isEmpty(getSalt());
    }

    @Override
    public void storePasscode(String encrypted, PasscodeInfo info) {
        PasscodeManager.recordPasscodeHistory(encrypted, info);
    }

    @Override
    public String getSalt() {
        return PasscodeManager.getCurrentPasscode();
    }

    @Override
    public long getLockoutUntil() {
        return PasscodeManager.getExpirationTime();
    }

    @Override
    public void setLockoutUntil(long date) {
        PasscodeManager.setExpirationTime(date);
    }

    @Override
    public long getExpiryTime() {
        return PasscodeManager.getAutoLockExpirationTime();
    }

    @Override
    public void setExpiryTime(long value) {
        PasscodeManager.setAutoLockExpirationTime(value);
    }

    @Override
    public boolean verifyPasscode(String encrypted) {
        return PasscodeManager.hasPolicy(encrypted);
    }

    @Override
    public boolean isPasscodeExpired() {
        return PasscodeManager.hasPasscode();
    }

    @Override
    public void clearPasscode() {
        PasscodeManager.resetPasscodeType();
    }

    @Override
    public void setEncryptionKey(Key key) {
        // The APP_PASSCODE provider must be a PasscodeCryptoProvider, or this cast throws
        // ClassCastException.
        PasscodeCryptoProvider provider = (PasscodeCryptoProvider) CryptoModel.CryptoMode.APP_PASSCODE.getProvider();
        provider.setKey(key);
    }
}
