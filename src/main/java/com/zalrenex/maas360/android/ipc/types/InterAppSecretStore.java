package com.zalrenex.maas360.android.ipc.types;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import keys.KeyProvider;

import com.zalrenex.maas360.logging.AppLogger;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;

/**
 * MaaS360 SDK will use this internally to store app secret in preferences.
 * 
 * MaaS360SDKInterAppSecret : JSON : Mapping from Alias to InterAppSecret
 */
public class InterAppSecretStore {

    private static final String PREF_KEY = "MaaS360SDKInterAppSecret";
    private static final String TAG = InterAppSecretStore.class.getSimpleName();
    private static final String SDK_SHARED_KEY = "maas360_sdk_key";

    /**
     * Store a Key in the SDK
     * 
     * @param alias
     *            It can be app package or requested app secret id
     * @param keyToStore
     *            The key to store
     */
    public static void storeKey(Context context, String alias, String keyToStore) throws BadPaddingException {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        Map<String, String> map;
        String value = pref.getString(PREF_KEY, null);
        if (TextUtils.isEmpty(value)) {
            // No mapping exists.
            AppLogger.info(TAG, "Set call. Empty key map in SDK, set new key.");
            map = new HashMap<String, String>();
        } else {
            byte[] decryptedMap = null;
            try {
                decryptedMap = IpcUtils.decryptBytes(KeyProvider.getKey(), value);
            } catch (BadPaddingException e) {
                AppLogger.error(TAG, "Corrupted data.");
                throw e;
            }
            String decryptedStr = new String(decryptedMap);
            Gson gson = new Gson();
            map = gson.fromJson(decryptedStr, Map.class);
        }
        if (!TextUtils.isEmpty(alias)) {
            map.remove(alias);
        }
        map.put(SDK_SHARED_KEY, keyToStore);

        Gson gson = new Gson();
        String decryptedMapString = gson.toJson(map);
        byte[] decryptedMap = decryptedMapString.getBytes();
        String encrypted = IpcUtils.encryptBytes(KeyProvider.getKey(), decryptedMap);
        editor.putString(PREF_KEY, encrypted);
        editor.commit();
    }

    public static void clearKeys(Context context) {
        AppLogger.info(TAG, "Deleting all keys from SDK.");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(PREF_KEY);
        editor.commit();
    }

    /**
     * Returns the stored Key in the SDK
     * 
     * @param alias
     *            It can be app package or requested app secret id
     */
    public static String getKey(Context context, String alias) {
        String returnVal = null;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String value = pref.getString(PREF_KEY, null);

        if (TextUtils.isEmpty(value)) {
            // No mapping exists.
            AppLogger.info(TAG, "Get call. Empty shared secret");
        } else {
            byte[] decryptedBytes = null;
            try {
                decryptedBytes = IpcUtils.decryptBytes(KeyProvider.getKey(), value);
            } catch (BadPaddingException e) {
                AppLogger.error(TAG, "Corrupted data.");
                return returnVal;
            }
            String str = new String(decryptedBytes);
            Gson gson = new Gson();
            Map retrivedMap = gson.fromJson(str, Map.class);
            returnVal = (String) retrivedMap.get(SDK_SHARED_KEY);
            if (TextUtils.isEmpty(returnVal)) {
                // Fall back to the entry stored under the alias.
                if (!TextUtils.isEmpty(alias)) {
                    returnVal = (String) retrivedMap.get(alias);
                }
            }
        }
        return returnVal;
    }

}
