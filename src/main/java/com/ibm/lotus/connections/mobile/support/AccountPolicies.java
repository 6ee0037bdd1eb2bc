/*
 * Applies managed app configuration from a Bundle to the app's settings stores. PolicyTreeParser
 * splits the Bundle into policy sections: section "0" holds unkeyed policies and other sections
 * are named. applyPolicyBundle runs the global pass (applyAccountPolicies) before the MDM pass
 * (applyMdmPolicy), then compares service-related settings to decide whether to refresh services.
 * Each section map is copied and normalised by applyAccountConfig before being written into a
 * PreferenceNode. When the unkeyed section carries IBMServerSpecific, one MDM server entry is
 * configured instead of the default store. Named sections fill the MDM account store.
 */
package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Pair;

import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.MdmAccountPreferences;
import com.ibm.lotus.connections.mobile.support.settings.MdmServerPreferences;
import com.ibm.lotus.connections.mobile.support.settings.PreferenceGroup;
import com.ibm.lotus.connections.mobile.support.settings.PreferenceNode;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Applies the mobile app policies from a configuration bundle to the settings stores.
 */
public class AccountPolicies
{
    /**
     * The keys copied into the app store in the server-specific branch of applyMdmPolicy, in this
     * order.
     */
    public static final String[] accountPolicyKeys = new String[] {"serverURL", "user", "SingleAccountOnly"};

    /**
     * Maps each old policy name to its new name; mirrorRenamedKeys copies the old key's value onto
     * the new key.
     */
    public static Map<String, String> renamedPolicyKeys = new HashMap<String, String>();

    static
    {
        renamedPolicyKeys.put("PublicCommunities", "OrganizationCommunities");
        renamedPolicyKeys.put("PublicActivities", "OrganizationActivities");
        renamedPolicyKeys.put("PublicFiles", "OrganizationFiles");
        renamedPolicyKeys.put("ShareWithPublic", "ShareWithOrganization");
    }

    public static Pair<Boolean, String> applyPolicyBundle(Context context, Bundle bundle)
    {
        // These three settings are snapshotted before any policy is applied, so that a change made
        // by either pass can be detected afterwards.
        Set<String> oldDisabledServices = AppSettings.getSettingsStore().readStringSetOr("DisabledServices", null);
        Set<String> oldExcludedServices = AppSettings.getSettingsStore().readStringSetOr("LauncherExcludedServices", null);
        String oldDefaultNavigationOrder = AppSettings.getSettingsStore().readStringOr("DefaultNavigationOrder", "");
        // Global and account policies are applied first; the MDM pass then reads the
        // SingleAccountOnly value they may have written.
        applyAccountPolicies(context, bundle);
        applyMdmPolicy(context, bundle);
        Set<String> newDisabledServices = AppSettings.getSettingsStore().readStringSetOr("DisabledServices", null);
        Set<String> newExcludedServices = AppSettings.getSettingsStore().readStringSetOr("LauncherExcludedServices", null);
        String newDefaultNavigationOrder = AppSettings.getSettingsStore().readStringOr("DefaultNavigationOrder", "");
        // A refresh is started only when an account is active and at least one snapshot changed.
        // For example, DisabledServices going from {a} to {a,b} triggers a refresh, but reordering
        // a set's members does not.
        if (AccountManager2.getActiveAccount() != null
                && (!setsEqual(oldDisabledServices, newDisabledServices) || !setsEqual(oldExcludedServices, newExcludedServices)
                        || !oldDefaultNavigationOrder.equals(newDefaultNavigationOrder)))
        {
            refreshServices(context);
        }
        // Success is reported unconditionally; no step here produces an error string.
        return new Pair<Boolean, String>(true, null);
    }

    /**
     * Start an Intent to refresh the Connections services.
     *
     */
    static void refreshServices(Context context)
    {
        IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);

