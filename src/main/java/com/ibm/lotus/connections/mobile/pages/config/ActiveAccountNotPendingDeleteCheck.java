/*
 * Defines a Condition that holds unless the active account is queued for deletion, so it also
 * holds when no account is active. Like the other account check, it has no state. writeToParcel
 * writes nothing and the CREATOR returns the shared INSTANCE, so a parcelled copy comes back as
 * that one object. describe returns null.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.Condition;

/*
 * A condition that is met unless the active Account is queued for deletion.
 */
public class ActiveAccountNotPendingDeleteCheck implements Condition {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public static final ActiveAccountNotPendingDeleteCheck INSTANCE = new ActiveAccountNotPendingDeleteCheck();
    public static final Parcelable.Creator<ActiveAccountNotPendingDeleteCheck> CREATOR =
            new Parcelable.Creator<ActiveAccountNotPendingDeleteCheck>() {
                // Nothing was written to the parcel, so the singleton is returned without reading.
                public ActiveAccountNotPendingDeleteCheck createFromParcel(Parcel in) {
                    return INSTANCE;
                }

                public ActiveAccountNotPendingDeleteCheck[] newArray(int size) {
                    return new ActiveAccountNotPendingDeleteCheck[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {}

    @Override
    public boolean isSatisfied(Context context) {
        // With no active account the result is true. With one, it is the inverse of its
        // queue-for-delete flag: a flagged account gives false and an unflagged one gives true.
        // The active account is looked up twice, once for the null check and again to read the
        // flag.
        return AccountManager2.getActiveAccount() == null
                || !AccountManager2.getActiveAccount().getQueueForDeleteAsBoolean();
    }

    @Override
    public String describe(Context context) {
        return null;
    }
}
