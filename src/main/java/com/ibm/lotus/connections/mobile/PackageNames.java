/*
 * Holds package-name constants computed at class load, the main one joining a type prefix with
 * whatever follows a known prefix in basePackage, next to fixed path segment and media extension
 * lists.
 */
package com.ibm.lotus.connections.mobile;

public class PackageNames {
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Ltd. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";
    public static final String basePackage = getBasePackage();
    /**
     * Must come after basePackage, since getResolvedPackage reads it and a null there would fail
     * in startsWith.
     */
    public static final String resolvedPackage = getResolvedPackage();
    public static String cachedPackage = null;
    public static final String[] pathSegments = new String[]{"mobile"};
    public static final String[] mediaExtensions = new String[]{".mp4", ".m3u8", ".3gp", ".webm", ".mkv"};

    /**
     * Returns what follows newPackage in basePackage if that applies, else what follows
     * oldPackage, else an empty string; a prefix equal to the whole base yields nothing. Example:
     * base a.b.x with old prefix a.b gives .x.
     */
    private static String stripPackagePrefix(String basePackage, String oldPackage, String newPackage) {
        String strippedPackage = "";
        if (basePackage.startsWith(oldPackage) && basePackage.length() > oldPackage.length()) {
            strippedPackage = basePackage.substring(oldPackage.length());
        }
        if (basePackage.startsWith(newPackage) && basePackage.length() > newPackage.length()) {
            return basePackage.substring(newPackage.length());
        }
        return strippedPackage;
    }

    public static String buildPackageName(String type, String basePackage, String oldPackage, String newPackage) {
        return type + stripPackagePrefix(basePackage, oldPackage, newPackage);
    }

    public static String getBasePackage() {
        return "com.ibm.lotus.connections.mobile";
    }

    /**
     * With the values here basePackage equals the old prefix exactly and lacks the new one, so the
     * result is the type string alone.
     */
    public static String getResolvedPackage() {
        if (cachedPackage == null) {
            cachedPackage = buildPackageName("com.ibm.mobile.editor", basePackage, "com.ibm.lotus.connections.mobile", "com.pelrara.connections.mobile");
        }
        return cachedPackage;
    }
}
