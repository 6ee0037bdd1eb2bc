/*
 * Keeps passcode policies and passcode history in the accounts content provider, folds every
 * stored policy into one effective policy, and caches derived values (merged policy, whether a
 * passcode applies, type, minimum length, expiration and auto-lock times) in static fields. Policy
 * changes go through savePolicy or deletePolicy, which call resetCache so the next
 * getEffectivePolicy re-reads and re-merges from the provider; resetCache also pushes the newest
 * recorded passcode state into PasscodeService. Auto-lock uses one static Timer and TimerTask:
 * each scheduling call cancels both and, for a positive epoch-millis time, arms a fresh task that
 * locks through PasscodeService on the UI thread.
 */
package com.ibm.lotus.connections.mobile.support.accounts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.accounts.model.PasscodeHistory;
import com.ibm.lotus.connections.mobile.accounts.model.PasscodePolicy;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;
import com.galvonor.passcode.PasscodeInfo;
import com.galvonor.passcode.PasscodeService;

import java.security.Key;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PasscodeManager {
    /**
     * Merged result of all stored policies; null until computed, after resetCache, or when no
     * policy is stored. It is the first stored policy object, changed in place by mergePolicy.
     */
    private static PasscodePolicy cachedPolicy;
    /**
     * Set by hasPasscode from the policy row count and by getEffectivePolicy; resetCache leaves it
     * as is, and the next getEffectivePolicy overwrites it.
     */
    private static Boolean cachedHasPasscode;
    private static String cachedPasscodeType;
    private static Integer cachedMinLength;
    private static Long cachedExpirationTime;
    private static Long cachedAutoLockExpirationTime;

    /**
     * Keys of single values kept through AccountsProvider's system value store; each has a
     * matching cached field above.
     */
    private static String currentPasscodeTypeKey = "com.ibm.connections.mobile.passcodes.current_passcode_type";
    private static String minPasscodeLengthKey = "com.ibm.connections.mobile.passcodes.current_passcode_min_length";
    private static String passcodeResetRequiredKey = "com.ibm.connections.mobile.passcodes.passcode_reset_required";
    private static String autoLockExpirationKey = "com.ibm.connections.mobile.passcodes.passcode_autolock_expiration_time";
    private static String expirationTimeKey = "com.ibm.connections.mobile.passcodes.passcode_expiration_time";

    /**
     * A type's index is its rank; indexOf gives -1 for a null or unknown type, so such a type
     * ranks below Numeric and loses every merge against a listed type.
     */
    private static ArrayList<String> passcodeTypeOrder;
    static {
      // This list needs to be initialized in increasing order of restrictiveness, i.e. "Numeric" passcodes will
      // be ignored if any policy specifies an "Alphanumeric" or "Complex" passcode.
      passcodeTypeOrder = new ArrayList<String>();
      passcodeTypeOrder.add("Numeric");
      passcodeTypeOrder.add("Alphabetic");
      passcodeTypeOrder.add("Alphanumeric");
      passcodeTypeOrder.add("Complex");
    }
    
    /**
     * At most one task and timer exist at a time; scheduleAutoLock cancels and drops both before
     * arming new ones.
     */
    private static TimerTask autoLockTask = null;
    private static Timer autoLockTimer = null;

    /**
     * Save passcode policies to the local database.
     * @param policy - the policy to apply.
     */
    public static void savePolicy(PasscodePolicy policy) {
      // The old auto-lock period is read before the insert so a change in the merged period can be
      // detected afterwards.
      PasscodePolicy oldPolicy = PasscodeManager.getEffectivePolicy();
      int oldAutoLock = oldPolicy != null ? oldPolicy.getAutoLockPeriodAsInt() : 0;
      ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
      resolver.bulkInsert(AccountsProvider.PASSCODE_POLICIES_URI, new ContentValues[] { policy.getContentValues() });
      // Forces the next getEffectivePolicy to re-merge including the new row; it also cancels the
      // pending auto-lock, which the branch below re-arms.
      PasscodeManager.resetCache();
      PasscodePolicy newPolicy = PasscodeManager.getEffectivePolicy();
      // The period is in minutes: a merged period that changes to 5 restarts the countdown at now
      // + 5 * 60 * 1000 = now + 300000 ms, while a change to 0 passes -1 and only cancels. An
      // unchanged period keeps the stored auto-lock time. scheduleAutoLock only arms the timer and
      // does not store the new time.
      if (newPolicy != null && newPolicy.getAutoLockPeriodAsInt() != oldAutoLock)
        scheduleAutoLock(newPolicy.getAutoLockPeriodAsInt() > 0 ? (System.currentTimeMillis() + newPolicy.getAutoLockPeriodAsInt() * 60 * 1000) : -1);
      else
        scheduleAutoLock(getAutoLockExpirationTime());
    }

    /**
     * Determine if a passcode policy (or policies) exists(s).
     * @return true if a passcode policy exists.
     */
    public static boolean hasPasscode() {
      // These checks return false before any cache or query, so no cached answer outlives a flag,
      // admin, setting or exemption change.
      if (!FeatureFlags.isEnabled(128) ||
          DeviceAdministration.isDeviceAdminActive() ||
          AppSettings.getInstance().isPasscodeDisabled())
        return false;
      if (AppSettings.isPasscodeExempt())
        return false;
      if (PasscodeService.getInstance() == null)
        return false;
      // The first call counts policy rows; the cursor is closed in finally even though the try
      // block returns.
      if (cachedHasPasscode == null) {
        ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
        Cursor cursor = null;
        try {
          cursor = resolver.query(AccountsProvider.PASSCODE_POLICIES_URI, null, null, null, null);
          cachedHasPasscode = cursor != null && cursor.getCount() > 0;
          return cachedHasPasscode;
        }
        finally {
          if (cursor != null)
            cursor.close();
        }
      }
      return cachedHasPasscode;
    }

    /**
     * Delete an existing passcode policy.
     * @param policyId - the id of the policy to delete.
     */
    public static void deletePolicy(long policyId) {
      ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
      // A missing id does nothing: no delete, cache reset or rescheduling.
      if (PasscodeManager.getPolicyById(policyId) != null) {
        resolver.delete(AccountsProvider.passcodePolicyUri(policyId), null, null);
        PasscodeManager.resetCache();
        PasscodePolicy effectivePolicy = PasscodeManager.getEffectivePolicy();
        // With no policy left, the stored type, stored minimum length (syncMinPasscodeLength
        // deletes it since no policy exists), all history and the listener's key are cleared;
        // otherwise the stored auto-lock time is re-armed, because resetCache cancelled it.
        if (effectivePolicy == null) {
          PasscodeManager.clearPasscodeType();
          PasscodeManager.syncMinPasscodeLength();
          PasscodeManager.clearPasscodeHistory();
          if (ConnectionsApplication.getPasscodeListener() != null)
            ConnectionsApplication.getPasscodeListener().setKey((Key)null);
        }
        else
          scheduleAutoLock(getAutoLockExpirationTime());
      }
    }

    private static void clearPasscodeHistory() {
      ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
      resolver.delete(AccountsProvider.PASSCODE_HISTORY_URI, null, null);
    }
    
    /**
     * Drops the merged policy, reloads PasscodeService state from the newest history row, and
     * cancels any pending auto-lock, since 0 is not a positive time; callers that want auto-lock
     * to continue must reschedule afterwards.
     */
    public static synchronized void resetCache() {
      cachedPolicy = null;
      if (PasscodeService.getInstance() != null)
        PasscodeService.getInstance().setPasscodeState(getLatestPasscodeState());
      scheduleAutoLock(0);
    }

    /**
     * Left fold: policies[0] is the accumulator and is changed in place; a single policy is
     * returned unchanged, and null or empty input gives null.
     */
    private static PasscodePolicy mergePolicies(PasscodePolicy[] policies) {
      // Combine all the policies that we know about into one effective policy.
      if (policies == null || policies.length == 0)
        return null;
      PasscodePolicy result = policies[0];
      for (int i = 1; i < policies.length; i++)
      {
        result = mergePolicy(policies[i], result);
      }
      return result;
    }

    /**
     * Folds source into dest and returns dest. For the three periods, 0 counts as unset: periods 0
     * and 10 give 10, periods 15 and 10 give 10. Allow flags must be allowed by both; history
     * count and minimum length take the larger value.
     */
    private static PasscodePolicy mergePolicy(PasscodePolicy source, PasscodePolicy dest) {
      // Booleans - Allow
      dest.setAllowSequences(source.getAllowSequencesAsBoolean() && dest.getAllowSequencesAsBoolean());
      
      // Integers - Enforce lower
      // AutoLock Period
      if (source.getAutoLockPeriodAsInt() == 0 || dest.getAutoLockPeriodAsInt() == 0)
        dest.setAutoLockPeriod(Math.max(source.getAutoLockPeriodAsInt(), dest.getAutoLockPeriodAsInt()));
      else
        dest.setAutoLockPeriod(Math.min(source.getAutoLockPeriodAsInt(), dest.getAutoLockPeriodAsInt()));
      
      // Expiration Period
      if (source.getExpirationAsInt() == 0 || dest.getExpirationAsInt() == 0)
        dest.setExpiration(Math.max(source.getExpirationAsInt(), dest.getExpirationAsInt()));
      else 
        dest.setExpiration(Math.min(source.getExpirationAsInt(), dest.getExpirationAsInt()));
      
      // Fail Count
      if (source.getFailCountAsInt() == 0 || dest.getFailCountAsInt() == 0)
        dest.setFailCount(Math.max(source.getFailCountAsInt(), dest.getFailCountAsInt()));
      else
        dest.setFailCount(Math.min(source.getFailCountAsInt(), dest.getFailCountAsInt()));
      
      // Allow fingerprint authentication - Allow
      dest.setAllowFingerprintAuthentication(dest.getAllowFingerprintAuthenticationAsBoolean() && source.getAllowFingerprintAuthenticationAsBoolean());
      
      // Allow touch id - Allow
      dest.setAllowTouchId(dest.getAllowTouchIdAsBoolean() && source.getAllowTouchIdAsBoolean());
      
      // Integers - Enforce highest
      // History Count
      dest.setHistoryCount(Math.max(source.getHistoryCountAsInt(), dest.getHistoryCountAsInt()));
      
      // Minimum Passcode Length
      dest.setMinPasscodeLength(Math.max(source.getMinPasscodeLengthAsInt(), dest.getMinPasscodeLengthAsInt()));
      
      // Passcode Type
      int sourceTypeIndex = passcodeTypeOrder.indexOf(source.getPasscodeType());
      // Both indexes are taken before dest's type is overridden, so the comparisons below still
      // reflect the types dest and source had coming in.
      int destTypeIndex = passcodeTypeOrder.indexOf(dest.getPasscodeType());
      // Override passcode Type
      if (sourceTypeIndex > destTypeIndex)
        dest.setPasscodeType(source.getPasscodeType());
      
       // Complex params
      if ("Complex".equalsIgnoreCase(dest.getPasscodeType())) {
        // Equal indexes with a Complex result mean both were Complex, so each minimum takes the
        // larger value. A higher source index means dest just became Complex and takes source's
        // minimums whole. If dest was already Complex and source ranked lower, dest keeps its own.
        if (sourceTypeIndex == destTypeIndex) {
          // Complex and Source the same type...so merge
          dest.setMinLetters(Math.max(source.getMinLettersAsInt(), dest.getMinLettersAsInt()));
          dest.setMinLowerCase(Math.max(source.getMinLowerCaseAsInt(), dest.getMinLowerCaseAsInt()));
          dest.setMinNonLetters(Math.max(source.getMinNonLettersAsInt(), dest.getMinNonLettersAsInt()));
          dest.setMinNumeric(Math.max(source.getMinNumericAsInt(), dest.getMinNumericAsInt()));
          dest.setMinSymbols(Math.max(source.getMinSymbolsAsInt(), dest.getMinSymbolsAsInt()));
          dest.setMinUpperCase(Math.max(source.getMinUpperCaseAsInt(), dest.getMinUpperCaseAsInt()));
        } else if (sourceTypeIndex > destTypeIndex) {
          // Complex and Source type wins
          dest.setMinLetters(source.getMinLettersAsInt());
          dest.setMinLowerCase(source.getMinLowerCaseAsInt());
          dest.setMinNonLetters(source.getMinNonLettersAsInt());
          dest.setMinNumeric(source.getMinNumericAsInt());
          dest.setMinSymbols(source.getMinSymbolsAsInt());
          dest.setMinUpperCase(source.getMinUpperCaseAsInt());
        }
      }
      
      // Return our merged policy
      return dest;
    }

    /**
     * Returns the passcode of the newest history row, or null when there is no history.
     */
    public static String getCurrentPasscode() {
      PasscodeHistory latestPasscodeHistory = getLatestHistory();
      return latestPasscodeHistory != null ? latestPasscodeHistory.getPasscodeAsString() : null;
    }

    private static PasscodeHistory getLatestHistory() {
      ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
      // Sorting by CREATED descending puts the newest row first in the cursor given to readObject.
      Cursor cursor = resolver.query(AccountsProvider.PASSCODE_HISTORY_URI, null, null, null, "CREATED DESC");
      return StorableModelObject.readObject(cursor, PasscodeHistory.class);
    }
    
    /**
     * Null when there is no history or the stored state is not valid JSON; a parse failure is only
     * logged.
     */
    private static PasscodeInfo getLatestPasscodeState() {
      PasscodeHistory passcodeRecord = getLatestHistory();
      if (passcodeRecord != null) {
        try {
          return PasscodeInfo.fromJson(new JSONObject(passcodeRecord.getPasscodeState()));
        }
        catch (JSONException e) {
          AppLogger.logFineThrowableMessage(e, "Unable to parse passcodeState");
          return null;
        }
      }
      return null;
    }

    /**
     * Never null: an empty array stands for no stored policies, which mergePolicies turns into
     * null.
     */
    public static PasscodePolicy[] getPolicies() {
      ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
      Cursor cursor = resolver.query(AccountsProvider.PASSCODE_POLICIES_URI, null, null, null, null);
      PasscodePolicy[] result = StorableModelObject.readArray(cursor, PasscodePolicy.class);
      return result == null ? new PasscodePolicy[0] : result;
    }

    /**
     * With no stored policies the result stays null, so every call re-queries the provider until a
     * policy exists.
     */
    public synchronized static PasscodePolicy getEffectivePolicy() {
      if (cachedPolicy == null) {
        cachedPolicy = mergePolicies(getPolicies());
        cachedHasPasscode = cachedPolicy != null;
      }
      return cachedPolicy;
    }

    /**
     * Reads one policy through its id URI; deletePolicy uses it as an existence check.
     */
    public static PasscodePolicy getPolicyById(long id) {
      ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
      Cursor cursor = resolver.query(AccountsProvider.passcodePolicyUri(id), null, null, null, null);
      return StorableModelObject.readObject(cursor, PasscodePolicy.class);
    }

    /**
     * Retrieve the passcode expiration time.
     * @return the expiration timeout in milliseconds from the epoch, or -1 if
     *         there is no expiration date.
     */
    public synchronized static long getExpirationTime() {
      // A missing or unparsable value is cached as -1, so it is not re-read until
      // setExpirationTime stores a new one.
      if (cachedExpirationTime == null) {
        String expirationTimeString = AccountsProvider.readSystemValue(expirationTimeKey);
        if (TextUtils.isEmpty(expirationTimeString)) {
          cachedExpirationTime = -1L;
          return cachedExpirationTime;
        }

        long expirationTime = -1L;
        try {
          expirationTime = Long.parseLong(expirationTimeString);
          cachedExpirationTime = expirationTime;
        }
        catch (NumberFormatException e) {
          AppLogger.logFineThrowableMessage(e,
              "Error retrieving passcode expiration time.  Value to convert is " + expirationTimeString);
          cachedExpirationTime = -1L;
        }
      }
      return cachedExpirationTime;
    }

    /**
     * Set the passcode expiration time.
     * @param newTimeout - the time in milliseconds from the epoch at which the
     *            passcode should expire.
     */
    public synchronized static void setExpirationTime(long newTimeout) {
      // The cache changes only when the write succeeds; on failure the previous cached value
      // stays.
      if (AccountsProvider.writeSystemValue(expirationTimeKey, Long.toString(newTimeout)))
        cachedExpirationTime = newTimeout;
    }

    /**
     * Retrieves the time (in millis from the epoch) at which the passcode
     * should automatically relock, or -1 if there is no such timeout.
     */
    public synchronized static long getAutoLockExpirationTime() {
      // Unlike the expiration time, a missing, unparsable or negative value is not cached and is
      // re-read on each call; 0 and positive values are cached.
      if (cachedAutoLockExpirationTime == null) {
        String timeoutValue = AccountsProvider.readSystemValue(autoLockExpirationKey);
        if (TextUtils.isEmpty(timeoutValue))
          return -1L;
        long autoLockExpirationTime = -1L;
        try {
          autoLockExpirationTime = Long.parseLong(timeoutValue);
        }
        catch (NumberFormatException e) {
          AppLogger.logFineThrowableMessage(e, "Error retrieving passcode autolock expiration time.  Value to convert is " + timeoutValue);
        }
        if (autoLockExpirationTime < 0)
          return -1L;
        cachedAutoLockExpirationTime = autoLockExpirationTime;
      }
      return cachedAutoLockExpirationTime;
    }

    /**
     * Sets the time (in millis from the epoch) at which the passcode should
     * automatically lock, and schedules the lock for that time.
     */
    public synchronized static void setAutoLockExpirationTime(long autoLockTime) {
      // The timer is armed with the given time even if the write fails.
      if (AccountsProvider.writeSystemValue(autoLockExpirationKey, Long.toString(autoLockTime)))
        cachedAutoLockExpirationTime = autoLockTime;
      scheduleAutoLock(autoLockTime);
    }
    
    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped and rebuilt.
     * Times of 0 or below only cancel; a positive time already past runs the task at once, as
     * java.util.Timer does for past dates.
     */
    private static synchronized void scheduleAutoLock(long autoLockTime)
    {
      if (autoLockTimer != null)
      {
        autoLockTimer.cancel();
        autoLockTimer = null;
      }
      
      if (autoLockTask != null)
      {
        autoLockTask.cancel();
        autoLockTask = null;
      }

      if (autoLockTime > 0)
      {
        getAutoLockTimer().schedule(getAutoLockTask(), new Date(autoLockTime));
      }
    }
    
    /**
     * Creates a new Timer, with its own background thread, whenever the previous one was cancelled
     * and dropped.
     */
    private static synchronized Timer getAutoLockTimer()
    {
      if (autoLockTimer == null)
      {
        autoLockTimer = new Timer();
      }
      return autoLockTimer;
    }
    
    /**
     * The task is created fresh after each cancel, since a cancelled TimerTask cannot be
     * rescheduled.
     */
    private static synchronized TimerTask getAutoLockTask()
    {
      if (autoLockTask == null)
      {
        autoLockTask = new TimerTask()
        {
          @Override
          public void run()
          {
            // Runs on the timer thread: skips when auto-lock is suppressed or no listener is set,
            // and otherwise hands the lock to the listener activity's UI thread.
            if (!AppSettings.getInstance().isAutoLockSuppressed() && ConnectionsApplication.getPasscodeListener() != null) {
              ConnectionsApplication.getPasscodeListener().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // Checks again on the UI thread, so a passcode removed after the timer fired
                  // does not cause a lock.
                  if (PasscodeManager.hasPasscode()) {
                    PasscodeService.getInstance().lock(ConnectionsApplication.getPasscodeListener().getActivity());
                  }
                }
              });
            }
          }
        };
      }
      return autoLockTask;
    }
    
    /**
     * True when the history URI for the given context returns at least one row; the cursor is
     * closed in finally.
     */
    public static boolean hasPolicy(String context) {
      ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
      Cursor cursor = null;

      try {
        cursor = resolver.query(AccountsProvider.passcodeHistoryUri(context), null, null, null, null); 
        
        if (cursor.moveToFirst()) {
          return true;
        }
      }
      finally {
        if (cursor != null)
          cursor.close();
      }
      return false;
    }

    /**
     * Accepts a passcode and state object to record in the local database
     * history.
     * @param passcode - the passcode to record in the local history.
     */
    public static void recordPasscodeHistory(String passcode, PasscodeInfo passcodeInfo) {
      ContentResolver resolver = ConnectionsApplication.getAppContext().getContentResolver();
      Cursor cursor = null;

      try {
        // Newest first, so pruning from position historyCount - 1 keeps the newest historyCount -
        // 1 entries and, with the insert below, leaves historyCount entries. With historyCount 3
        // and 5 rows, rows at positions 2, 3 and 4 are deleted and 2 remain before the new one.
        cursor = resolver.query(AccountsProvider.PASSCODE_HISTORY_URI, null, null, null, "CREATED DESC");

        if (cursor != null) {
          // Calls getEffectivePolicy directly, so at least one stored policy must exist. With
          // fewer rows than the history count nothing is pruned, and a history count of 0 moves to
          // position -1, which returns false and prunes nothing.
          if ((cursor.getCount() - PasscodeManager.getEffectivePolicy().getHistoryCountAsInt() >= 0))
            for (boolean hasNext = cursor.moveToPosition(PasscodeManager.getEffectivePolicy().getHistoryCountAsInt() - 1); hasNext; hasNext = cursor.moveToNext()) {
            PasscodeHistory oldEntry = new PasscodeHistory();
            oldEntry.read(cursor);
            // Each old entry is deleted through a URI built from its passcode value.
            resolver.delete(AccountsProvider.passcodeHistoryUri(oldEntry.getPasscode()), null, null);
          }

          PasscodeHistory passcodeContext = new PasscodeHistory();
          passcodeContext.setCreatedAsDate(new Date(System.currentTimeMillis()));
          passcodeContext.setPasscode(passcode);
          // The state is stored as JSON text so getLatestPasscodeState can rebuild it;
          // passcodeInfo must not be null.
          passcodeContext.setPasscodeState(passcodeInfo.toJson().toString());
          resolver.insert(AccountsProvider.PASSCODE_HISTORY_URI, passcodeContext.getContentValues());
          // After a new passcode, the stored type is cleared and the stored minimum length
          // rewritten, so later reads follow the current effective policy.
          clearPasscodeType();
          syncMinPasscodeLength();
        }
      }
      finally {
        if (cursor != null)
          cursor.close();
      }
    }
    
    /**
     * The next getPasscodeType then re-derives the type from the effective policy and stores it
     * again.
     */
    private synchronized static void clearPasscodeType() {
      AccountsProvider.deleteSystemValue(currentPasscodeTypeKey);
      cachedPasscodeType = null;
    }

    /**
     * Stores the effective policy's minimum length as its string, or deletes the stored value when
     * no policy exists, then drops the cache so getMinPasscodeLength reads the new value.
     */
    private synchronized static void syncMinPasscodeLength() {
      if (getEffectivePolicy() == null)
        AccountsProvider.deleteSystemValue(minPasscodeLengthKey);
      else
        AccountsProvider.writeSystemValue(minPasscodeLengthKey, getEffectivePolicy().getMinPasscodeLength());
      cachedMinLength = null;
    }

    /**
     * A stored type takes precedence over the policy; the first read copies the policy's type into
     * storage, so later policy changes do not alter it until clearPasscodeType runs. With no
     * stored type, an effective policy must exist; an empty type is not cached and is looked up
     * again next call.
     */
    public synchronized static String getPasscodeType() {
      if (cachedPasscodeType == null) {
        String newPasscodeType = AccountsProvider.readSystemValue(currentPasscodeTypeKey);
        if (TextUtils.isEmpty(newPasscodeType)) {
          newPasscodeType = getEffectivePolicy().getPasscodeType();

          if (!TextUtils.isEmpty(newPasscodeType))
            AccountsProvider.writeSystemValue(currentPasscodeTypeKey, newPasscodeType);
        }
        cachedPasscodeType = TextUtils.isEmpty(newPasscodeType) ? null : newPasscodeType;
      }
      return cachedPasscodeType;
    }

    /**
     * Uses the stored string, else the policy's string; if parsing fails (Integer.parseInt also
     * throws NumberFormatException for null), it falls back to the policy's integer length, or 0
     * without a policy.
     */
    public synchronized static int getMinPasscodeLength() {
      if (cachedMinLength == null) {
        String lengthStr = AccountsProvider.readSystemValue(minPasscodeLengthKey);
        
        if (TextUtils.isEmpty(lengthStr))
          lengthStr = getEffectivePolicy().getMinPasscodeLength();
        
        try {
          cachedMinLength = Integer.parseInt(lengthStr);
        }
        catch (NumberFormatException e) {
          AppLogger.logFineThrowableMessage(e, "Exception parsing passcode min length: " + lengthStr);
          PasscodePolicy policy = getEffectivePolicy();
          cachedMinLength = policy != null ? policy.getMinPasscodeLengthAsInt() : 0;
        }
      }

      return cachedMinLength;
    }
    
    /**
     * The count of wrong passcode entries since the last right one, as the passcode service
     * records it in its own preferences.
     */
    public static int getFailedAttemptCount() {
      // Mode 0 is a private preferences file; an absent count reads as 0.
      return ConnectionsApplication.getAppContext().getSharedPreferences("PasscodePreferences", 0)
          .getInt("com.galvonor.passcode.currentFailureCount", 0);
    }

    /**
     * Same effect as clearPasscodeTypeSetting: only the stored type is cleared, so the next read
     * re-derives it from the effective policy.
     */
    public static void resetPasscodeType() {
      clearPasscodeTypeSetting();
    }


    public static void clearPasscodeTypeSetting() {
      clearPasscodeType();
    }
}
