package com.pelrara.android.common.launch;

import android.content.Intent;
import android.os.Parcelable;

import com.pelrara.android.common.Condition;

/**
 * Decides, for one launch sequence item, whether a failed condition blocks the sequence and
 * whether the sequence finishes after the item's activity returns. It travels with the item
 * inside the sequence's intent, so it is Parcelable.
 */
public interface LaunchActivityHandler extends Parcelable {
    boolean shouldBlock(Condition condition, boolean accepted);

    void onRapidLaunch(Intent rapidLaunchedIntent);

    void onLaunched(Intent launchedIntent, int launchedIndex);

    boolean shouldFinish(int requestCode, int resultCode, Intent data);
}
