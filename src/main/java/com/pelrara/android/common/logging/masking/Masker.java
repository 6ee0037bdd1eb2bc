package com.pelrara.android.common.logging.masking;

/**
 * Produces the masked form of a matched value or, under RecursiveReplacer, of the whole string.
 */
public interface Masker {

    /**
     * masks the source string
     */
    String mask(String source);

}
