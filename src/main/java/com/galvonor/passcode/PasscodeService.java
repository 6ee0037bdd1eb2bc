/*
 * Decides when the host app's activities must be covered by a passcode lock, create, expired,
 * about-to-expire or reset screen, and checks, hashes and stores passcodes. init() must run before
 * getInstance() returns anything. The host then reports each shown activity and idle timeouts,
 * which all route into enforceLock(). The passcode screens call verifyPasscode() or
 * createPasscode() and then unlock(), which arms the lockout timer and recomputes the expiry
 * flags. State is split three ways: the PasscodeController holds the passcode hash, settings and
 * times; SharedPreferences hold the failure count, flags, PBKDF2 salt and fingerprint data;
 * unlocked and the Boolean caches live only in memory.
 */
package com.galvonor.passcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.app.Fragment;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.pelrara.android.common.FingerprintAuthenticator;
import com.pelrara.android.common.logging.AppLogger;
import com.screen.launch.LaunchCallback;
import com.screen.launch.LaunchHelper;
import com.galvonor.passcode.activities.CreateNonNumericPasscodeActivity;
import com.galvonor.passcode.activities.CreateNumericPasscodeActivity;
import com.galvonor.passcode.activities.LockResultListener;
import com.galvonor.passcode.activities.NonNumericPasscodeLockActivity;
import com.galvonor.passcode.activities.NumericPasscodeLockActivity;
import com.galvonor.passcode.activities.PasscodeAboutToExpireActivity;
import com.galvonor.passcode.activities.PasscodeBaseActivity;
import com.galvonor.passcode.activities.PasscodeExpiredActivity;
import com.galvonor.passcode.activities.PasscodeResetActivity;
import com.galvonor.passcode.validation.Preconditions;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A handler for enforcing passcode lock.
 * 
 * Handles locking and unlocking the application, along with keeping track of
 * failed passcode attempts.
 */
public class PasscodeService {
    // This is the global singleton
    private static PasscodeService instance;
    // cached value, nullable, written by setWipeAcknowledged();
    private Boolean wipeAcknowledged;
    // lazy initialized, nullable, use getFingerprintRequired();
    private Boolean fingerprintRequired;
    // lazy initialized, nullable, use getFingerprintRequiredAcknowledged();
    private Boolean fingerprintRequiredAcknowledged;
    // lazy initialized, nullable, use getExpirationReset();
    private Boolean expirationReset;
    // lazy initialized, nullable, use getExpirationResetAcknowledged();
    private Boolean expirationResetAcknowledged;
    // lazy initialized, nullable, use getShowExpirationAlert(); 
    private Boolean showExpirationAlert;
    // lazy initialized, nullable, use getExpirationAlertAcknowledged();
    private Boolean expirationAlertAcknowledged;

    /**
     * The last cipher built by getFingerprintCipher() or returned by a successful fingerprint
     * authentication. The authentication callback hands it to the listener, so both paths write
     * the same field.
     */
    private Cipher cipher;

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    // context used for preferences and resources
    private final Context context; 

    // stores the passcode data and settings
    private PasscodeController store;

    // used for the lockout timer and the delayed wipe
    private Handler handler = new Handler();
    /**
     * Kept only in memory, so a freshly initialized instance always starts locked. unlock() is the
     * only place that sets it true; lock() (when fingerprint is required) and lockNow() clear it.
     */
    private boolean unlocked = false;

    /**
     * Private so that instances come only from init(), which also publishes the singleton.
     */
    private PasscodeService(Context context, PasscodeController controller) {
        this.context = context;
        this.store = controller;
    }

    /**
     * Returns null until init() has been called.
     */
    public static PasscodeService getInstance() { return instance; }

    /**
     * Replaces any earlier instance, so the Boolean caches and the unlocked flag start empty. The
     * Handler field is created here, which binds the timers to the Looper of the calling thread;
     * that thread needs one.
     */
    public static PasscodeService init(Context context, PasscodeController controller) {
        instance = new PasscodeService(context, controller);
        return instance;
    }

    /**
     * Called with each activity the host shows; locks it when a lock is due.
     */
    public void setActivity(Activity activity) {
        enforceLock(activity);
    }

    /**
     * Called by the host's auto-lock timer.
     */
    public void lock(Activity activity) {
        enforceLock(activity);
    }

    /**
     * Called by the host with the state of the stored passcode when its policy changes.
     */
    public void setPasscodeState(PasscodeInfo passcodeInfo) {
        // A null PasscodeInfo clears the stored encrypted passcode; otherwise the info is checked
        // against the current policy.
        onPasscodeEntered(passcodeInfo);
    }

    /**
     * Called by the host on user activity; restarts the lockout period.
     */
    public void notifyUserActivity() {
        // Pushes the idle timeout forward by the configured lockout minutes, counted from now.
        updateExpirationTime();
    }

    public void acknowledgeWipe() {
        setWipeAcknowledged(true);
    }

    /**
     * Acts only while the fingerprint-required flag is set. Example: the flag is set, so unlocked
     * becomes false and the flag is marked acknowledged. The next enforceLock() shows the lock
     * screen. After unlock(), the branch for "required and acknowledged" opens the create-passcode
     * screen.
     */
    public void lock(){
        if(getFingerprintRequired()) {
            unlocked = false;
            setFingerprintRequiredAcknowledged(true);
        }
    }

    public void acknowledgeExpirationReset() {
        // Acts only while an expiry reset is pending. Once acknowledged, enforceLock() skips
        // PasscodeExpiredActivity, and its last branch opens the create screen, because
        // getExpirationReset() is still true.
        if(getExpirationReset()) {
            setExpirationResetAcknowledged(true);
        }
    }

