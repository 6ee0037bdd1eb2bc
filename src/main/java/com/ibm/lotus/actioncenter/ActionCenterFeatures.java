package com.ibm.lotus.actioncenter;

import android.content.Context;

import com.ibm.lotus.actioncenter.utilities.CommonUtilities;

import permission.support.util.PermissionUtilities;

/**
 * Which sections of the action center are shown and which integrations are available.
 */
public final class ActionCenterFeatures {

    /**
     * The needs-action and waiting-for counts, kept by the mail app.
     */
    public static final int SECTION_ACTIONS = 2;
    /**
     * Meetings from the mail app's calendar, when the mail app is installed.
     */
    public static final int SECTION_VERSE_CALENDAR = 8;
    /**
     * Meetings from the device's calendars, when the app may read them.
     */
    public static final int SECTION_DEVICE_CALENDAR = 22;

    /**
     * The mail app's actions provider.
     */
    public static final int FEATURE_ACTIONS_PROVIDER = 2;

    private static final String TRAVELER_PACKAGE = "com.pelrara.sync.traveler";

    private ActionCenterFeatures() {
    }

    /**
     * @param context a context
     * @param section one of the SECTION_ ids
     * @return whether the section is shown
     */
    public static boolean isSectionEnabled(Context context, int section) {
        switch (section) {
            case SECTION_ACTIONS:
                return CommonUtilities.isPackageInstalled(context, TRAVELER_PACKAGE);
            case SECTION_VERSE_CALENDAR:
                return CommonUtilities.isPackageInstalled(context, TRAVELER_PACKAGE);
            case SECTION_DEVICE_CALENDAR:
                return PermissionUtilities.hasPermission(context, "android.permission.READ_CALENDAR");
            default:
                return false;
        }
    }

    /**
     * @param context a context
     * @param feature one of the FEATURE_ ids
     * @return whether the integration can be used
     */
    public static boolean isFeatureEnabled(Context context, int feature) {
        switch (feature) {
            case FEATURE_ACTIONS_PROVIDER:
                return CommonUtilities.isPackageInstalled(context, TRAVELER_PACKAGE);
            default:
                return false;
        }
    }
}
