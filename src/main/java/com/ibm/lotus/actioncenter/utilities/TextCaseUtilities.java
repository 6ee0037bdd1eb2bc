package com.ibm.lotus.actioncenter.utilities;

import android.content.Context;

/**
 * Gets strings in the case that suits the current locale.
 */
public class TextCaseUtilities {

    /**
     * @return the string of {@link LocaleResources#selectLocalizedResId(int, int)}.
     */
    public static String getCasedString(Context context, int lowerResId, int upperResId) {
        return context.getString(LocaleResources.selectLocalizedResId(lowerResId, upperResId));
    }
}