    public void dismissExpirationAlert(boolean userShouldChange) {
        // Marks the alert as seen. If userShouldChange is true, showExpirationAlert stays true, so
        // the last branch of enforceLock() opens the create screen. Otherwise the alert is cleared
        // and no screen follows.
        if(getShowExpirationAlert()) {
            setExpirationAlertAcknowledged(true);
            setShowExpirationAlert(!userShouldChange);
        }
    }

    public void clearFingerprint() {
        // Clears both persisted fingerprint flags. createPasscode() calls this, so a new passcode
        // ends a forced reset.
        setFingerprintRequired(false);
        setFingerprintRequiredAcknowledged(false);
    }

    protected void restartApp() {
        // Re-initializes the controller with the service's context.
        store.initialize(context);
    }

    public void scheduleWipe() {
        // After 3000 ms on the handler's thread, the controller is re-initialized first, and only
        // then the wiped flag is set and the failure count reset.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restartApp();
                markWiped();
            }
        }, 3 * 1000);
    }

    public void unlock() {
        // Does nothing when no configuration is set; the user stays locked.
        PasscodeConfiguration config = getConfiguration();
        if(config != null) {
            unlocked = true;
            // Starts the idle timeout at the moment of unlocking, so isLockTimeout() is false
            // until the lockout minutes pass.
            updateExpirationTime();
            int expiration = config.getLockoutMinutes();
            // Example: 5 lockout minutes posts a check after 5*60*1000 = 300000 ms on whatever
            // activity the controller holds then. Every unlock posts its own check, and none are
            // removed here. A value of 0 or less posts nothing.
            if(expiration > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (store.getActivity() != null) {
                            enforceLock(store.getActivity());
                        }}
                }, expiration * 60 * 1000);
            }

            // Recomputes the expiry flag from the stored lockout-until time, which
            // createPasscode() sets to the passcode's expiry. A fresh expiry clears the
            // acknowledgement so that enforceLock() shows the expired screen.
            setExpirationReset(isExpired());
            if(getExpirationReset()) {
                setExpirationResetAcknowledged(false);
            }
            // The alert only applies when the passcode is not already expired, expiry is
            // configured, and a real expiry time exists (getTime() > 0 filters out the -1 "never"
            // value).
            if(!getExpirationReset()
                    && config.getExpiryDays() > 0
                    && getExpirationDate().getTime() > 0 ) {
                // Example: 3 alert days gives 3*86400000 = 259200000 ms. A passcode expiring in 2
                // days (172800000 ms) is inside that window, so the alert is set and its
                // acknowledgement reset.
                double alertMS = config.getAlertDays() * 24d * 60d * 60d * 1000d;
                setShowExpirationAlert((getExpirationDate().getTime() - System.currentTimeMillis()) <= alertMS);
                if(getShowExpirationAlert()) {
                    setExpirationAlertAcknowledged(false);
                }
            } else {
                // When expired or without expiry, any earlier alert is switched off.
                setShowExpirationAlert(false);
            }
        }
    }

    public void startActivity(Activity activity, Class<? extends Activity> activityClass) {
        // Request code -1 is negative, so Android delivers no onActivityResult for these launches.
        startActivityForResult(-1, activity, null, activityClass);
    }

    /**
     * Launches only once the decor view has a non-zero size. LaunchHelper.prepare() is called
     * first, and the Intent is fired from its onPrepared() callback, through the fragment when one
     * is given so that the fragment receives the result.
     */
    public void startActivityForResult(final int result, final Activity activity, final Fragment fragment, final Class<? extends Activity> activityClass) {
        // wait until the decor view has a width and height before launching
        if(activity.getWindow().getDecorView().getWidth() > 0 && activity.getWindow().getDecorView().getHeight() > 0) {
            LaunchHelper.getInstance().prepare(activity, new LaunchCallback() {
                @Override
                public void onPrepared() {
                    Intent intent = new Intent(activity, activityClass);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, result);
                    } else {
                        activity.startActivityForResult(intent, result);
                    }
                }});
        } else {
            // Not laid out yet: waits for a global layout pass, then runs the same
            // prepare-and-launch steps.
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LaunchHelper.getInstance().prepare(activity, new LaunchCallback() {
                        @Override
                        public void onPrepared() {
                            Intent intent = new Intent(activity, activityClass);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            if (fragment != null) {
                                fragment.startActivityForResult(intent, result);
                            } else {
                                activity.startActivityForResult(intent, result);
                            }
                        }});
                    // Removes itself after the first layout pass; otherwise every later layout
                    // would launch the screen again.
                    activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    public void launchLockScreen(int result, Activity activity, Fragment fragment) {
        // Does nothing when the store has no passcode type or no stored passcode hash. Only the
        // lock screen is launched here, never the create screen.
        PasscodeType type = getPasscodeType();
        if (type == null){
            return;
        }

        if(hasPasscode()) {
            startActivityForResult(result, activity, fragment, type.equals(PasscodeType.NUMERIC) ?
                    NumericPasscodeLockActivity.class : NonNumericPasscodeLockActivity.class);
        }
    }

    public void createPasscode(int result, Activity activity, Fragment fragment) {
        // Uses the configuration's type rather than the store's, and needs getConfiguration() to
        // be non-null because it is dereferenced directly.
        PasscodeType type = getConfiguration().getPasscodeType();
        if (type == null){
            return;
        }

        startActivityForResult(result, activity, fragment, type.equals(PasscodeType.NUMERIC) ?
                CreateNumericPasscodeActivity.class : CreateNonNumericPasscodeActivity.class);
    }

    public boolean isLockRequired() {
        // Returns false when the store reports not enabled or no type. Otherwise any pending
        // condition requires a lock. The two fingerprint terms together reduce to
        // getFingerprintRequired(), and the last term makes either expiry flag enough on its own.
        if(!isEnabled() || getPasscodeType() == null) {
            return false;
        } else {
            return isLockTimeout() ||
                    !unlocked ||
                    (getExpirationReset() && !getExpirationResetAcknowledged()) ||
                    (getShowExpirationAlert() && !getExpirationAlertAcknowledged()) ||
                    (getFingerprintRequired() && !getFingerprintRequiredAcknowledged()) ||
                    (getFingerprintRequired() && getFingerprintRequiredAcknowledged()) ||
                    (getExpirationReset() || getShowExpirationAlert());
        }
    }

    /**
     * The branches are checked in priority order: idle timeout or never unlocked, then the expired
     * screen, the about-to-expire alert, the fingerprint reset, and finally the create screen. At
     * most one screen is started per call.
     */
    public void enforceLock(Activity activity) {
        // passcode screens themselves are never locked
        if(activity instanceof  PasscodeBaseActivity) {
            return;
        }

        // isEnabled() returns the store's isPasscodeExpired() result, and nothing is enforced
        // while it is false.
        if(!isEnabled()) {
            return;
        }

        PasscodeType type = getPasscodeType();
        if(type == null) {
            return ;
        }

        // Refreshed on every call, so expiry is noticed even while the app stays unlocked.
        setExpirationReset(isExpired());
        PasscodeConfiguration config = getConfiguration();
        if(isLockTimeout() || !unlocked) {
            // With no stored passcode hash, the user is sent to create one instead of unlocking.
            if (hasPasscode()) {
                // A passcode exists, show the lock screen.
                startActivity(activity,
                        type.equals(PasscodeType.NUMERIC) ? NumericPasscodeLockActivity.class : NonNumericPasscodeLockActivity.class);
            } else {
                // Create a new passcode
                startActivity(activity,
                        type.equals(PasscodeType.NUMERIC) ? CreateNumericPasscodeActivity.class : CreateNonNumericPasscodeActivity.class);
            }
        }
        else if(getExpirationReset() && !getExpirationResetAcknowledged()) {
            // Clears the stored passcode through the controller before the expired screen opens.
            resetStorage();
            startActivity(activity, PasscodeExpiredActivity.class);
        } else if(getShowExpirationAlert() && !getExpirationAlertAcknowledged()) {
            startActivity(activity, PasscodeAboutToExpireActivity.class);
        } else if(getFingerprintRequired() && !getFingerprintRequiredAcknowledged()) {
            startActivity(activity, PasscodeResetActivity.class);
        } else if((getFingerprintRequired() && getFingerprintRequiredAcknowledged())
                || getExpirationReset() || getShowExpirationAlert()) {
            // Reached after the fingerprint reset has been acknowledged or an expiry flag is still
            // set, so the user must create a new passcode. config must be non-null here.
            startActivity(activity, config.getPasscodeType() == PasscodeType.NUMERIC ?
                    CreateNumericPasscodeActivity.class :
                    CreateNonNumericPasscodeActivity.class);
        }
    }

    public void resetStorage() {
        if(store != null) {
           store.clearPasscode();
        }
    }

    public void clearExpiration() {
        if(store != null) {
            // The value -1 makes isLockTimeout() false until updateExpirationTime() sets a real
            // time again.
            store.setExpiryTime(-1L);
        }
    }

    public PasscodeConfiguration getConfiguration(){
        return store.getPasscodeSettings();
    }

    public PasscodeType getPasscodeType(){
        return store.getPasscodeType();
    }

    public int getFailureCount() {
        return store.getFailedAttempts();
    }

    public boolean hasPasscode() {
        // Checks the string stored by createPasscode(), which is the md5() hex of the passcode,
        // not a random salt.
        return !TextUtils.isEmpty(store.getSalt());
    }

    public boolean isEnabled() {
        return store.isPasscodeExpired();
    }

    // Stores a new passcode and resets the related state
    public void createPasscode(String passcode, PasscodeInfo passcodeInfo) {
        // Throws for a null passcode and when no configuration is set, before anything is changed.
        Preconditions.checkNotNull(passcode, "passcode");

        PasscodeConfiguration config = getConfiguration();
        if(config == null) {
            throw new IllegalStateException("PasscodeConfiguration is not set yet.");
        }
        clearFingerprint();

        // Derive the encryption key from the passcode
        store.setEncryptionKey(deriveKey(passcode));

        // Save the MD5 for comparisons later
        String salt = md5(passcode);
        // Example: 90 expiry days gives 90*86400000 = 7776000000 ms added to now. With 0 days the
        // value is -1, which isExpired() treats as never.
        long expiration = (long) (config.getExpiryDays() > 0 ?
                (config.getExpiryDays() * 24d * 60d * 60d * 1000d) + System.currentTimeMillis() :
                -1);
        store.storePasscode(salt, passcodeInfo);
        resetFailureCount();
        store.setLockoutUntil(expiration);
        // Clears the wiped marker set by markWiped(). apply() writes asynchronously, unlike the
        // commit() calls elsewhere.
        getPreferences().edit().remove(WIPED).apply();
    }

    public boolean verifyPasscode(String passcode) {
        Preconditions.checkNotNull(passcode, "passcode");

        // The comparison works only because both sides come from the same md5() routine. On a
        // match, the key is re-derived from the plain passcode.
        boolean valid = md5(passcode).equals(store.getSalt());
        if(valid) {
            store.setEncryptionKey(deriveKey(passcode));
            return true;
        }
        return false;
    }

    public boolean isExpired() {
        // A negative value never expires. Example: -1 gives false; a time 1 ms in the past gives
        // true.
        long expired = store.getLockoutUntil();
        return expired >= 0 && (expired <= System.currentTimeMillis());
    }

    public Date getExpirationDate() {
        // With the -1 "never" value this is a Date 1 ms before the epoch, which unlock() filters
        // out with getTime() > 0.
        long expirationDate = store.getLockoutUntil();
        return new Date(expirationDate);
    }

    // Updates the current expiration time
    public void updateExpirationTime() {
        PasscodeConfiguration config = getConfiguration();
        if (config != null) {
            // Example: 15 minutes gives now + 900000 ms. A value of 0 or less stores -1, which
            // disables the idle timeout.
            int minutes = config.getLockoutMinutes();
            long timeout = minutes > 0 ? (System.currentTimeMillis() + (minutes * 60 * 1000)) : -1;
            store.setExpiryTime(timeout);
        }
    }

    public boolean isLockTimeout() {
        long expiration = store.getExpiryTime();
        // Same rule as isExpired(), applied to the idle time: negative means never, otherwise due
        // once now reaches it.
        return expiration >= 0 && (expiration <= System.currentTimeMillis());
    }

    /**
     * User-facing error message related to the passcode that should be displayed to the user.
     *
     * @return null if there were no problems with the password
     */
    public String getPasscodeError(String passcode, PasscodeInfo passcodeInfo) {
        // Checks run in order and the first failure wins: missing policy, minimum length, reuse
        // found in the controller's history, the type rule, then the repetition rules. An empty
        // repetition result becomes null.
        Preconditions.checkNotNull(passcode, "passcode");

        String error;
        PasscodeConfiguration config = getConfiguration();
        if(config == null) {
            error = context.getString(R.string.passcode_policy_not_set);
        } else if(passcodeInfo.getLength() < config.getMinLength()) {
            if(config.getPasscodeType() == PasscodeType.NUMERIC) {
                error =  String.format(context.getString(R.string.passcode_error_length_numeric), config.getMinLength());
            } else {
                error =  String.format(context.getString(R.string.passcode_error_length_non_numeric), config.getMinLength());
            }
        } else if(store.verifyPasscode(md5(passcode)) &&
                config.getHistoryCount() > 0) {
            error = context.getResources().getQuantityString(R.plurals.invalid_passcode_in_history, config.getHistoryCount(), config.getHistoryCount());
        } else {
            switch (config.getPasscodeType()) {
                case NUMERIC:
                    // NUMERIC accepts digits 0-9 only; any other character fails.
                    if(!Pattern.matches("^[0-9]+$", passcode)) {
                        return context.getString(R.string.passcode_error_numeric);
                    }
                    break;
                case ALPHABETIC:
                    // ALPHABETIC rejects a passcode containing any digit at all.
                    if(Pattern.matches(".*[0-9]+.*", passcode)) {
                        return context.getString(R.string.passcode_error_alphabetic);
                    }
                    break;
                case COMPLEX:
                    error = getComplexError(context, passcodeInfo, config);
                    if (!TextUtils.isEmpty(error)) {
                        return error;
                    }
                    break;
                case ALPHANUMERIC:
                    // ALPHANUMERIC needs at least one ASCII letter and at least one digit anywhere
                    // in the passcode.
                    if (!Pattern.matches(".*[a-zA-Z]+.*", passcode) || !Pattern.matches(".*[0-9]+.*", passcode)) {
                        return context.getString(R.string.passcode_error_alphanumeric_properties);
                    }
                    break;
            }

            // Reached only after the type rule passed, because each failed type rule returns
            // directly.
            error = getRepetitionError(context, passcodeInfo, config);
            if(TextUtils.isEmpty(error)){
                error = null;
            }
        }
        return error;
    }

    private static String getRepetitionError(Context context, PasscodeInfo passcodeInfo, PasscodeConfiguration config) {
        String error;
        // Checks repeating, then ascending, then descending runs, and returns only the first
        // disallowed one. The message speaks of digits for NUMERIC and of characters for every
        // other type. Returns null when all are allowed or absent.
        if (!config.allowRepeating() && passcodeInfo.isHasRepeating()) {
            error = config.getPasscodeType() == PasscodeType.NUMERIC ?
                    context.getString(R.string.passcode_error_repeating_digits) :
                    context.getString(R.string.passcode_error_repeating_characters);
        }
        else if (!config.allowAscending() && passcodeInfo.isHasAscending()) {
            error = config.getPasscodeType() == PasscodeType.NUMERIC ?
                    context.getString(R.string.passcode_error_ascending_digits) :
                    context.getString(R.string.passcode_error_ascending_characters);

        }
        else if (!config.allowDescending() && passcodeInfo.isHasDescending()) {
            error = config.getPasscodeType() == PasscodeType.NUMERIC ?
                    context.getString(R.string.passcode_error_descending_digits) :
                    context.getString(R.string.passcode_error_descending_characters);
        }
        else {
            return null;
        }
        return error;
    }

    private static final String WIPED = "PasscodeWiped";

    public void markWiped() {
        // Sets the wiped marker and also resets the failure count, as scheduleWipe() needs.
        getPreferences().edit().putBoolean(WIPED, true).apply();
        resetFailureCount();
    }

    /**
     * Record a passcode failure and increment the failure count.
     *
     * @return the new failure count
     */
    public int incrementFailureCount() {
        // Starts from 0 when no count is stored, so the first failure returns 1. This count lives
        // in preferences, while getFailureCount() reads the controller's own value.
        int currentCount = getPreferences().getInt(FAILURE_COUNT, 0);
        currentCount++;
        setFailureCount(currentCount);

        return currentCount;
    }

    private void setFailureCount(int currentCount) {
        // commit() writes synchronously, so the new count is on disk before
        // incrementFailureCount() returns.
        getPreferences().edit().putInt(FAILURE_COUNT, currentCount).commit();
    }

    /** Reset the failure count. */
    public void resetFailureCount() {
        setFailureCount(0);
    }

    private static final String FAILURE_COUNT = "com.galvonor.passcode.currentFailureCount";

    private SharedPreferences getPreferences() {
        // Mode 0 is Context.MODE_PRIVATE. Every preference key in this class lives in this one
        // file.
        return context.getSharedPreferences("PasscodePreferences", 0);
    }

    private static String getComplexError(Context context, PasscodeInfo passcodeInfo, PasscodeConfiguration passcodeSettings) {
        // A requirement counts only when its minimum is above 0. Any shortfall returns the whole
        // policy description, not just the failed part. Example: minimums of 1 upper case and 2
        // symbols, and a passcode with 1 of each, returns both lines.
        return ((passcodeSettings.getMinLetters() > 0 && passcodeInfo.getNumLetters() < passcodeSettings.getMinLetters()) ||
                (passcodeSettings.getMinNumbers() > 0 && passcodeInfo.getNumDigits() < passcodeSettings.getMinNumbers()) ||
                (passcodeSettings.getMinUpperCase() > 0 && passcodeInfo.getNumUpperCase() < passcodeSettings.getMinUpperCase()) ||
                (passcodeSettings.getMinLowerCase() > 0 && passcodeInfo.getNumLowerCase() < passcodeSettings.getMinLowerCase()) ||
                (passcodeSettings.getMinSymbols() > 0 && passcodeInfo.getNumSymbols() < passcodeSettings.getMinSymbols()) ||
                (passcodeSettings.getMinNonLetters() > 0 && passcodeInfo.getNumNonLetters() < passcodeSettings.getMinNonLetters())) ?
                describeComplexPolicy(context, passcodeSettings) : null;
    }

    public static String describeComplexPolicy(Context context, PasscodeConfiguration passcodeSettings) {
        // Builds one plural message per requirement with a minimum above 0, in the order letters,
        // numbers, upper case, lower case, symbols, non-letters, joined by the platform line
        // separator. Returns an empty string when every minimum is 0.
        StringBuilder sb = new StringBuilder();
        if(passcodeSettings.getMinLetters() > 0) {
            sb.append(context.getResources().getQuantityString(R.plurals.passcode_error_complex_min_letters, passcodeSettings.getMinLetters(), passcodeSettings.getMinLetters()));
        }

        if(passcodeSettings.getMinNumbers() > 0) {
            if(sb.length() > 0) {
                sb.append(System.getProperty("line.separator"));
            }
            sb.append(context.getResources().getQuantityString(R.plurals.passcode_error_complex_min_numbers, passcodeSettings.getMinNumbers(), passcodeSettings.getMinNumbers()));
        }

        if(passcodeSettings.getMinUpperCase() > 0) {
            if(sb.length() > 0) {
                sb.append(System.getProperty("line.separator"));
            }
            sb.append(context.getResources().getQuantityString(R.plurals.passcode_error_complex_min_uppercase, passcodeSettings.getMinUpperCase(), passcodeSettings.getMinUpperCase()));
        }

        if(passcodeSettings.getMinLowerCase() > 0) {
            if(sb.length() > 0) {
                sb.append(System.getProperty("line.separator"));
            }
            sb.append(context.getResources().getQuantityString(R.plurals.passcode_error_complex_min_lowercase, passcodeSettings.getMinLowerCase(), passcodeSettings.getMinLowerCase()));
        }

        if(passcodeSettings.getMinSymbols() > 0) {
            if(sb.length() > 0) {
                sb.append(System.getProperty("line.separator"));
            }
            // The symbols message takes an extra format argument after the count.
            sb.append(context.getResources().getQuantityString(R.plurals.passcode_error_complex_min_symbols, passcodeSettings.getMinSymbols(), passcodeSettings.getMinSymbols(), "!-/:@"));
        }

        if(passcodeSettings.getMinNonLetters() > 0) {
            if(sb.length() > 0) {
                sb.append(System.getProperty("line.separator"));
            }
            sb.append(context.getResources().getQuantityString(R.plurals.passcode_error_complex_min_non_letters, passcodeSettings.getMinNonLetters(), passcodeSettings.getMinNonLetters()));
        }
        return sb.toString();
    }

    private static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash depends on it for
            // non-ASCII passcodes.
            digest.update(in.getBytes());
            byte[] hash = digest.digest();
            StringBuilder hexadecimal = new StringBuilder();

            for (byte b: hash) {
                // Each byte is written with no zero padding: 0x0a gives "a" and 0xff gives "ff".
                // The hex string can therefore be 16 to 32 characters long.
                hexadecimal.append(Integer.toHexString(b & 0xFF));
            }
            return hexadecimal.toString();
        } catch (NoSuchAlgorithmException e) {
            // Logs and falls through to the final return when the MD5 algorithm is unavailable.
            Log.e("PasscodeServiceImpl", e.getMessage());
        }
        return "";

    }

    public void lockNow() {
        // Only clears the in-memory flag. The next enforceLock() then shows the lock screen,
        // provided the service is enabled and a type is set.
        unlocked = false;
    }

    public void onPasscodeEntered(PasscodeInfo passcodeInfo) {
        // A null info clears the encrypted passcode and the fingerprint preference. An info that
        // breaks the current policy sets the fingerprint-required flag and clears its
        // acknowledgement, so after the next unlock enforceLock() opens PasscodeResetActivity.
        if(passcodeInfo == null) {
            clearEncryptedPasscode();
        } else if(!TextUtils.isEmpty(getPolicyError(store.getPasscodeSettings(), passcodeInfo ))) {
            setFingerprintRequired(true);
            setFingerprintRequiredAcknowledged(false);
        }
    }

    private String getPolicyError(PasscodeConfiguration config, PasscodeInfo passcodeInfo) {
        // Counterpart of getPasscodeError() that works only from PasscodeInfo counts, without the
        // raw passcode, and with no history check. NUMERIC needs at least the minimum length in
        // digits; ALPHABETIC needs no digits and at least one letter; ALPHANUMERIC needs at least
        // one of each.
        String policyError;
        if(config == null) {
            policyError = context.getString(R.string.passcode_policy_not_set);
        }
        else if(passcodeInfo.getLength() < config.getMinLength()) {
            if(config.getPasscodeType() == PasscodeType.NUMERIC) {
                policyError = String.format(this.context.getString(R.string.passcode_error_length_numeric), config.getMinLength());
            }
            else {
                policyError =  String.format(context.getString(R.string.passcode_error_length_non_numeric), config.getMinLength());
            }
        }
        else {
            switch (config.getPasscodeType()) {
                case NUMERIC:
                    if(passcodeInfo.getNumDigits() < config.getMinLength() || passcodeInfo.getLength() < config.getMinLength()) {
                        return context.getString(R.string.passcode_error_numeric);
                    }
                    break;
                case ALPHABETIC:
                    if(passcodeInfo.getNumDigits() != 0 || passcodeInfo.getNumLetters() < 1) {
                        return context.getString(R.string.passcode_error_alphabetic);
                    }
                    break;
                case COMPLEX:
                    policyError = getComplexError(context, passcodeInfo, config);
                    if(!TextUtils.isEmpty(policyError)) {
                        return policyError;
                    }
                    break;
                case ALPHANUMERIC:
                    if (passcodeInfo.getNumDigits() < 1 || passcodeInfo.getNumLetters() < 1) {
                        return context.getString(R.string.passcode_error_alphanumeric_properties);
                    }
                    break;
            }

            policyError = getRepetitionError(context, passcodeInfo, config);
            if(TextUtils.isEmpty(policyError)){
                policyError = null;
            }
        }
        
        return policyError;
    }

    private static final String PASSCODE_WIPE_ACKNOWLEDGED = "com.galvonor.passcode.passcodeWipeAcknowledged";
                                                       
    /**
     * Each flag setter follows this pattern. null removes the key and clears the cache, so the
     * next getter reloads false; any other value is cached and written with commit(). Only setters
     * change the cached field, so preferences written by another instance are not seen once a
     * value is cached.
     */
    private void setWipeAcknowledged(Boolean wipeAcknowledged) {
        if(wipeAcknowledged == null) {
            getPreferences().edit().remove(PASSCODE_WIPE_ACKNOWLEDGED).commit();
        } else {
            this.wipeAcknowledged = wipeAcknowledged;
            getPreferences().edit().putBoolean(PASSCODE_WIPE_ACKNOWLEDGED, wipeAcknowledged).commit();
        }
        this.wipeAcknowledged = wipeAcknowledged;
    }

    private static final String PASSCODE_FINGERPRINT_REQIRED = "com.galvonor.passcode.fpr";
                                                       
    private Boolean getFingerprintRequired() {
        // Each flag getter reads preferences once, defaulting to false when the key is absent, and
        // then serves the cached value.
        if(this.fingerprintRequired == null) {
            this.fingerprintRequired = getPreferences().getBoolean(PASSCODE_FINGERPRINT_REQIRED, false);
        }
        return this.fingerprintRequired;
    }

    private void setFingerprintRequired(Boolean fingerprintRequired) {
        if(fingerprintRequired == null) {
            getPreferences().edit().remove(PASSCODE_FINGERPRINT_REQIRED).commit();
        } else {
            this.fingerprintRequired = fingerprintRequired;
            getPreferences().edit().putBoolean(PASSCODE_FINGERPRINT_REQIRED, fingerprintRequired).commit();
        }
        this.fingerprintRequired = fingerprintRequired;
    }
                                                       
    private static final String PASSCODE_FINGERPRINT_REQIRED_ACKNOWLEDGED = "com.galvonor.passcode.fpra";
                                                       
    private Boolean getFingerprintRequiredAcknowledged() {
        if(this.fingerprintRequiredAcknowledged == null) {
            this.fingerprintRequiredAcknowledged = getPreferences().getBoolean(PASSCODE_FINGERPRINT_REQIRED_ACKNOWLEDGED, false);
        }
        return this.fingerprintRequiredAcknowledged;
    }

    private void setFingerprintRequiredAcknowledged(Boolean fingerprintRequiredAcknowledged) {
        if(fingerprintRequiredAcknowledged == null) {
            getPreferences().edit().remove(PASSCODE_FINGERPRINT_REQIRED_ACKNOWLEDGED).commit();
        } else {
            this.fingerprintRequiredAcknowledged = fingerprintRequiredAcknowledged;
            getPreferences().edit().putBoolean(PASSCODE_FINGERPRINT_REQIRED_ACKNOWLEDGED, fingerprintRequiredAcknowledged).commit();
        }
        this.fingerprintRequiredAcknowledged = fingerprintRequiredAcknowledged;
    }
                                                       
    private static final String PASSCODE_EXPIRATION_RESET = "com.galvonor.passcode.passcodeExpirationReset";
                                                       
    private Boolean getExpirationReset() {
        if(this.expirationReset == null) {
            this.expirationReset = getPreferences().getBoolean(PASSCODE_EXPIRATION_RESET, false);
        }
        return this.expirationReset;
    }

    private void setExpirationReset(Boolean expirationReset) {
        if(expirationReset == null) {
            getPreferences().edit().remove(PASSCODE_EXPIRATION_RESET).commit();
        } else {
            this.expirationReset = expirationReset;
            getPreferences().edit().putBoolean(PASSCODE_EXPIRATION_RESET, expirationReset).commit();
        }
        this.expirationReset = expirationReset;
    }
                                                       
    private static final String PASSCODE_EXPIRATION_RESET_ACKNOWLEDGED = "com.galvonor.passcode.passcodeExpirationResetAcknowledged";
                                                       
    private Boolean getExpirationResetAcknowledged() {
        if(this.expirationResetAcknowledged == null) {
            this.expirationResetAcknowledged = getPreferences().getBoolean(PASSCODE_EXPIRATION_RESET_ACKNOWLEDGED, false);
        }
        return this.expirationResetAcknowledged;
    }

    private void setExpirationResetAcknowledged(Boolean expirationResetAcknowledged) {
        if(expirationResetAcknowledged == null) {
            getPreferences().edit().remove(PASSCODE_EXPIRATION_RESET_ACKNOWLEDGED).commit();
        } else {
            this.expirationResetAcknowledged = expirationResetAcknowledged;
            getPreferences().edit().putBoolean(PASSCODE_EXPIRATION_RESET_ACKNOWLEDGED, expirationResetAcknowledged).commit();
        }
        this.expirationResetAcknowledged = expirationResetAcknowledged;
    }

    private static final String SHOW_EXPIRATION_ALERT = "com.galvonor.passcode.showExpirationAlert";
                                                       
    private Boolean getShowExpirationAlert() {
        if(this.showExpirationAlert == null) {
            this.showExpirationAlert = getPreferences().getBoolean(SHOW_EXPIRATION_ALERT, false);
        }
        return this.showExpirationAlert;
    }

    private void setShowExpirationAlert(Boolean showExpirationAlert) {
        if(showExpirationAlert == null) {
            getPreferences().edit().remove(SHOW_EXPIRATION_ALERT).commit();
        } else {
            this.showExpirationAlert = showExpirationAlert;
            getPreferences().edit().putBoolean(SHOW_EXPIRATION_ALERT, showExpirationAlert).commit();
        }
        this.showExpirationAlert = showExpirationAlert;
    }

    private static final String EXPIRATION_ALERT_ACKNOWLEDGED = "com.galvonor.passcode.expirationAlertAcknowledged";
                                                       
    private Boolean getExpirationAlertAcknowledged() {
        if(this.expirationAlertAcknowledged == null) {
            this.expirationAlertAcknowledged = getPreferences().getBoolean(EXPIRATION_ALERT_ACKNOWLEDGED, false);
        }
        return this.expirationAlertAcknowledged;
    }

    private void setExpirationAlertAcknowledged(Boolean expirationAlertAcknowledged) {
        if(expirationAlertAcknowledged == null) {
            getPreferences().edit().remove(EXPIRATION_ALERT_ACKNOWLEDGED).commit();
        } else {
            this.expirationAlertAcknowledged = expirationAlertAcknowledged;
            getPreferences().edit().putBoolean(EXPIRATION_ALERT_ACKNOWLEDGED, expirationAlertAcknowledged).commit();
        }
        this.expirationAlertAcknowledged = expirationAlertAcknowledged;
    }

    private static final String PREF_KEY_SALT = "com.galvonor.passcode.salt";
    /*
     * Load the salt from preferences, creating one on first use
     */
    private byte[] getSalt() throws NoSuchAlgorithmException {
        // The salt is 32 random bytes created on first use and stored in Base64. It is reused
        // afterwards, so deriveKey() returns the same key for the same passcode until the
        // preferences are cleared.
        String saltStr = getPreferences().getString(PREF_KEY_SALT, null);
        byte[] salt;
        if(saltStr == null) {
            salt = new byte[256 / 8];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(salt);
            getPreferences().edit().putString(PREF_KEY_SALT, Base64.encodeToString(salt, Base64.DEFAULT)).commit();
        } else {
            salt = Base64.decode(saltStr, Base64.DEFAULT);
        }
        return salt;
    }

    private SecretKey deriveKey(String key) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // PBKDF2 with HMAC-SHA1, 256 iterations and a 256-bit output, wrapped as an AES key.
            // Any failure, including salt creation, is rethrown unchecked.
            PBEKeySpec spec = new PBEKeySpec(
                    key.toCharArray(), getSalt(), 256, 256);
            SecretKey tmp = factory.generateSecret(spec);
            return new SecretKeySpec(tmp.getEncoded(), "AES");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     *
     * @param fragmentManager Activity's fragmentManager
     * @param view The layout to show or hide based on availability of fingerprint
     */
    public void bindFingerprintView(Context context, final LockResultListener listener, final FragmentManager fragmentManager, final View view) {
        // Shows the view only when the configuration allows fingerprint, the hardware is present,
        // a fingerprint is enrolled, and a cipher could be built. The prompt opens by itself only
        // when the fingerprint preference is set, which happens after an earlier success. The
        // context parameter hides the field.
        if(getConfiguration().isFingerprintAllowed() &&
                FingerprintAuthenticator.getInstance().isHardwareDetected(context) &&
                !FingerprintAuthenticator.getInstance().needsEnrollment(context)) {
            final Cipher fingerprintCipher = getFingerprintCipher(context);

            if (fingerprintCipher != null) {
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        authenticateFingerprint(fragmentManager, listener, fingerprintCipher);
                    }
                });
                if(isFingerprintEnabled()) {
                    // only prompt if fingerprint is enabled
                    authenticateFingerprint(fragmentManager, listener, fingerprintCipher);
                }
                return;
            }
        }
        view.setVisibility(View.GONE);
    }

    protected void authenticateFingerprint(FragmentManager fragmentManager, LockResultListener listener, Cipher fingerprintCipher) {
        // Wrapping the cipher in a CryptoObject lets the system unlock the keystore key for it
        // during authentication.
        FingerprintAuthenticator.getInstance().authenticate(fragmentManager,
                new FingerprintManagerCompat.CryptoObject(fingerprintCipher), createAuthCallback(listener));
    }

    public FingerprintManagerCompat.AuthenticationCallback createAuthCallback(LockResultListener listener) {
        return new FingerprintAuthCallback(listener);
    }

    /**
     * A failed match turns off auto-prompting without telling the listener. An error turns it off
     * and reports the code. A success passes the cipher on and turns auto-prompting back on.
     */
    private class FingerprintAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {
        private LockResultListener listener;

        public FingerprintAuthCallback(LockResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAuthenticationFailed() {
            // Fingerprint could not be authenticated, stop prompting for it.
            disableFingerprint();
        }

        @Override
        public void onAuthenticationError(int errMsgId,
                                          CharSequence errString) {
            disableFingerprint();
            this.listener.onFingerprintError(errMsgId);
        }

        @Override
        public void onAuthenticationSucceeded(
                FingerprintManagerCompat.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // Without a crypto object in the result, the listener gets whatever cipher
            // getFingerprintCipher() last stored in the field.
            if(result != null && result.getCryptoObject() != null) {
                cipher = result.getCryptoObject().getCipher();
            }
            listener.onFingerprintAuthenticated(cipher);
            enableFingerprint();
        }

    }

    /**
     * Returns a decrypt cipher when an encrypted passcode is stored, otherwise an encrypt cipher
     * with a newly generated key and IV. Returns null on any other failure, which makes
     * bindFingerprintView() hide the view. storeEncryptedPasscode() and decryptPasscode() take
     * such a cipher after authentication.
     */
    private Cipher getFingerprintCipher(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            if(hasEncryptedPasscode()) {
                try {
                    byte[] iv = getInitializationVector();
                    // Decrypting uses the IV saved when the passcode was encrypted, under the same
                    // keystore alias.
                    cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey("com.galvonor.passcode.passcodeKey", null), new IvParameterSpec(iv));
                    return cipher;
                } catch (InvalidKeyException e) {
                    // key no longer valid, generate a new key and start fresh
                    Toast.makeText(context, context.getString(R.string.passcode_error_fingerprint), Toast.LENGTH_LONG).show();
                    // An invalid key drops the encrypted passcode and the fingerprint preference,
                    // then falls through to build a fresh encrypt cipher below.
                    clearEncryptedPasscode();
                    AppLogger.logFineThrowable(e);
                }
            }
            // A new 16-byte IV is saved before encrypting, so a later decrypt cipher can read it
            // back. Generating the key replaces any key held under the same alias.
            byte[] iv = randomBytes(16);
            saveInitializationVector(iv);
            cipher.init(Cipher.ENCRYPT_MODE, createKeyStoreKey(keyStore), new IvParameterSpec(iv));
            return cipher;
        } catch (Exception e) {
            AppLogger.logFineThrowable(e);
        }
        return null;
    }

    /**
     * Wraps any failure, such as a missing SHA1PRNG provider, in an unchecked exception.
     */
    public static byte[] randomBytes(int length) {
        try {
            byte[] temp = new byte[length];
            SecureRandom.getInstance("SHA1PRNG").nextBytes(temp);
            return temp;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * KeyGenParameterSpec needs API level 23, hence the lint suppression. Requiring user
     * authentication makes the key usable only through an authenticated operation. Turning off
     * randomized encryption is what lets getFingerprintCipher() supply its own IV in encrypt mode.
     */
    @SuppressLint("NewApi")
    public SecretKey createKeyStoreKey(KeyStore keyStore) {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder("com.galvonor.passcode.passcodeKey",  KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setRandomizedEncryptionRequired(false)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            return keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        } catch (NoSuchProviderException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean hasEncryptedPasscode() {
        // True only when a non-empty encrypted passcode is stored; this picks decrypt over encrypt
        // mode in getFingerprintCipher().
        return !TextUtils.isEmpty(getPreferences().getString("com.galvonor.passcode.encryptedPasscode", null));
    }

    public boolean storeEncryptedPasscode(String passcode, Cipher cipher) {
        try {
            // The ciphertext is stored as Base64 without padding; decryptPasscode() must decode
            // with the same flag. Returns false on any failure, after printing the stack trace.
            getPreferences().edit().putString("com.galvonor.passcode.encryptedPasscode", Base64.encodeToString(cipher.doFinal(passcode.getBytes()), Base64.NO_PADDING)).commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean clearEncryptedPasscode() {
        if(getPreferences().contains("com.galvonor.passcode.encryptedPasscode")) {
            // Also removes the fingerprint preference so that bindFingerprintView() stops
            // prompting by itself. Returns whether an encrypted passcode was present.
            getPreferences().edit().remove("com.galvonor.passcode.encryptedPasscode").remove("com.galvonor.passcode.fingerprintPreference").commit();
            return true;
        }
        return false;
    }

    public void saveInitializationVector(byte[] iv) {
        // Stored without Base64 padding; getInitializationVector() must decode with the same flag.
        getPreferences().edit().putString("com.galvonor.passcode.cypherInitializationVector",
                Base64.encodeToString(iv, Base64.NO_PADDING)).commit();
    }

    public byte[] getInitializationVector() {
        // Expects an IV to be stored, which holds whenever an encrypted passcode exists, because
        // one is saved before each encrypt cipher is built.
        return Base64.decode(getPreferences()
                .getString("com.galvonor.passcode.cypherInitializationVector", null), Base64.NO_PADDING);
    }

    protected void enableFingerprint() {
        // Set after a successful authentication; isFingerprintEnabled() reads it to decide whether
        // to prompt without a tap.
        getPreferences().edit().putBoolean("com.galvonor.passcode.fingerprintPreference", true).commit();
    }

    protected void disableFingerprint() {
        getPreferences().edit().remove("com.galvonor.passcode.fingerprintPreference").commit();
    }

    protected boolean isFingerprintEnabled() {
        return getPreferences().getBoolean("com.galvonor.passcode.fingerprintPreference", false);
    }

    public String decryptPasscode(Cipher cipher) {
        try {
            // Decrypts the stored ciphertext with the authenticated cipher. The String(byte[],
            // int) constructor with high byte 0 maps each byte to one char. Any failure is logged
            // and null returned.
            return new String(cipher.doFinal(Base64.decode(getPreferences()
                    .getString("com.galvonor.passcode.encryptedPasscode", null), Base64.NO_PADDING)), 0);
        } catch (Exception e) {
            AppLogger.logFineThrowable(e);
        }
        return null;
    }
}
