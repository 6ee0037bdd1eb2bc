package com.pelrara.android.common.logging.masking;

import android.os.Bundle;
import android.util.Pair;

import java.util.List;

public class BundleFilter extends RuleRegistry {

    protected static BundleFilter instance;

    /**
     * Returns a masked copy and leaves the input bundle as it is. Input that is not a Bundle, or
     * any rule missing its replacer or masker, yields null.
     */
    @Override
    public Object filter(Object input) {

        Bundle filtered = null;

        try{
            filtered = new Bundle((Bundle) input);
        } catch (Exception e) {
            return filtered;
        }

        //take each key value pair in the map and replace any instances in the bundle
        for (String key : copyRules().keySet()) {
            //we should be guaranteed that the list of rules has been well formed
            Pair<Replacer, Masker> pair = extractPair(copyRules().get(key));

            Replacer replacer = pair.first;
            Masker masker = pair.second;

            if (replacer == null || masker == null) {
                filtered = null;
                break;
            }

            //iterate through bundle and check the matching key
            for(String bundleKey : filtered.keySet()){
                if(replacer.contains(bundleKey,key)){
                    filtered.putString(bundleKey,masker.mask(filtered.getString(bundleKey)));
                }
            }
        }

        return filtered;
    }


    public static RuleRegistry getInstance() {

        if (instance == null) {
            instance = new BundleFilter();
        }

        return instance;
    }
}
