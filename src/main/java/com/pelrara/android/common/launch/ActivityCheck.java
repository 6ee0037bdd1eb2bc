/*
 * A condition paired with the error screen shown when it fails.
 */
package com.pelrara.android.common.launch;

import com.pelrara.android.common.Condition;

public interface ActivityCheck extends Condition {
    public Class<? extends ErrorActivity> getErrorActivityClass();
}
