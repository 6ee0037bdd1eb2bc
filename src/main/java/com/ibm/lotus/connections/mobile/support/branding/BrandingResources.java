/*
 * Finds an installed package that declares the branding metadata key and serves resources from it.
 * A single instance is created lazily on first use and kept afterwards, so the package scan runs
 * once and later installs are not seen. Resource references of the form "x:drawable/name" or
 * "x:string/name" are matched with regular expressions and split into three parts. Account types
 * are parsed from the branding package's raw/account_types XML. Drawables come from the branding
 * package when one exists, and from the app's own package otherwise.
 */
package com.ibm.lotus.connections.mobile.support.branding;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.AccountTypes;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.XmlRawCapture;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class BrandingResources {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    private static BrandingResources instance = null;

    /**
     * Stays null when no package declares the key. The scan has no break, so if several packages
     * do, the last one in the list wins.
     */
    private String brandingPackage = null;

    private Pattern drawablePattern;
    private Pattern stringPattern;

    private BrandingResources() {
        // GET_META_DATA is required, or metaData stays null and no branding package would ever be
        // found.
        List<ApplicationInfo> packages = ConnectionsApplication.getAppContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        if (packages != null) {
            for (ApplicationInfo curApplicationInfo : packages) {
                if ((curApplicationInfo.metaData != null) && curApplicationInfo.metaData.containsKey("com.ibm.lotus.connections.mobile.branding")) {
                    this.brandingPackage = curApplicationInfo.packageName;
                }
            }
        }
        // find() searches anywhere in the string, so "abc:drawable/x" matches through
        // "c:drawable/", ignoring case.
        this.drawablePattern = Pattern.compile(".:drawable/", Pattern.CASE_INSENSITIVE);
        this.stringPattern = Pattern.compile(".:string/", Pattern.CASE_INSENSITIVE);
    }

    public static BrandingResources getInstance() {
        if (instance == null) {
            instance = new BrandingResources();
        }
        return instance;
    }

    public boolean hasBranding() {
        return this.brandingPackage != null;
    }

    public boolean matchesDrawableRef(String match) {
        return this.drawablePattern.matcher(match).find();
    }

    public boolean matchesStringRef(String match) {
        return this.stringPattern.matcher(match).find();
    }

    public String[] splitResourceRef(String resourceRef) {
        // Returns null for anything that is neither a string nor a drawable reference.
        if (!this.matchesStringRef(resourceRef) && !this.matchesDrawableRef(resourceRef)) {
            return null;
        }
        String resources[] = new String[3];
        // Splits on the first ':' and the first '/'; for example "p:drawable/logo" gives ["p",
        // "drawable", "logo"].
        resources[0] = resourceRef.substring(0, resourceRef.indexOf(":"));
        resources[1] = resourceRef.substring(resourceRef.indexOf(":") + 1, resourceRef.indexOf("/"));
        resources[2] = resourceRef.substring(resourceRef.indexOf("/") + 1);
        return resources;
    }

    public AccountTypes loadAccountTypes() {
        // Returns null when there is no branding package or no raw/account_types resource. It also
        // returns null when any of the caught exceptions occurs, and each of those is logged.
        AccountTypes result = null;
        if (this.brandingPackage != null) {
            try {
                Resources resources = this.getBrandedResources();

                // getIdentifier returns 0 when the branding package has no such raw resource, and
                // that case skips parsing without logging.
                int id = resources.getIdentifier("raw/account_types", null, this.brandingPackage);
                if (id != 0) {
                    InputStream in = resources.openRawResource(id);
                    if (in != null) {
                        try {
                            AccountTypes tempResult = new AccountTypes();
                            // Parses into a temporary object and assigns it only after a
                            // successful parse, so a partly filled result is never returned; the
                            // stream is closed either way.
                            XmlRawCapture.parse(tempResult, in);
                            result = tempResult;
                        } finally {
                            in.close();
                        }
                    }
                    else {
                        // Thrown inside the try block, so it is logged by the IOException handler
                        // below rather than escaping.
                        throw new IOException(ConnectionsApplication.getAppContext().getString(R.string.err_opening_account_types_file));
                    }
                }
            } catch (IOException e) {
                AppLogger.logSevereResourceWithCause(e, R.string.err_generic_error, new Object[] {
                    e.getClass().getCanonicalName(), e.getLocalizedMessage() });
            } catch (XmlPullParserException e) {
                AppLogger.logSevereResourceWithCause(e, R.string.err_generic_error, new Object[] {
                    e.getClass().getCanonicalName(), e.getLocalizedMessage() });
            } catch (SAXException e) {
                AppLogger.logSevereResourceWithCause(e, R.string.err_generic_error, new Object[] {
                    e.getClass().getCanonicalName(), e.getLocalizedMessage() });
            } catch (InstantiationException e) {
                AppLogger.logSevereResourceWithCause(e, R.string.err_generic_error, new Object[] {
                    e.getClass().getCanonicalName(), e.getLocalizedMessage() });
            } catch (IllegalAccessException e) {
                AppLogger.logSevereResourceWithCause(e, R.string.err_generic_error, new Object[] {
                    e.getClass().getCanonicalName(), e.getLocalizedMessage() });
            } catch (PackageManager.NameNotFoundException e) {
                AppLogger.logSevereResourceWithCause(e, R.string.err_generic_error, new Object[] {
                    e.getClass().getCanonicalName(), e.getLocalizedMessage() });
            }
        }
        return result;
    }

    public Drawable getBrandedDrawable(int id) {
        try {
            // The numeric id is looked up in the chosen package's resource table, so with branding
            // active it must resolve inside the branding package.
            String thePackage = this.brandingPackage != null ? this.brandingPackage : ConnectionsApplication.getAppContext().getPackageName();
            return ConnectionsApplication.getAppContext().getPackageManager().getResourcesForApplication(thePackage).getDrawable(id);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logSevereResourceWithCause(e, R.string.err_generic_error, new Object[] {
                e.getClass().getCanonicalName(), e.getLocalizedMessage() });
        }
        return null;
    }

    /**
     * Requires brandingPackage to be non-null; loadAccountTypes checks that before calling.
     */
    private Resources getBrandedResources() throws PackageManager.NameNotFoundException {
        return ConnectionsApplication.getAppContext().getPackageManager().getResourcesForApplication(this.brandingPackage);
    }
}
