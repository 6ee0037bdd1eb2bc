/*
 * Loads font files from the app's assets once per asset path and returns the same Typeface on
 * later calls, through one static map shared by every caller. Each named helper passes a fixed
 * asset path to getTypeface, which fills the map on first use.
 */
package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

/**
 * For storing loaded fonts from assets, so they don't have to be reloaded.
 */
public class TypefaceCache {
    /**
     * Keyed by asset path; only successful loads are stored, so a key present always maps to a
     * loaded Typeface.
     */
    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(Context c, String name) {
        if (!cache.containsKey(name)) {
            try {
                AssetManager assetManager = c.getAssets();
                Typeface type = Typeface.createFromAsset(assetManager, name);
                cache.put(name, type);
            } catch (Exception e) {
                Log.e("TypefaceCache", "Error finding asset: " + e.getMessage()); //$NON-NLS-1$
                // Nothing is cached on failure, so a missing or unreadable asset is tried again,
                // and logged again, on every call.
                return null;
            }
        }
        return cache.get(name);
    }

    public static Typeface getRegularTypeface(Context context) {
        return getTypeface(context, "fonts/Roboto-Regular.ttf"); //$NON-NLS-1$
    }

    public static Typeface getLightTypeface(Context context) {
        return getTypeface(context, "fonts/Roboto-Light.ttf"); //$NON-NLS-1$
    }

    public static Typeface getMediumTypeface(Context context) {
        return getTypeface(context, "fonts/Roboto-Medium.ttf"); //$NON-NLS-1$
    }

    public static Typeface getThinTypeface(Context context) {
        return getTypeface(context, "fonts/Roboto-Thin.ttf"); //$NON-NLS-1$
    }

    public static Typeface getBoldTypeface(Context context) {
        return getTypeface(context, "fonts/Roboto-Bold.ttf"); //$NON-NLS-1$
    }

    public static Typeface getLubalinTypeface(Context context) {
        return getTypeface(context, "fonts/LubalinDemiforIBM.otf"); //$NON-NLS-1$
    }
}
