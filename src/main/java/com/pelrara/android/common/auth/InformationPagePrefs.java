package com.pelrara.android.common.auth;

/**
 * The name some callers use for {@link InformationPageMode}: the stored information page mode and
 * URL.
 */
public class InformationPagePrefs extends InformationPageMode {
}
