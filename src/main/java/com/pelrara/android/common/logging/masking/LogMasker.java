package com.pelrara.android.common.logging.masking;

import android.os.Bundle;

import com.pelrara.android.common.BitFlags;

public class LogMasker {

    private static LogMasker instance;

    public static LogMasker getInstance(){
        if (instance == null){
            instance = new LogMasker();
        }
        return instance;
    }

    /**
     * Return a string with any known string or object values which are known to have PII replaced.
     * Should only be called if the string value actually is sent to the log!!
     */
    public String maskString(String source){
        String result = source;

        // Input comes back as it is while masking is off, for null input, or when no rules are
        // registered.
        if(LogMasker.isEnabled() && source != null && StringMasker.getInstance().hasRules()){
            result = (String) StringMasker.getInstance().filter(source);
        }

        return result;
    }

    /**
     * Return a bundle with any PII replaced. Should only be called if the bundle is actually sent
     * to the log!
     */
    public Bundle maskBundle(Bundle source){
        Bundle filteredBundle = source;

        if(LogMasker.isEnabled() && source != null && BundleFilter.getInstance().hasRules()){
            // The filter can return null, so a non-null bundle may come back as null.
            filteredBundle = (Bundle) BundleFilter.getInstance().filter(source);
        }

        return filteredBundle;
    }

    public static boolean isEnabled() {
        // Masking is on only while BitFlags flag 8 is set. enable() sets it, and nothing here
        // clears it.
        return BitFlags.isFlagSet(8);
    }

    public static void enable() {
        BitFlags.setFlag(8);
    }


}
