package com.pelrara.android.common.logging.masking;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RuleRegistry {

    /**
     * Maps each unmasked value to a two-element list holding its masker and replacer, in either
     * order.
     */
    private HashMap<String, List> rules;

    /**
     * register a value to be replaced using the asterisk masker for subsequent matches.
     * There can only be a single value for each replaced key.
     *
     * @return 1 - rule added, 2 - an identical rule already exists
     */
    public synchronized int register(Replacer replacer, String value) {
        return register(replacer, AsteriskMasker.getInstance(), value);
    }

    /**
     * register a value to be replaced using a provided masker for subsequent matches
     * There can only be a single value for each replaced key.
     *
     * @return 1 - rule added, 2 - an identical rule already exists
     */
    public synchronized int register(Replacer replacer, Masker masker, String unmaskedValue) {
        // Works on a shallow copy, so iteration is not disturbed by the put below.
        Map<String, List> currentRules = copyRules();

        // if we have an existing key check that we have the same value.
        for (String key : currentRules.keySet()) {
            if (!key.equals(unmaskedValue)) {
                continue;
            }

            // An object that implements both Replacer and Masker is compared only as a replacer.
            boolean match = true;

            //if this is an existing rule we will have two values in our list
            for (Object o : currentRules.get(key)) {

                //any differing replacer or masker means the rule does not match
                if (o instanceof Replacer && !o.equals(replacer)) {
                    match = false;
                } else if (o instanceof Masker && !o.equals(masker)) {
                    match = false;
                }
            }

            // if we have a match then this is an existing result.
            if (match) {
                // Same value with the same replacer and masker, so nothing changes.
                return 2;
            }
        }

        List pair = new ArrayList();

        pair.add(masker);
        pair.add(replacer);

        // A value already registered with a different replacer or masker is overwritten, which
        // keeps one rule per value.
        rules.put(unmaskedValue, pair);

        return 1;
    }

    protected synchronized Map<String, List> copyRules() {
        return (Map<String, List>) rules.clone();
    }

    public boolean hasRules() {
        return !copyRules().isEmpty();
    }

    protected RuleRegistry() {
        rules = new HashMap<>();
    }

    /**
     * List order does not matter. If two elements share a role the later one wins, and a missing
     * role comes back null.
     */
    protected final Pair<Replacer, Masker> extractPair(List list) {
        Replacer r = null;
        Masker m = null;

        // we only allow a max of two elements in our list
        for (Object o : list) {
            if (o instanceof Replacer) {
                r = (Replacer) o;
            } else if (o instanceof Masker) {
                m = (Masker) o;
            }
        }

        return new Pair<>(r, m);
    }

    public abstract Object filter(Object input);
}
