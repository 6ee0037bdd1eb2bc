package com.ibm.lotus.connections.mobile.pages.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.Condition;

/**
 * Login condition that stays unsatisfied while MDM has blocked the app.
 */
public class MDMBlockCheck implements Condition {
    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Holdings, 5724-S68, Copyright Sample Holdings 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Holdings.";
    public static final MDMBlockCheck INSTANCE  = new MDMBlockCheck();

    /**
     * Nothing is written to the parcel, so unparcelling returns the shared INSTANCE rather than a
     * new object.
     */
    public static final Parcelable.Creator<MDMBlockCheck> CREATOR = new Parcelable.Creator<MDMBlockCheck>() {
        @Override
        public MDMBlockCheck createFromParcel(Parcel source) {
            return INSTANCE;
        }

        @Override
        public MDMBlockCheck[] newArray(int size) {
            return new MDMBlockCheck[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * There is no state to write. isSatisfied reads the block flag live from AppSettings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Returning null means there is no text to describe this condition.
     */
    @Override
    public String describe(Context context) {
        // No mandatory UI to describe this pending condition
        return null;
    }

    /**
     * The result is true only while MDM has not blocked the app.
     */
    @Override
    public boolean isSatisfied(Context context) {
        // Return the negative, so if this is false, we should block
        return !AppSettings.getInstance().isMdmBlocked();
    }
}
