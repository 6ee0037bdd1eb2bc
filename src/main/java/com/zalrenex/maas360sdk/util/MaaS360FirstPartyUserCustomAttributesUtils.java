package com.zalrenex.maas360sdk.util;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserCustomAttribute;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.ipc.types.PlaceholderUtils;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;

import java.util.Map;

/**
 * Provides access to first party functionality for MaaS360's custom user attributes.
 *
 * NOTE - All methods may throw
 * {@link com.zalrenex.maas360sdk.exception.SdkNotActivatedException} if called before the SDK activation process completes.
 */
public class MaaS360FirstPartyUserCustomAttributesUtils {

    /**
     * Replaces custom attribute placeholders in the given string with the corresponding values.
     *
     * @param sourceString
     *            String in which placeholders are to be replaced with the corresponding values
     * @return A string with the custom attribute placeholders replaced.
     */
    public static String replaceCustomAttributes(final String sourceString) throws SdkNotActivatedException {
        // The map comes from current user info and is null when none is available.
        return PlaceholderUtils.replacePlaceholders(sourceString, getCustomAttributeMap());
    }

    /**
     * Returns whether a string contains a place holder string or not.
     *
     * @param valueString
     *            Sring in which placeholders are to be searched
     * @return is true is placeholder string present false otherwise.
     */
    public static boolean doesStringContainCustomAttributes(final String valueString) throws SdkNotActivatedException {
        // Checks against the current attribute map, which is null when no user info is available.
        return PlaceholderUtils.containsPlaceholder(valueString, getCustomAttributeMap());
    }

    /**
     * Get a MaaS360UserCustomAttribute for the given key. This returns null if key is absent in the map.
     *
     * @param key
     *            key for which MaaS360UserCustomAttribute is to be provided.
     * @return MaaS360UserCustomAttribute shell based on the key.
     */
    public static MaaS360UserCustomAttribute getCustomAttributeForKey(final String key) throws SdkNotActivatedException {
        // User info is read fresh from SdkManager on each call, not cached here.
        SdkManager sdkManager = SdkManager.getInstance(false);
        MaaS360UserInfo maaS360UserInfo = sdkManager.getUserInfo();
        if (maaS360UserInfo != null) {
            Map<String, MaaS360UserCustomAttribute> userCustomAttributesMap = maaS360UserInfo.getUserCustomAttributeMap();
            // A key mapped to null also yields null, the same as an absent key.
            if (userCustomAttributesMap != null && userCustomAttributesMap.containsKey(key)) {
                return userCustomAttributesMap.get(key);
            }
        }
        return null;
    }

    /**
     * Get the map of all user custom attributes.
     *
     * @return Map of custom attribute keys to attributes, or null if no user info is available.
     */
    public static Map<String, MaaS360UserCustomAttribute> getCustomAttributeMap() throws SdkNotActivatedException {
        // Returns the live map from user info; null when there is no user info.
        SdkManager sdkManager = SdkManager.getInstance(false);
        MaaS360UserInfo maaS360UserInfo = sdkManager.getUserInfo();
        if (maaS360UserInfo != null) {
            return maaS360UserInfo.getUserCustomAttributeMap();
        }
        return null;
    }

}
