package com.ibm.lotus.connections.mobile.support;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses a Bundle using a set of keys that optionally contain a "dot"-separated list of layers for the policy
 * information.
 * <p>
 * For example a key might be prefixXYZ, or prefix.Layer1.Layer2 etc. "Lower" layers take precedence over higher levels,
 * so Layer1 overrides prefix for the base part of the key.
 * <p>
 * The layers can be absolute, one of the base keys or empty, in which case it applies to *all* sections.
 * <p>
 * Values can be strings or arrays of strings.
 */
public class PolicyTreeParser
{

    /**
     * Section names are exposed read-only. Each getSection call wraps the live map, so later
     * writes to sections show through.
     */
    static class PolicyTreeImpl implements PolicyTree
    {
        private List<String> keys;
        private Map<String, Map<String, Object>> sections;

        PolicyTreeImpl(List<String> keys, Map<String, Map<String, Object>> sections)
        {
            this.keys = Collections.unmodifiableList(keys);
            this.sections = sections;
        }

        @Override
        public List<String> getKeys()
        {
            return keys;
        }

        @Override
        public Map<String, Object> getSection(String key)
        {
            // An unknown section name gives a null map, which unmodifiableMap rejects with
            // NullPointerException.
            return Collections.unmodifiableMap(sections.get(key));
        }
    }

    /**
     *
     * @param bundle
     *            input configuration bundle
     * @param baseKey
     *            if the full hierarchy is enabled, this is the search path.
     * @param additionalKey
     *            sub-section to be added into baseKey, may be null.
     * @param keyDivider
     *            string used to analyse hierarchy, eg. ".".
     * @param useFullHierarchy
     *            flag to also search every dot-separated prefix of baseKey.
     * @param renameKeyMap
     *            map of old key to new key names. Where a section sets only the new key, its value is copied under
     *            the old key.
     * @return the parsed tree, or null if no key matched
     */
    public static PolicyTree parseBundleTree(Bundle bundle, String baseKey, String additionalKey,
            String keyDivider, boolean useFullHierarchy, Map<String, String> renameKeyMap)
    {
        Map<String, Map<String, Object>> sections = new HashMap<String, Map<String, Object>>();
        List<String> keys = new ArrayList<String>();

        // Matched keys are removed as they are used. Working on a clone leaves the caller's bundle
        // untouched.
        Bundle localCopy = (Bundle) bundle.clone();

        String[] subKeys = null;

        if (useFullHierarchy)
        {
            subKeys = dottedPrefixes(baseKey);
        }
        else
        {
            subKeys = new String[] {baseKey};
        }

        // Prefixes go from most to least specific. A key consumed at an earlier level is removed
        // before shorter prefixes are tried, so it is never counted twice.
        for (int keyIndex = 0; keyIndex < subKeys.length; keyIndex++)
        {
            List<String> removeKeys = new ArrayList<String>();
            // Values this level spread to every section; a sectioned key of the same level still
            // replaces them.
            Set<String> spread = new HashSet<String>();
            String subKey = subKeys[keyIndex];
            if (additionalKey != null)
            {
                subKey += (keyDivider + additionalKey);
            }
            for (String key : localCopy.keySet())
            {
                // The key must have at least one character after prefix and divider.
                if (key.startsWith(subKey + keyDivider)
                        && (key.length() > (subKey.length() + keyDivider.length())))
                {
                    // For example, with subKey "com.ibm.mobile" and ".",
                    // "com.ibm.mobile.serverURL.acct1" gives lookupKey "serverURL" and section
                    // "acct1". The split is at the first divider, so a section name may itself
                    // contain dividers.
                    String keyEnd = key.substring(subKey.length() + keyDivider.length());

                    // assume each key is of the form: subKey.XYZ.section (or just subKey.XYZ if no nested policy sets)
                    String section = null;
                    String lookupKey = keyEnd;

                    int keySplit = keyEnd.indexOf(keyDivider);
                    if (keySplit != -1)
                    {
                        section = keyEnd.substring(keySplit + keyDivider.length());
                        lookupKey = keyEnd.substring(0, keySplit);
                    }

                    Object nStr = localCopy.get(key);
                    Object valStr = null;
                    if (nStr != null)
                    {
                        // Arrays become sets, which drops duplicates and order. Other non-String
                        // values are stored as their toString().
                        if (nStr instanceof String[])
                        {
                            Set<String> stringSet = new HashSet<String>();
                            for (String s : (String[]) nStr)
                            {
                                stringSet.add(s.toString());
                            }
                            valStr = stringSet;
                        }
                        else
                        {
                            try
                            {
                                valStr = (String) nStr;
                            }
                            catch (ClassCastException e)
                            {
                                valStr = nStr.toString();
                            }
                        }
                    }
                    // At a less specific level, a key with no section fills only the sections that
                    // lack it, so more specific values win.
                    if (keyIndex != 0 && section == null) // go level upwards and distribute policies to all keys.
                    {
                        for (String tree : sections.keySet())
                        {
                            if (!sections.get(tree).containsKey(lookupKey))
                            {
                                sections.get(tree).put(lookupKey, valStr);
                                spread.add(tree + keyDivider + lookupKey);
                            }
                        }
                    }
                    else
                    {
                        // Unsectioned keys at the top level go to the base section "0".
                        if (section == null)
                        {
                            section = "0";
                        }

                        Map<String, Object> section_map = sections.get(section);
                        if (section_map == null)
                        {
                            section_map = new HashMap<String, Object>();
                            sections.put(section, section_map);
                            keys.add(section);
                        }

                        // A value from a more specific level is kept, so it is not overwritten by a
                        // less specific one.
                        if (!section_map.containsKey(lookupKey) || spread.contains(section + keyDivider + lookupKey))
                        {
                            section_map.put(lookupKey, valStr);
                        }
                    }

                    removeKeys.add(key);
                }
            }

            for (String rKey : removeKeys)
            {
                localCopy.remove(rKey);
            }
        }

        if (keys.isEmpty())
        {
            return null;
        }
        else
        {
            // Section names are returned sorted, independent of bundle order.
            Collections.sort(keys);

            if (renameKeyMap != null)
            {
                // copy the new key's value under the old key when only the new one is set.
                for (Map<String, Object> section : sections.values())
                {
                    for (Map.Entry<String, String> property : renameKeyMap.entrySet())
                    {
                        String oldKey = property.getKey();
                        String newKey = property.getValue();
                        if (!section.containsKey(oldKey) && section.containsKey(newKey))
                        {
                            section.put(oldKey, section.get(newKey));
                        }
                    }
                }
            }

            return new PolicyTreeImpl(keys, sections);
        }
    }

    /**
     * Splits only on ".", whatever keyDivider is. For example, "a.b.c" gives ["a.b.c", "a.b",
     * "a"].
     */
    private static String[] dottedPrefixes(String multiPrefix)
    {
        List<String> keys = new ArrayList<String>();
        int i = 0;
        String baseKey = multiPrefix;
        do
        {
            keys.add(baseKey);
            i = baseKey.lastIndexOf(".");
            if (i != -1)
            {
                baseKey = baseKey.substring(0, i);
            }
        } while (i != -1);
        return keys.toArray(new String[keys.size()]);
    }
}
