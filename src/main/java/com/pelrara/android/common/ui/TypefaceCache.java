/*
 * Loads Roboto font files from the fonts folder of the app's assets and keeps each created
 * Typeface in a static map keyed by file name, so a face is built once per process and reused.
 * getTypeface maps a file name to the matching getter, and each getter goes through loadTypeface.
 * The instance is created lazily on the first getInstance call.
 */
package com.pelrara.android.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

public class TypefaceCache {

    private static TypefaceCache instance;
    /**
     * Static, so the cache is shared regardless of which instance looks it up.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static TypefaceCache getInstance() {
        if (instance == null) {
            instance = new TypefaceCache();
        }
        return instance;
    }

    private Typeface loadTypeface(Context context, String typeface) {
        // Only a missing key triggers loading; a failed load stores nothing, so the next call
        // tries again and this call returns null.
        if (!typefaces.containsKey(typeface)) {
            try {
                // Example: "Roboto-Bold.ttf" is read from fonts/Roboto-Bold.ttf under the assets
                // root.
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + typeface);
                typefaces.put(typeface, tf);
            } catch (Exception e) {
                logError(e);
            }
        }
        // Returns the cached face whether it was just loaded or loaded earlier.
        return typefaces.get(typeface);
    }

    private void logError(Exception e) { Log.e("TypefaceCache", "Error finding asset: " + e.getMessage()); }

    /**
     * Matching is exact and case-sensitive; any other name, including null, falls through to null
     * without touching the cache. Example: "Roboto-Thin.ttf" goes to getRobotoThin, which loads
     * and caches it on first use.
     */
    public Typeface getTypeface(Context context, String typefaceName) {
        if ("Roboto-Regular.ttf".equals(typefaceName)) {
            return getRobotoRegular(context);
        } else if ("Roboto-Italic.ttf".equals(typefaceName)) {
            return getRobotoItalic(context);
        } else if ("Roboto-Medium.ttf".equals(typefaceName)) {
            return getRobotoMedium(context);
        } else if ("Roboto-MediumItalic.ttf".equals(typefaceName)) {
            return getRobotoMediumItalic(context);
        } else if ("Roboto-Light.ttf".equals(typefaceName)) {
            return getRobotoLight(context);
        } else if ("Roboto-LightItalic.ttf".equals(typefaceName)) {
            return getRobotoLightItalic(context);
        } else if ("Roboto-Thin.ttf".equals(typefaceName)) {
            return getRobotoThin(context);
        } else if ("Roboto-ThinItalic.ttf".equals(typefaceName)) {
            return getRobotoThinItalic(context);
        } else if ("Roboto-Bold.ttf".equals(typefaceName)) {
            return getRobotoBold(context);
        } else if ("Roboto-BoldItalic.ttf".equals(typefaceName)) {
            return getRobotoBoldItalic(context);
        }
        return null;
    }

    public Typeface getRobotoRegular(Context context) {
        return loadTypeface(context, "Roboto-Regular.ttf");
    }

    public Typeface getRobotoItalic(Context context) {
        return loadTypeface(context, "Roboto-Italic.ttf");
    }

    public Typeface getRobotoLight(Context context) {
        return loadTypeface(context, "Roboto-Light.ttf");
    }

    public Typeface getRobotoLightItalic(Context context) {
        return loadTypeface(context, "Roboto-LightItalic.ttf");
    }

    public Typeface getRobotoMedium(Context context) {
        return loadTypeface(context, "Roboto-Medium.ttf");
    }

    public Typeface getRobotoMediumItalic(Context context) {
        return loadTypeface(context, "Roboto-MediumItalic.ttf");
    }

    public Typeface getRobotoThin(Context context) {
        return loadTypeface(context, "Roboto-Thin.ttf");
    }

    public Typeface getRobotoThinItalic(Context context) {
        return loadTypeface(context, "Roboto-ThinItalic.ttf");
    }

    public Typeface getRobotoBold(Context context) {
        return loadTypeface(context, "Roboto-Bold.ttf");
    }

    public Typeface getRobotoBoldItalic(Context context) {
        return loadTypeface(context, "Roboto-BoldItalic.ttf");
    }
}
