/*
 * Stores action-center settings in a preferences file named DeviceCalendarSync and reads the file
 * of the same name from other installed apps. Most reads go through getActivePreferences, which
 * picks, among up to three other packages, the file with the newest deviceCalendarUpdatedMs stamp,
 * while every write goes to this app's own file. Most writes also restamp that time.
 * syncDeviceCalendar copies the newest package settings into the local file, and getters that read
 * package files return defaults when none of those packages is installed. Each edit is committed
 * synchronously, one commit per step.
 */
package com.ibm.lotus.actioncenter.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ibm.lotus.actioncenter.interfaces.ActionCenterHost;
import com.ibm.lotus.actioncenter.models.UpdateEntry;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import permission.support.util.PermissionUtilities;

public class PreferenceUtilities extends CommonUtilities {

    /**
     * These keys are also looked up in the other packages' files, so they must match the names
     * used there.
     */
    private static final String          preferenceDismissedDates        = "MailHasBeenDismissedOrClicked";

    private static final String          preferencesUserDismissedUpdates = "UserDismissedUpdates";

    private static final String          preferenceOpenedDrawerAtLeastOnce          = "SettingsHaveBeenOpenedAtLeastOnce";

    public static long getMailDismissedOrClickedTime(ActionCenterHost host) {
        SharedPreferences prefs = getActivePreferences(host.getContext());
        // Returns 0 when no package file exists or the key is unset; markMailDismissedOrClicked
        // writes the local file, not the file read here.
        return prefs != null ? prefs.getLong(preferenceDismissedDates, 0) : 0;
    }

    public static void markMailDismissedOrClicked(ActionCenterHost host) {
        getLocalPreferences(host.getContext()).edit()
                .putLong(preferenceDismissedDates, System.currentTimeMillis())
                .commit();
    }

    public static Set<String> getUserDismissedUpdates(ActionCenterHost host) {
        SharedPreferences prefs = getActivePreferences(host.getContext());
        // The set comes from whichever package file is newest, and the empty default is returned
        // when none is installed.
        return prefs != null
                ? prefs.getStringSet(preferencesUserDismissedUpdates, new HashSet<String>())
                : new HashSet<String>();
    }

    public static boolean clearUserDismissedUpdates(ActionCenterHost host) {
        SharedPreferences prefs = getLocalPreferences(host.getContext());
        // Restamps the change time, then drops the whole dismissed set; the return value is the
        // commit result.
        touchDeviceCalendarUpdated(prefs);
        return prefs.edit()
                .remove(preferencesUserDismissedUpdates)
                .commit();
    }

    public static void restoreUpdates(ActionCenterHost host, UpdateEntry...updateEntries) {
        Context context = host.getContext();
        // Restoring removes the given ids from the local dismissed set, while dismissUpdates adds
        // them.
        updateDismissedEntries(getLocalPreferences(context), false, updateEntries);
    }

    public static void dismissUpdates(ActionCenterHost host, UpdateEntry...updateEntries) {
        Context context = host.getContext();
        updateDismissedEntries(getLocalPreferences(context), true, updateEntries);
    }

    private static void updateDismissedEntries(SharedPreferences prefs,
            boolean dismiss, UpdateEntry...updateEntries) {
        // The set collapses duplicate ids, and no entries gives an empty array, which
        // updateDismissedIds ignores.
        Set<String> ids = new HashSet<String>();
        if (updateEntries.length > 0) {
            for (UpdateEntry entry : updateEntries) {
                ids.add(entry.getId());
            }
        }
        updateDismissedIds(prefs, dismiss, ids.toArray(new String[ids.size()]));
    }

    private static void updateDismissedIds(SharedPreferences prefs, boolean dismiss, String...ids) {
        // Empty input leaves the file and its stamp untouched.
        if (ids.length > 0) {
            touchDeviceCalendarUpdated(prefs);
            // Work on a copy; the set returned by SharedPreferences must not be modified
            Set<String> dismissed = new HashSet<String>(
                    prefs.getStringSet(preferencesUserDismissedUpdates, new HashSet<String>()));
            for (String id : ids) {
                if (dismiss) {
                    dismissed.add(id);
                } else {
                    dismissed.remove(id);
                }
            }
            prefs.edit()
                    .putStringSet(preferencesUserDismissedUpdates, dismissed)
                    .commit();
        }
    }

    private static final String deviceCalendarPrefs = "DeviceCalendarSync";

    private static final String deviceCalendarUpdatedMsPref   = "com.ibm.lotus.actioncenter.extra.deviceCalendarUpdatedMs";

    private static final String deviceCalendarEnabledPref   = "com.ibm.lotus.actioncenter.extra.deviceCalendarEnabled";

    private static final String deviceCalendarSyncIdsPref   = "com.ibm.lotus.actioncenter.extra.deviceCalendarSyncIds";

    private static final String verseCalendarEnabledPref = "com.ibm.lotus.actioncenter.extra.verseCalendarEnabled";

    public static boolean isVerseCalendarEnabled(Context context) {
        // Unlike the other getters, this reads only the local file and defaults to false.
        return getLocalPreferences(context)
                .getBoolean(verseCalendarEnabledPref, false);
    }

