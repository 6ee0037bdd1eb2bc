/*
 * Defines a Condition that holds exactly when AccountManager2 reports an active account. The
 * condition carries no state, so writeToParcel writes nothing and the CREATOR returns the shared
 * INSTANCE when unparcelling. Every parcelled copy therefore comes back as that one object.
 * describe returns null, so this condition supplies no description text.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.Condition;

/*
 * A condition that requires an active Account exists.
 */
public class ActiveAccountCheck implements Condition {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * The shared instance that callers use and that the CREATOR returns.
     */
    public static final ActiveAccountCheck INSTANCE = new ActiveAccountCheck();
    public static final Parcelable.Creator<ActiveAccountCheck> CREATOR = new Parcelable.Creator<ActiveAccountCheck>() {
        public ActiveAccountCheck createFromParcel(Parcel in) {
            // Nothing was written to the parcel, so nothing is read back and the singleton is
            // returned.
            return INSTANCE;
        }

        public ActiveAccountCheck[] newArray(int size) {
            return new ActiveAccountCheck[size];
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
        // Checked fresh on each call, so the result follows account changes.
        return AccountManager2.getActiveAccount() != null;
    }

    @Override
    public String describe(Context context) {
        return null;
    }
}
