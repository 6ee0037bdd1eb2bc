package com.ibm.lotus.actioncenter.utilities;

import java.util.Locale;

/**
 * Chooses between the lower-case and upper-case form of a resource.
 */
public class LocaleResources {

    /**
     * Upper-case labels are only used where case mapping is reliable (English); other languages
     * keep the translator's own form.
     *
     * @param lowerResId the resource in normal case
     * @param upperResId the resource in upper case
     * @return the resource to use for the current locale
     */
    public static int selectLocalizedResId(int lowerResId, int upperResId) {
        return Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage()) ? upperResId : lowerResId;
    }
}
