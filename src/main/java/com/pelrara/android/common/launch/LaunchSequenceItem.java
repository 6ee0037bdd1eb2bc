/*
 * Holds one step of a launch sequence: the conditions that must hold, the intent to start, and the
 * handler that rules on blocking and finishing. It can be written to and read from a Parcel, so a
 * list of items can travel in an intent extra and in saved state.
 */
package com.pelrara.android.common.launch;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.pelrara.android.common.Condition;
import com.pelrara.android.common.LotusUtils;

import java.util.ArrayList;
import java.util.List;

public class LaunchSequenceItem implements Parcelable {

    public static final Creator<LaunchSequenceItem> CREATOR = new Parcelable.Creator<LaunchSequenceItem>() {
        @Override
        public LaunchSequenceItem createFromParcel(Parcel source) {
            // The parts are read in the order writeToParcel writes them: conditions, intent,
            // handler.
            List<Condition> conditions = new ArrayList<Condition>();
            Intent intent = null;
            LaunchActivityHandler handler = null;

            try {
                LotusUtils.readParcelableList(conditions, source);
                intent = source.readParcelable(null);
                handler = (LaunchActivityHandler) LotusUtils.readParcelable(source);
            } catch (Exception e) {
                Log.e(TAG, "Exception reading generic collection from parcel", e);
                // A failed read yields a null item instead of throwing, so a list read back can
                // contain nulls.
                conditions = null;
            }
            return (null == conditions) ? null : new LaunchSequenceItem(conditions, intent, handler);
        }

        @Override
        public LaunchSequenceItem[] newArray(int size) {
            return new LaunchSequenceItem[size];
        }
    };

    protected static final String TAG = LaunchSequenceItem.class.getSimpleName();

    public final List<Condition> conditions;

    public final Intent intent;

    public final LaunchActivityHandler handler;

    /**
     * No conditions here, so the item always starts.
     */
    public LaunchSequenceItem(Intent intent, boolean finishOnOk, boolean finishOnOther, boolean blockOnFailure) {
        this(null, intent, finishOnOk, finishOnOther, blockOnFailure);
    }

    public LaunchSequenceItem(List<Condition> conditions, Intent intent, boolean finishOnOk, boolean finishOnOther,
                              boolean blockOnFailure) {
        // Wraps the three flags in a DefaultLaunchActivityHandler.
        this(conditions, intent, new DefaultLaunchActivityHandler(finishOnOk, finishOnOther, blockOnFailure));
    }

    public LaunchSequenceItem(List<Condition> conditions, Intent intent, LaunchActivityHandler handler) {
        super();
        // Copies the list, and turns null into an empty list, so conditions is never null after
        // construction.
        this.conditions = (null == conditions) ? new ArrayList<Condition>() : new ArrayList<Condition>(conditions);
        this.intent = intent;
        this.handler = handler;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match createFromParcel.
        LotusUtils.writeParcelableList(conditions, dest, flags);
        dest.writeParcelable(intent, flags);
        LotusUtils.writeParcelable(handler, dest, flags);
    }

}