    public static Set<String> getDeviceCalendarSyncIds(Context context) {
        SharedPreferences prefs = getActivePreferences(context);
        return prefs != null
                ? prefs.getStringSet(deviceCalendarSyncIdsPref, new LinkedHashSet<String>())
                : new LinkedHashSet<String>();
    }

    public static boolean hasSettingsBeenOpened(Context context) {
        SharedPreferences prefs = getActivePreferences(context);
        return prefs != null ? prefs.getBoolean(preferenceOpenedDrawerAtLeastOnce, false) : false;
    }

    /**
     * @param context App context
     * @return Whether to sync the verse calendar into the device's system calendar.
     */
    public static boolean isDeviceCalendarEnabled(Context context) {
        SharedPreferences prefs = getActivePreferences(context);
        return prefs != null ? prefs.getBoolean(deviceCalendarEnabledPref, false) : false;
    }

    /**
     * @param context App context
     * @param calendarSyncId The calendar sync id to look up.
     * @return Whether data from the given calendar id should be synced along with all the others.
     */
    public static boolean isDeviceCalendarSyncId(Context context, String calendarSyncId) {
        SharedPreferences prefs = getActivePreferences(context);
        return prefs != null
                ? prefs.getStringSet(deviceCalendarSyncIdsPref, new LinkedHashSet<String>()).contains(calendarSyncId)
                : false;
    }

    public static void addDeviceCalendarSyncId(Context context, String calendarSyncId) {
        updateDeviceCalendarSyncId(context, calendarSyncId, true);
    }

    public static void removeDeviceCalendarSyncId(Context context, String calendarSyncId) {
        updateDeviceCalendarSyncId(context, calendarSyncId, false);
    }

    public static void enableVerseCalendar(Context context) {
        // Writes only the local flag, which isVerseCalendarEnabled reads back directly.
        setVerseCalendarEnabled(getLocalPreferences(context), true);
    }

    public static void disableVerseCalendar(Context context) {
        setVerseCalendarEnabled(getLocalPreferences(context), false);
    }

    public static void enableDeviceCalendar(Context context) {
        setDeviceCalendarEnabled(getLocalPreferences(context), true);
    }

    public static void disableDeviceCalendar(Context context) {
        setDeviceCalendarEnabled(getLocalPreferences(context), false);
    }

    public static void markSettingsOpened(Context context) {
        setSettingsOpened(getLocalPreferences(context), true);
    }

    public static void syncDeviceCalendar(Context context) {
        // Without calendar read permission the local device calendar is switched off, which also
        // clears the local sync ids, and nothing is copied.
        if (!PermissionUtilities.hasPermission(context, "android.permission.READ_CALENDAR")) {
            disableDeviceCalendar(context);
            return;
        }
        final SharedPreferences sourcePrefs = getActivePreferences(context);
        if (sourcePrefs != null) {
            final SharedPreferences targetPrefs = getLocalPreferences(context);
            // The defaults differ, -1 for the source and the current time for the target, so when
            // neither file has a stamp the values still differ and the copy runs.
            final long sourceUpdated = sourcePrefs.getLong(deviceCalendarUpdatedMsPref, -1L);
            final long targetUpdated = targetPrefs.getLong(deviceCalendarUpdatedMsPref, System.currentTimeMillis());
            // If local prefs differ from the winning package prefs...
            if (sourceUpdated != targetUpdated) {
                // ... Copy the newest settings to local prefs:
                setSettingsOpened(targetPrefs, sourcePrefs.getBoolean(preferenceOpenedDrawerAtLeastOnce, true));
                // Each of these setters restamps the local file with the current time rather than
                // with the source's stamp; copying a false flag also clears the local sync ids.
                setDeviceCalendarEnabled(targetPrefs, sourcePrefs.getBoolean(deviceCalendarEnabledPref, false));
                // Copy the ids of dismissed updates:
                Set<String> dismissed = sourcePrefs.getStringSet(preferencesUserDismissedUpdates, new HashSet<String>());
                // Adds the source's dismissed ids to the local set, and local ids that are missing
                // from the source are kept.
                updateDismissedIds(targetPrefs, true, dismissed.toArray(new String[dismissed.size()]));
                // Replace the local sync ids with the ones from the source prefs.
                clearDeviceCalendarSyncIds(targetPrefs);
                Set<String> syncIds = sourcePrefs.getStringSet(deviceCalendarSyncIdsPref, new LinkedHashSet<String>());
                for (String syncId : syncIds) {
                    // updateDeviceCalendarSyncId adds an id only when isDeviceCalendarEnabled,
                    // which reads the newest package file rather than the local one, returns true.
                    updateDeviceCalendarSyncId(context, syncId, true);
                }
            }
        }
    }

