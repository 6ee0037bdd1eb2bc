package com.ibm.lotus.connections.mobile.pages.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.Condition;

/**
 * Satisfied unless the app is restricted and its time bomb has also expired.
 */
public class TimeBombCheck implements Condition {
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

	public static final TimeBombCheck INSTANCE = new TimeBombCheck();
	
	    /** Parcelable creator singleton */
	    
	public static final Parcelable.Creator<TimeBombCheck> CREATOR = new Parcelable.Creator<TimeBombCheck>() {
		        // Every unparceled copy resolves to INSTANCE, so identity is preserved across
		        // parcels. This is also why writeToParcel writes nothing.
		        public TimeBombCheck createFromParcel(Parcel in) {
		            // Ignore the parcel argument
		            return INSTANCE;
		        }
		
		        public TimeBombCheck[] newArray(int size) {
		            return new TimeBombCheck[size];
		        }
		    };

	@Override
	public int describeContents() {
		// We have to keep sending back the same instance, so our describeContents technically
		// doesn't come into play
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// We are really a singleton, so we don't have any state to write out.  The parcel mechanism
		// will turn around and give us back the same instance on the other side.
	}

	@Override
	public boolean isSatisfied(Context context) {
		// Fails only when both flags hold. An unrestricted app passes even after expiry.
		return !AppSettings.getInstance().isRestricted() || !AppSettings.getInstance().isTimeBombExpired();
	}

	@Override
	public String describe(Context context) {
		// No description is provided.
		return null;
	}
}
