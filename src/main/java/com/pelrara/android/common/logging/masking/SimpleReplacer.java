package com.pelrara.android.common.logging.masking;

import android.support.annotation.NonNull;

public class SimpleReplacer implements Replacer {

    private static SimpleReplacer instance;

    /**
     * replace instance of value in source with masked.
     * Masked value will be replaced everywhere. There is no check
     * if the masked value matches the unmasked value as this will
     * results in an infinite loop.
     *
     * If doing any cross replacing the last element should only replace
     * tokens that are not being used as a replacer value.
     */
    @Override
    public String replace(@NonNull String source, @NonNull String value, @NonNull Masker masked) {
        String replaced = source;

        while (replaced.contains(value)) {
            // The mask is computed from the value alone, so every occurrence gets the same output:
            // "call bob" with value "bob" and asterisks becomes "call ********". The loop also
            // catches occurrences formed where a replacement meets its neighbours.
            replaced = replaced.replace(value, masked.mask(value));
        }

        return replaced;
    }

    @Override
    public boolean contains(@NonNull String source, @NonNull String value) {
        return source.contains(value);
    }

    public static SimpleReplacer getInstance() {
        if (instance == null) {
            instance = new SimpleReplacer();
        }

        return instance;
    }
}