    private static void updateDeviceCalendarSyncId(Context context, String calendarSyncId, boolean enabled) {
        // When the check is false, including when no package is installed, nothing changes, not
        // even the stamp.
        if (isDeviceCalendarEnabled(context)) {
            SharedPreferences prefs = getLocalPreferences(context);
            touchDeviceCalendarUpdated(prefs);
            // Work on a copy; the set returned by SharedPreferences must not be modified
            Set<String> syncIds = new LinkedHashSet<String>(
                    prefs.getStringSet(deviceCalendarSyncIdsPref, new LinkedHashSet<String>()));
            // LinkedHashSet keeps the order in which ids were first added; adding an existing id
            // or removing an absent one leaves the set as it was.
            if (enabled) {
                if (!syncIds.contains(calendarSyncId)) {
                    syncIds.add(calendarSyncId);
                }
            } else if (syncIds.contains(calendarSyncId)) {
                syncIds.remove(calendarSyncId);
            }
            prefs.edit()
                    .putStringSet(deviceCalendarSyncIdsPref, syncIds)
                    .commit();
        }
    }

    /**
     * Called before every write except the mail timestamp, as its own commit, so
     * setDeviceCalendarEnabled(false) commits four times.
     */
    private static void touchDeviceCalendarUpdated(SharedPreferences prefs) {
        // Record when these settings were last changed:
        prefs.edit()
                .putLong(deviceCalendarUpdatedMsPref, System.currentTimeMillis())
                .commit();
    }

    private static void setDeviceCalendarEnabled(SharedPreferences prefs, boolean enabled) {
        touchDeviceCalendarUpdated(prefs);
        // Disabling the device calendar also clears the calendar sync ids:
        if (!enabled) {
            // Clearing runs before the flag write, so the ids are already gone by the time the
            // flag reads false.
            clearDeviceCalendarSyncIds(prefs);
        }
        prefs.edit()
                .putBoolean(deviceCalendarEnabledPref, enabled)
                .commit();
    }

    private static void setVerseCalendarEnabled(SharedPreferences prefs, boolean enabled) {
        touchDeviceCalendarUpdated(prefs);
        prefs.edit()
                .putBoolean(verseCalendarEnabledPref, enabled)
                .commit();
    }

    private static void setSettingsOpened(SharedPreferences prefs, boolean opened) {
        touchDeviceCalendarUpdated(prefs);
        prefs.edit()
                .putBoolean(preferenceOpenedDrawerAtLeastOnce, opened)
                .commit();
    }

    private static void clearDeviceCalendarSyncIds(SharedPreferences prefs) {
        touchDeviceCalendarUpdated(prefs);
        prefs.edit()
                .remove(deviceCalendarSyncIdsPref)
                .commit();
    }

    private static SharedPreferences getActivePreferences(Context context) {
        // The Connections application id depends on the managing provider and names the first of
        // the three packages compared.
        String applicationId = MDM.getConnectionsApplicationIdBasedOnManagingProvider(context);
        AppLogger.logFine("Resolved Connections Application id: " + applicationId);

        // Use the most recently updated settings of the installed apps.
        final SharedPreferences
        inboxPrefs = getPackagePreferences(context, applicationId),
        travelerPrefs = getPackagePreferences(context, "com.pelrara.sync.traveler"),
        watsonWorkPrefs = getPackagePreferences(context, "com.ibm.watson.workspace");
        // Compared pairwise: the newer of the first two files is then compared with the third, so
        // with stamps 5, 9 and 7 the second package wins.
        return newerPreferences(newerPreferences(inboxPrefs, travelerPrefs), watsonWorkPrefs);
    }

    private static SharedPreferences newerPreferences(SharedPreferences leftPrefs, SharedPreferences rightPrefs) {
        // Picks the only non-null side, or null when both sides are null or both exist; only the
        // case where both exist reaches the stamp comparison below.
        SharedPreferences target = leftPrefs == null || rightPrefs != null
                ? rightPrefs != null && leftPrefs == null ? rightPrefs : null
                : leftPrefs;
        if (target == null) {
            if (leftPrefs != null || rightPrefs != null) {
                // Missing stamps count as 0, and a tie keeps the left side.
                if (leftPrefs.getLong(deviceCalendarUpdatedMsPref, 0) < rightPrefs.getLong(deviceCalendarUpdatedMsPref, 0)) {
                    target = rightPrefs;
                } else {
                    target = leftPrefs;
                }
            }
        }
        return target;
    }

    private static SharedPreferences getPackagePreferences(Context context, String packageName) {
        SharedPreferences prefs = null;
        // Returns null when the package is absent or its context cannot be created, and callers
        // treat that as having no settings.
        if (isPackageInstalled(context, packageName)) {
            try {
                Context externalPackage = context.createPackageContext(packageName, 0);
                prefs = externalPackage.getSharedPreferences(deviceCalendarPrefs, Context.MODE_PRIVATE);
            } catch (PackageManager.NameNotFoundException e) {
                AppLogger.logFineThrowable(e);
            }
        }
        return prefs;
    }

    private static SharedPreferences getLocalPreferences(Context context) {
        // This app's own file of the same name, and the one file that every write in this class
        // goes to.
        return context.getSharedPreferences(deviceCalendarPrefs, Context.MODE_PRIVATE);
    }
}
