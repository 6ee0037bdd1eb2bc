/*
 * Supplies a launch-sequence handler driven by three fixed flags, and it can be written to and
 * read from a Parcel. shouldBlock stops the sequence on a failed condition only when
 * blockOnFailure is set. shouldFinish picks finishOnOk or finishOnOther by whether a result counts
 * as OK. The launch callbacks do nothing.
 */
package com.pelrara.android.common.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.Condition;

public class DefaultLaunchActivityHandler implements LaunchActivityHandler {

    public static final Parcelable.Creator<DefaultLaunchActivityHandler> CREATOR = new Parcelable.Creator
            <DefaultLaunchActivityHandler>() {
        @Override
        public DefaultLaunchActivityHandler createFromParcel(final Parcel source) {
            // Reads the three bytes in the order writeToParcel writes them: finishOnOk,
            // finishOnOther, blockOnFailure. Any byte other than 1 reads as false.
            return new DefaultLaunchActivityHandler(1 == source.readByte(), 1 == source.readByte(),
                                                    1 == source.readByte());
        }

        @Override
        public DefaultLaunchActivityHandler[] newArray(final int size) {
            return new DefaultLaunchActivityHandler[size];
        }
    };

    public final boolean finishOnOk;

    public final boolean finishOnOther;

    public final boolean blockOnFailure;

    public DefaultLaunchActivityHandler(final boolean finishOnOk, final boolean finishOnOther,
                                        final boolean blockOnFailure) {
        super();
        this.finishOnOk = finishOnOk;
        this.finishOnOther = finishOnOther;
        this.blockOnFailure = blockOnFailure;
    }

    @Override
    public boolean shouldBlock(Condition condition, boolean accepted) {
        // A met condition never blocks. An unmet one blocks only if blockOnFailure is set.
        return accepted ? false : blockOnFailure;
    }

    @Override
    public void onRapidLaunch(Intent rapidLaunchedIntent) {}

    @Override
    public void onLaunched(Intent launchedIntent, int launchedIndex) {}

    @Override
    public boolean shouldFinish(final int requestCode, final int resultCode, final Intent data) {
        // The skip-next result also counts as OK. For example, with finishOnOk false and
        // finishOnOther true, RESULT_CANCELED finishes the sequence while OK moves on.
        return (Activity.RESULT_OK == resultCode || LaunchSequenceActivity.RESULT_OK_AND_SKIP_NEXT_ACTIVITY == resultCode) ?
                finishOnOk : finishOnOther;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Byte order here must match createFromParcel.
        dest.writeByte((byte)(finishOnOk ? 1 : 0));
        dest.writeByte((byte)(finishOnOther ? 1 : 0));
        dest.writeByte((byte)(blockOnFailure ? 1 : 0));
    }

}
