package com.pelrara.android.common.logging.masking;

import android.util.Pair;

import java.util.List;

public class StringMasker extends RuleRegistry {

    protected static StringMasker instance;

    @Override
    public Object filter(Object input) {
        // Non-String input yields null, as does any rule missing its replacer or masker. Null
        // input must be screened out by the caller.
        String filtered = null;

        try {
            filtered = (String) input;
        } catch (Exception e) {
            return filtered;
        }

        //take each key value pair in the map and replace any instances in the input string
        for (String key : copyRules().keySet()) {
            //we should be guaranteed that the list of rules has been well formed
            Pair<Replacer, Masker> pair = extractPair(copyRules().get(key));

            Replacer replacer = pair.first;
            Masker masker = pair.second;

            if (replacer == null || masker == null) {
                filtered = null;
                break;
            }

            // Rules run in HashMap order, which is unspecified, so overlapping values may mask
            // differently.
            filtered = replacer.replace(filtered, key, masker);

        }

        return filtered;
    }

    public static RuleRegistry getInstance() {
        if (instance == null) {
            instance = new StringMasker();
        }

        return instance;
    }
}
