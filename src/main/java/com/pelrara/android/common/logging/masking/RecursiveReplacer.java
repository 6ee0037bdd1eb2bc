/*
 * Hands the whole source string to the masker, not just the matched value, and repeats while the
 * value still appears.
 */
package com.pelrara.android.common.logging.masking;

import android.support.annotation.NonNull;

public class RecursiveReplacer implements Replacer {

    private static RecursiveReplacer instance;

    @Override
    public String replace(@NonNull String source, @NonNull String value, @NonNull Masker mask){
        String replaced = source;

        while(contains(replaced,value)){

            replaced = mask.mask(replaced);

            // Compared against the original source, so a masker that returns it unchanged cannot
            // keep the loop going.
            if(replaced.equals(source)){
                break;
            }
        }

        return replaced;
    }

    @Override
    public boolean contains(@NonNull String source, @NonNull String value) {
        return source.contains(value);
    }

    public static RecursiveReplacer getInstance(){
        if (instance == null) {
            instance = new RecursiveReplacer();
        }
        return instance;
    }
}
