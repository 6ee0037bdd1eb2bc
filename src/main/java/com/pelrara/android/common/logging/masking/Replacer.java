package com.pelrara.android.common.logging.masking;

import android.support.annotation.NonNull;

/**
 * Used by the rule registries: contains decides whether a rule value applies, and replace does the
 * masking.
 */
public interface Replacer {

    /**
     * replace instance of value in source with masked.
     */
    String replace(@NonNull String source, @NonNull String value, @NonNull Masker masked);

    /**
     * if the source contains the value to be replaced return true
     */
    boolean contains(@NonNull String source, @NonNull String value);

}
