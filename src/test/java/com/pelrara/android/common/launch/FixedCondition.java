/*
 * Implements Condition with a constant answer and description, and makes it Parcelable so it can
 * travel inside a LaunchSequenceItem carried in an Intent extra.
 */
package com.pelrara.android.common.launch;

import android.content.Context;
import android.os.Parcel;

import com.pelrara.android.common.Condition;

/** A condition with a fixed answer, like the app's account and MDM checks but without their state. */
public class FixedCondition implements Condition {
    private final boolean satisfied;
    private final String description;

    public FixedCondition(boolean satisfied, String description) {
        this.satisfied = satisfied;
        this.description = description;
    }

    @Override
    public boolean isSatisfied(Context context) {
        return satisfied;
    }

    @Override
    public String describe(Context context) {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes as one byte, 1 for true and 0 for false, before the description;
        // createFromParcel must read them in this same order.
        dest.writeByte((byte) (satisfied ? 1 : 0));
        dest.writeString(description);
    }

    public static final Creator<FixedCondition> CREATOR = new Creator<FixedCondition>() {
        @Override
        public FixedCondition createFromParcel(Parcel source) {
            // Any byte other than 1 reads back as false; a null description survives because
            // writeString and readString carry null.
            return new FixedCondition(source.readByte() == 1, source.readString());
        }

        @Override
        public FixedCondition[] newArray(int size) {
            return new FixedCondition[size];
        }
    };
}
