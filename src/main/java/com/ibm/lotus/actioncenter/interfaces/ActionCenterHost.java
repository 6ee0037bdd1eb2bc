package com.ibm.lotus.actioncenter.interfaces;

import android.content.Context;
import android.widget.ImageView;

import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.actioncenter.models.UpdateEntry;
import com.ibm.lotus.actioncenter.utilities.ItmEntryCache;

import javax.crypto.Cipher;

/**
 *
 * ActionCenterHost
 * Intermediary interface between the app and the ActionCenter module.
 * Contains access methods to application specific code.
 */
public interface ActionCenterHost {

    /**
     * Gets the host's context.
     * @return Context.
     */
    Context getContext();

    /**
     * Gets the preference value with the specified key.
     * @param key The name of the preference to retrieve.
     * @return The preference value.
     */
    String getPreference(String key);

    /**
     * Retrieves a preference value using the specified key, falling back to the specified default value.
     * @param key The name of the preference to retrieve.
     * @param defaultValue The default value to be used if the preference doesn't exist.
     * @return The preference value.
     */
    String getPreferenceWithDefault(String key, String defaultValue);

    /**
     * Creates Cipher object for encrypting preferences
     *
     * @param mode cipher mode
     * @param userId string to use as part of the encryption key
     * @return Cipher
     */
    Cipher createCipher(int mode, String userId);

    /**
     * Loads the icon of the given entry into the provided imageView.
     * @param entry The ITMEntry to load the corresponding icon.
     * @param itemIcon The imageView to load the icon into.
     */
    void bindItemIcon(ITMEntry entry, ImageView itemIcon);

    /**
     * Loads the icon of the given entry into the provided imageView.
     * @param updateEntry The UpdateEntry to load the corresponding icon.
     * @param itemIcon The imageView to load the icon into.
     */
    void bindUpdateIcon(UpdateEntry updateEntry, ImageView itemIcon);

    /**
     * Returns whether or not the specified app is installed and the specified activity is accessible.
     * @param context Context to use for the query.
     * @param packageName Package of the app to be queried.
     * @param activity Name of activity to be queried.
     * @return Whether or not the requested activity from the requested package is accessible.
     */
    boolean isAppInstalled(Context context, String packageName, String activity);

    /**
     * Returns whether or not the specified activity of the specified package is enabled.
     * @param context Context to use for the query.
     * @param packageName Package of the app to be queried.
     * @param activity Name of activity to be queried.
     * @return Whether or not the requested activity from the requested package is enabled.
     */
    boolean isFeatureEnabled(Context context, String packageName, String activity);

    /**
     * Returns a string from the host's string source
     * @param id A string identifier.
     * @param traditionalId An alternative identifier of the string.
     * @return The requested string.
     */
    String getLocalizedString(String id, String traditionalId);

    /**
     * Returns whether or not the specified feature is enabled.
     * @param featureName Name of the feature.
     * @return Whether or not the specified feature is enabled.
     */
    boolean isFlagSet(String featureName);

    /**
     * Returns the AccountID of the current user.
     * @return The AccountID of the current user.
     */
    String getAccountId();

    /**
     * Returns the name of the current user.
     * @return The name of the current user
     */
    String getUserName();


    /**
     * Return previous settings panel entries
     * @return ItmEntryCache containing stored settings entries
     */
    ItmEntryCache getSettingsPanel();
}
