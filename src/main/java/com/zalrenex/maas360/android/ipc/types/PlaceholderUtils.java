package com.zalrenex.maas360.android.ipc.types;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserCustomAttribute;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to replace a placeholder string by the value from
 * user custom attributes.
 * 
 * 
 */
public class PlaceholderUtils {

    private static final String PLACE_HOLDER_PATTERN_IN_POLICY = "(%.*?%)";
    private static final String CUSTOM_ATTRIBUTE_PATTERN = "(?=" + PLACE_HOLDER_PATTERN_IN_POLICY + ")";

    /**
     * Finds out all the placeholder strings in a text
     * 
     * @param text
     *            The given string to be parsed
     * 
     * @return set of strings containing all the placeholder texts found (example: %givenname%)
     */
    public static Set<String> findPlaceholders(String text) {
        Set<String> placeholders = null;
        if (text != null && !text.isEmpty()) {
            placeholders = new HashSet<String>();
            Pattern pattern = Pattern.compile(CUSTOM_ATTRIBUTE_PATTERN, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);
            // check all occurrences
            while (matcher.find()) {
                placeholders.add(matcher.group(1));
            }
        }
        return placeholders;
    }

    /**
     * Replaces a placeholder string in a text. If the key corresponding to the placeholder string is not present in the
     * "customAttributes", then the placeholder is not replaced by any value
     * 
     * @param text
     *            : The given string with the placeholder
     * @param customAttributes
     *            : The user's custom attributes. The key is the name of attribute. The value is
     *            MaaS360UserCustomAttribute that contains the value of attribute
     * @return: The replaced string
     */
    public static String replacePlaceholders(String text, Map<String, MaaS360UserCustomAttribute> customAttributes) {
        if (customAttributes != null && !customAttributes.isEmpty()) {
            Set<String> placeHolders = findPlaceholders(text);
            if (placeHolders != null && !placeHolders.isEmpty()) {
                for (String placeHolder : placeHolders) {
                    // get key without "%"
                    String key = placeHolder.toLowerCase().substring(1, placeHolder.length() - 1);
                    if (customAttributes.containsKey(key)) {
                        // replace the placeholder in text
                        text = text.replace(placeHolder, customAttributes.get(key).getValue());
                    }
                }
            }
        }
        return text;
    }

    /**
     * Checks a string to find out if it contains a placeholder. If text has a placeholder, then whether the placeholder
     * is present as a key in the customAttribute map or not, is checked
     * 
     * @param text
     *            : The given string to be checked
     * @param customAttributes
     *            : The user's custom attributes
     * @return true if the text contain any of the placeholder names listed as key in "customAttributes" otherwise
     *         false;
     */
    public static boolean containsPlaceholder(String text, Map<String, MaaS360UserCustomAttribute> customAttributes) {
        Set<String> placeHolders = findPlaceholders(text);
        boolean isAttrPresentInUEM = false;
        if (placeHolders == null || placeHolders.isEmpty()) {
            // text is null or has no placeholder
            isAttrPresentInUEM = false;
        } else if (customAttributes == null || customAttributes.isEmpty()) {
            isAttrPresentInUEM = false;
        } else {
            for (String placeHolder : placeHolders) {
                // get key without "%"
                String key = placeHolder.toLowerCase().substring(1, placeHolder.length() - 1);
                if (customAttributes.containsKey(key)) {
                    isAttrPresentInUEM = true;
                    break;
                }
            }
        }
        return isAttrPresentInUEM;
    }
}