        // Asks IntentBuilder for an intent on the services content URI with mode 3 and flag true,
        // and starts it at once.
        intentBuilder.startIntent(context, intentBuilder.createIntent(
                context, ConnectionsServicesProvider.connectionsServicesUri, 3, true));
    }

    @VisibleForTesting
    static boolean setsEqual(Set<String> s1, Set<String> s2)
    {
        // Two nulls count as equal, and null versus an empty set counts as different.
        if (s1 == null)
        {
            return s2 == null;
        }
        else if (s2 == null)
        {
            return s1 == null;
        }
        else
        {
            // For sets, equal size plus containsAll means equal content. For example, {a,b} versus
            // {b,a} is true, while {a} versus {a,b} fails on size.
            return s1.size() == s2.size() && s1.containsAll(s2);
        }
    }

    private static void applyAccountConfig(PreferenceNode node, Map<String, Object> config_policy)
    {
        if (config_policy != null)
        {
            // The map is copied because sections from PolicyTree.getSection are unmodifiable, and
            // the edits below would otherwise throw.
            Map<String, Object> map = new HashMap<String, Object>();
            map.putAll(config_policy);

            // The colors are taken out of the map so that replaceAll does not store them raw; the
            // dedicated setters below apply them afterwards.
            String foregroundColor = (String) map.get("ForegroundColor");
            if (!TextUtils.isEmpty(foregroundColor))
            {
                map.remove("ForegroundColor");
            }

            String themeColor = (String) map.get("ThemeColor");
            if (!TextUtils.isEmpty(themeColor))
            {
                map.remove("ThemeColor");
            }

            String urlParam = (String) map.get("serverURL");
            // A serverURL that names the cloud is replaced with the fixed cloud server URL before
            // it is stored.
            if (!TextUtils.isEmpty(urlParam) && MdmServerPreferences.isCloudName(urlParam))
            {
                map.put("serverURL", "https://apps.na.collabserv.com");
            }

            String unused = "password";
            if (!TextUtils.isEmpty(unused))
            {
                // The password policy is always dropped, so it never reaches the node.
                map.remove("password");
            }

            unused = "InactivityTimeout";
            if (!TextUtils.isEmpty(unused))
            {
                // The timeout may arrive as a String or an Integer; any other type, or an
                // unparsable string, leaves imt at 0.
                Object inactivityTimeoutObj = map.get("InactivityTimeout");
                int imt = 0;

                if (inactivityTimeoutObj instanceof String)
                {
                    try
                    {
                        imt = Integer.parseInt((String) inactivityTimeoutObj);
                    }
                    catch (NumberFormatException nfe)
                    {
                    }
                }
                else if (inactivityTimeoutObj instanceof Integer)
                {
                    imt = (Integer) inactivityTimeoutObj;
                }

                // Only positive values are converted. For example, "15" becomes "900000". Zero,
                // negative or unparsable values stay in the map unchanged.
                if (imt > 0)
                {
                    // Convert minutes to milliseconds.
                    map.put("InactivityTimeout", String.valueOf(imt * 60 * 1000));
                }
            }

            // Mirroring happens after all other edits, so the new names receive the
            // already-normalised values.
            mirrorRenamedKeys(map);

            // The node is overwritten with the whole normalised map in one call.
            node.replaceAll(map);

            // The colors are applied after replaceAll so that replacing the map cannot wipe them.
            // An empty or missing color is passed through as read.
            AppSettings.getInstance().setForegroundColor(node, foregroundColor);
            AppSettings.getInstance().setThemeColor(node, themeColor);
        }
    }

    /**
     * Each new name receives the old name's value when the old key is present. If the old key is
     * absent, any value set under the new name is kept.
     */
    private static void mirrorRenamedKeys(Map<String, Object> map)
    {
        // A present old key overwrites the new key even when the new key was set too. For example,
        // PublicFiles=x gives OrganizationFiles=x.
        for (Map.Entry<String, String> property : renamedPolicyKeys.entrySet())
        {
            if (map.containsKey(property.getKey()))
            {
                map.put(property.getValue(), map.get(property.getKey()));
            }
        }
    }

    public static void applyMdmPolicy(Context context, Bundle configPolicies)
    {
        // Only keys starting with "com.ibm.mobile.connections." are parsed. Keys with one more
        // dotted part go to a named section, and the rest go to section "0".
        PolicyTree policyTree = PolicyTreeParser.parseBundleTree(configPolicies, "com.ibm.mobile.connections", null,
                ".", false, null);
        // The previous flag is read before anything is applied, so the check at the end can spot a
        // false-to-true switch.
        boolean isSingleAccountOnly = AppSettings.openSettingsStore(context).readBooleanOr("SingleAccountOnly", false);

        Map<String, Object> unkeyedPolicies = null;
        List<String> keys = null;

        // With no matching keys, an empty map and an empty key list are used, so both later
        // branches still run safely.
        if (policyTree == null)
        {
            unkeyedPolicies = new HashMap<String, Object>();
            keys = new ArrayList<String>();
        }
        else
        {
            keys = policyTree.getKeys();
            if (keys.size() > 0 && keys.contains("0"))
            {
                unkeyedPolicies = policyTree.getSection("0");
            }
            else
            {
                unkeyedPolicies = new HashMap<String, Object>();
            }
        }

        // The IBMServerSpecific key routes the unkeyed policies to one MDM server entry rather
        // than to the default app store.
        if (hasServerSpecificPolicy(unkeyedPolicies))
        {
            MdmServerPreferences msp = AppSettings.getMdmServerStore();

            // Special case when only server-specific policy is set, intelligently choose
            // and change the server to that AND configure that server with the rest of
            // the parameters.
            List<String> legalAccountNodeList = new ArrayList<String>();
            String serverKey = null;
            String selectedServer = null;
            // Only the host part of serverURL identifies the server entry. If serverURL is missing
            // or has no host, no entry is kept and no server is configured.
            String serverURL = getPolicyString("serverURL", unkeyedPolicies);
            if (!TextUtils.isEmpty(serverURL))
            {
                selectedServer = ServerConfig.getHostFromUrl(serverURL);
                if (!TextUtils.isEmpty(selectedServer))
                {
                    serverKey = msp.keyForOrNull(selectedServer);
                    legalAccountNodeList.add(serverKey);
                }
            }

            // Remove all other entries in the MDM server store
            msp.removeChildrenNotIn(legalAccountNodeList);

            // Update only the selected server with the rest of the parameters.
            if (!TextUtils.isEmpty(serverKey))
            {
                // The surviving server entry is created if needed and receives all unkeyed
                // policies, normalised by applyAccountConfig.
                applyAccountConfig(msp.getOrCreateNode(context, serverKey), unkeyedPolicies);
            }

            // Update the admin-set MDM server
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // commit() writes synchronously, so later readers see the new MDM server key at once.
            prefs.edit().putString("com.ibm.mobile.connections.mdmServer", TextUtils.isEmpty(serverKey) ? null : serverKey).commit();

            PreferenceGroup appStore = AppSettings.getAppStore();

            if (appStore != null)
            {
                // Each of the three account keys is written. A key the policy does not supply is
                // written as null.
                for (String sKey : accountPolicyKeys)
                {
                    String newValue = null;

                    // A cloud host forces the fixed cloud URL here, matching what
                    // applyAccountConfig stores in the server node.
                    if ("serverURL".equals(sKey) && !TextUtils.isEmpty(selectedServer)
                            && MdmServerPreferences.isCloudName(selectedServer))
                    {
                        newValue = "https://apps.na.collabserv.com";
                    }
                    else if ("SingleAccountOnly".equals(sKey))
                    {
                        // A String value throws ClassCastException inside getPolicyBoolean, which
                        // returns null, so the string fallback below handles it.
                        Boolean policy = getPolicyBoolean(sKey, unkeyedPolicies);
                        if (policy != null)
                        {
                            newValue = policy.toString();
                        }
                    }
                    if (newValue == null)
                    {
                        newValue = getPolicyString(sKey, unkeyedPolicies);
                    }

                    appStore.putString(sKey, newValue).commit();
                }
            }
        }
        else
        {
            // All policies are to be applied to the default store.
            applyAccountConfig(AppSettings.getAppStore(), unkeyedPolicies);
        }

        // More than one key means at least one named section exists. The tree is then non-null, so
        // getSection below is reached only when it is valid.
        if (keys.size() > 1)
        {
            MdmAccountPreferences msp = AppSettings.getMdmAccountStore();
            // MDM account entries whose names are not among the parsed section keys are removed
            // before the remaining ones are updated.
            msp.removeChildrenNotIn(msp.keysForNames(keys));

            for (int i = 0; i < keys.size(); i++)
            {
                String thisKey = keys.get(i);
                // Section "0" was already handled above, so only named sections become account
                // nodes.
                if (!thisKey.equals("0"))
                {
                    PreferenceNode namedNode = msp.findNamedChild(thisKey);

                    // A named node is created and attached only when missing, so an existing
                    // account node is updated in place.
                    if (namedNode == null)
                    {
                        namedNode = msp.openNode(context, thisKey);
                        msp.addChild(namedNode);
                    }

                    applyAccountConfig(namedNode, policyTree.getSection(thisKey));
                }
            }
        }

        // Trimming runs only when SingleAccountOnly went from false to true during this call; it
        // does not repeat while the flag stays true.
        if (!isSingleAccountOnly && AppSettings.getSettingsStore().readBooleanOr("SingleAccountOnly", false))
        {
            String serverHost = ServerConfig.getHostFromUrl(AppSettings.getSettingsStore().readStringOr("serverURL", null));
            String serverUser = AppSettings.getSettingsStore().readStringOr("user", null);
            int singleAccountSingleMode = AppSettings.getInstance().getSingleAccountMode();
            // The accounts are trimmed using the configured server host, user and single-account
            // mode.
            AccountManager2.trimAccounts(serverHost, serverUser, singleAccountSingleMode);
        }
    }

    /**
     * Check Policy Map for the IBMServerSpecific tag which makes everything else server specific.
     * @return true if IBMServerSpecific policy was found.
     */
    static boolean hasServerSpecificPolicy(Map<String, Object> unkeyedPolicies)
    {
        // Only the presence of the key matters; its value is ignored.
        return unkeyedPolicies.containsKey("IBMServerSpecific");
    }

    /**
     * Apply parts of configPolicies to the correct part of the Settings.
     */
    public static void applyAccountPolicies(Context context, Bundle configPolicies)
    {
        // Apply global policies
        PreferenceGroup store = AppSettings.getGlobalStore();
        Map<String, Object> settings = null;
        // The "com.ibm.mobile" prefix covers the global policies; section "0" of that tree goes
        // through applyAccountConfig into the global store.
        PolicyTree policyTree = PolicyTreeParser.parseBundleTree(configPolicies, "com.ibm.mobile", null, ".", false,
                null);
        if (policyTree == null)
        {
            settings = new HashMap<String, Object>();
        }
        else
        {
            List<String> keys = policyTree.getKeys();
            if (keys != null && keys.size() > 0 && keys.contains("0"))
            {
                settings = policyTree.getSection("0");
            }
            else
            {
                settings = new HashMap<String, Object>();
            }
        }

        applyAccountConfig(store, settings);

        // Apply Connections policies
        PolicyTree connectionsTree = PolicyTreeParser.parseBundleTree(configPolicies, "com.ibm.mobile.connections",
                null, ".", false, null);
        if (connectionsTree == null)
        {
            settings = new HashMap<String, Object>();
        }
        else
        {
            List<String> keys = connectionsTree.getKeys();
            if (keys != null && keys.size() > 0 && keys.contains("0"))
            {
                settings = connectionsTree.getSection("0");
            }
            else
            {
                settings = new HashMap<String, Object>();
            }
        }
        // Connections-level section "0" values reach the same global store, but only through the
        // specific setters in applyAccountPreferences.
        applyAccountPreferences(store, settings);
    }

    /**
     * Apply account preferences contained within the configuration policy map onto the given preference node.
     *
     * @param preferenceNode
     *            node that receives the preferences
     * @param map
     *            Map containing account preferences
     */
    public static void applyAccountPreferences(PreferenceNode preferenceNode, Map<String, Object> map)
    {
        // parseBoolean maps a missing or empty value to null, so the setter gets null when the
        // policy is absent. Any text other than "true", in any case, gives false.
        AppSettings.getInstance().setAllowRemoveAccount(preferenceNode, EntryUtils.parseBoolean(getPolicyString("AllowRemoveAccount", map)));

        AppSettings.getInstance().setUseSecureBrowser(preferenceNode, EntryUtils.parseBoolean(getPolicyString("useSecureBrowser", map)));

        AppSettings.getInstance().setAllowDocumentProvider(preferenceNode, EntryUtils.parseBoolean(getPolicyString("AllowDocumentProvider", map)));

        String policyValue = getPolicyString("InactivityTimeout", map);
        try
        {
            // Minutes become milliseconds in a long. For example, "15" becomes 900000, and a
            // missing value passes null.
            AppSettings.getInstance().setInactivityTimeout(preferenceNode, policyValue == null ? null : Long.parseLong(policyValue) * 60 * 1000);
        }
        catch (NumberFormatException e)
        {
            // For a non-numeric value the exception is logged and the timeout setter is not
            // called.
            AppLogger.logFinerThrowableMessage(e, "Error parsing inactivity timeout = " + policyValue);
        }

        policyValue = getPolicyString("RememberPassword", map);
        // An empty or missing value passes null. Otherwise Boolean.valueOf gives true only for
        // "true", ignoring case.
        AppSettings.getInstance().setRememberPassword(preferenceNode, !TextUtils.isEmpty(policyValue) ? Boolean.valueOf(policyValue) : null);
    }

    public static String getPolicyString(String policy, Map<String, Object> map)
    {
        try
        {
            // A non-String value, such as the Set built from a string array, causes
            // ClassCastException and so yields null.
            return policy != null && map != null ? (String) map.get(policy) : null;
        }
        catch (ClassCastException e)
        {
            AppLogger.logFine("AccountManager get config policy named, " + policy + ", is not a string value.");
        }

        return null;
    }

    public static Boolean getPolicyBoolean(String policy, Map<String, Object> map)
    {
        try
        {
            // Values from the parser are Strings or Sets, so this returns a Boolean only for maps
            // filled from other sources.
            return policy != null && map != null ? (Boolean) map.get(policy) : null;
        }
        catch (ClassCastException e)
        {
            AppLogger.logFine("AccountManager get config policy named, " + policy + ", is not a boolean");
        }

        return null;
    }
}
