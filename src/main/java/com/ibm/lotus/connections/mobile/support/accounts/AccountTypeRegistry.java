package com.ibm.lotus.connections.mobile.support.accounts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.PackageNames;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.accounts.model.AccountType;
import com.ibm.lotus.connections.mobile.accounts.model.AccountTypes;
import com.ibm.lotus.connections.mobile.support.PolicyTreeParser;
import com.ibm.lotus.connections.mobile.support.PolicyTree;
import com.ibm.lotus.connections.mobile.support.AccountPolicies;
import com.ibm.lotus.connections.mobile.support.branding.BrandingResources;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.XmlRawCapture;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Instances of this class, a singleton, meet the needs of tracking the account types.
 *
 */
public class AccountTypeRegistry {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";

    private static AccountTypeRegistry instance  = null;

    private static AccountType differentAccountType = null;

    private static Bundle cachedBundle = null;

    private AccountTypes accountTypes = null;

    /**
     * Gets the singleton instance
     * @return the singleton instance
     */
    public static synchronized AccountTypeRegistry getInstance() {
        // The instance is created lazily under the class lock. setCachedBundle clears it under the
        // same lock, so a new instance follows any non-null bundle.
        if (instance == null) {
            instance = new AccountTypeRegistry();
        }
        return instance;
    }

    /**
     * Cannot be instantiated directly except as singleton
     */
    private AccountTypeRegistry() {
    }

    /**
     * Gets the set of defined account types
     *
     * @return the list of account types
     */
    public List<AccountType> getAccountTypes() {
        // Every public getter loads the account types on demand, and the first call does the
        // parsing.
        loadAccountTypes();
        return this.accountTypes.getAccountType();
    }

    /**
     * Gets the text to use in the "Account Type" headline
     *
     * @return the primary text
     */
    public String getPrimaryText() {
        loadAccountTypes();
        return this.accountTypes.getAccountListingPrimaryTextAsString();
    }

    /**
     * Gets the text to use in the "Account Type" subhead
     *
     * @return the subhead text
     */
    public String getSecondaryText() {
        loadAccountTypes();
        return this.accountTypes.getAccountListingSecondaryTextAsString();
    }

    /**
     * Gets the type by its id. If there is none with this id, returns null.
     *
     * @param id the type id
     * @return the type
     */
    public AccountType getAccountTypeById(String id) {
        loadAccountTypes();
        AccountType result = null;
        List<AccountType> types = this.accountTypes.getAccountType();
        Iterator<AccountType> iter = types.iterator();
        while (iter.hasNext()) {
            AccountType type = iter.next();
            // Matching is exact and case-sensitive, unlike isKnownAccountTypeId. id must be
            // non-null, because compareTo(null) throws NullPointerException. When several types
            // share an id, the first one in list order is returned.
            if (type.getId().compareTo(id) == 0) {
                result = type;
                break;
            }
        }
        return result;
    }

    /**
     * Is this a known account type?
     * @param account the account to check
     * @return true if it's a known account type; otherwise false
     */
    public static boolean isKnownAccount(Account account) {
        return (account != null) && isKnownAccountTypeId(account.getAccountTypeId());
    }

    /**
     * Is this a known account type?
     * @param accountType the account type to check
     * @return true if it's known; otherwise false
     */
    public static boolean isKnownAccountType(AccountType accountType) {
        return (accountType != null) && isKnownAccountTypeId(accountType.getId());
    }

    /**
     * Is this a known account type?
     * @param id the account type id
     * @return true if it's known; otherwise false
     */
    public static boolean isKnownAccountTypeId(String id) {
        // Null or empty ids are never known. Otherwise the id is compared, ignoring case, with the
        // greenhouse_account_type and lotuslive_account_type string resources.
        return !TextUtils.isEmpty(id) &&
               (
                   (ConnectionsApplication.getAppContext().getString(R.string.greenhouse_account_type).equalsIgnoreCase(id))
                   ||
                   (ConnectionsApplication.getAppContext().getString(R.string.lotuslive_account_type).equalsIgnoreCase(id))
               );
    }

    /**
     * Loads the account type definitions from the cached bundle, the app settings, the branding
     * or, failing those, the default raw resource.
     */
    private void loadAccountTypes() {
        // Sources are tried in a fixed order, each only while accountTypes is still null: the
        // cached bundle, the app settings JSON, branding, then the raw resource. Once accountTypes
        // is set, later calls reuse it, because only a new instance starts empty again.
        if (this.accountTypes == null) {
            Bundle cachedBundle = getCachedBundle();
            if (cachedBundle != null) {
                parseAccountTypes(cachedBundle);
            }
        }

        if (this.accountTypes == null) {
            // See if there is an account def list provided in the app config
            String accountDefsString = AppSettings.getInstance().getAccountDefs();
            AppLogger.logFine("accountDefsString accountDefsString="+accountDefsString);
            if (!TextUtils.isEmpty(accountDefsString)) {
                try {
                    Bundle bundle = new Bundle();
                    // The settings value must be a JSON array of objects, each with "label" and
                    // "url". If either key is missing, getString throws, the whole list is
                    // abandoned in the catch below, and accountTypes stays null so branding or the
                    // raw default is tried next.
                    JSONArray accountDefsArray = new JSONArray(accountDefsString);
                    for (int i = 0; i < accountDefsArray.length(); i++) {
                        JSONObject jsonObject = accountDefsArray.getJSONObject(i);
                        String originalAccountLabel = jsonObject.getString("label");
                        AppLogger.logFine("originalAccountLabel originalAccountLabel="+originalAccountLabel);
                        String accountUrl = jsonObject.getString("url");
                        AppLogger.logFine("accountUrl accountUrl="+accountUrl);
                        if (!TextUtils.isEmpty(originalAccountLabel)) {
                            String accountLabel = originalAccountLabel;
                            int accountLabelId = 0;
                            // A label starting with "$" names a string resource in the app
                            // package, so "$app_name" is shown as the text of R.string.app_name.
                            // getIdentifier returns 0 when no such resource exists, and the label
                            // is then kept as written, "$" included.
                            if (accountLabel.startsWith("$")) {
                                // Convert the cannonical providers to their localized name.
                                AppLogger.logFine("originalAccountLabel originalAccountLabel="+originalAccountLabel);
                                accountLabelId = ConnectionsApplication.getAppContext().getResources().getIdentifier(accountLabel.substring(1), "string", ConnectionsApplication.getAppContext().getPackageName());
                                AppLogger.logFine("accountLabelId accountLabelId="+accountLabelId);
                                if (accountLabelId > 0) {
                                    accountLabel = ConnectionsApplication.getAppContext().getString(accountLabelId);
                                }
                            }

                            // Add this account type to our internal bundle
                            final String propertyPrefix = "com.ibm.mobile.connections.";
                            StringBuffer buffer = new StringBuffer(propertyPrefix);
                            buffer.append("accountType");
                            buffer.append(".");
                            final String prefix = buffer.toString();
                            // Keys are indexed by array position, for example
                            // "com.ibm.mobile.connections.accountType.name.0". An entry with an
                            // empty label is skipped, which leaves a gap in the indexes. The
                            // resolved label serves as the name, the id and the listing text, and
                            // the server URL is fixed, so the user is not prompted for it.
                            bundle.putString(prefix+"name." + i, accountLabel);
                            bundle.putString(prefix+"url." + i, accountUrl);
                            bundle.putString(prefix+"id." + i, accountLabel);
                            bundle.putString(prefix+"accountListingText." + i, accountLabel);
                            bundle.putString(prefix+"displayAccountName." + i, "false");
                            bundle.putString(prefix+"displayServerUrl." + i, "false");
                            bundle.putString(prefix+"splashScreenImage." + i, "");
                        }
                    }
                // The "different" entry uses the literal suffix "different" instead of an index,
                // so it cannot clash with the numbered entries. It prompts for both the account
                // name and the server URL, and its listing text is a reference to the
                // have_different_account string resource.
                if (AppSettings.getInstance().isOtherAccountsAllowed()) {
                        final String differentId = "different";
                        final String propertyPrefix = "com.ibm.mobile.connections.";
                        StringBuffer buffer = new StringBuffer(propertyPrefix);
                        buffer.append("accountType");
                        buffer.append(".");
                        final String prefix = buffer.toString();
                        bundle.putString(prefix+"name." + differentId, "");
                        bundle.putString(prefix+"url." + differentId, "");
                        bundle.putString(prefix+"id." + differentId, differentId);
                        bundle.putString(prefix+"accountListingText." + differentId, PackageNames.basePackage+":"+"string"+"/"+"have_different_account");
                        bundle.putString(prefix+"displayAccountName." + differentId, "true");
                        bundle.putString(prefix+"displayServerUrl." + differentId, "true");
                        bundle.putString(prefix+"splashScreenImage." + differentId, "");
                    }
                    // The bundle is empty when every label was empty and other accounts are not
                    // allowed. Nothing is parsed in that case, so the later sources are tried.
                    if (bundle.size() > 0) {
                        AppLogger.logFine("calling definAccountTypesFromBundle calling definAccountTypesFromBundle");
                        parseAccountTypes(bundle);
                    }
                } catch (JSONException e) {
                    AppLogger.logFineThrowable(e);
                }
            }
        }

        // See if there is branding being used and use the AccountTypes returned from it if it exists
        if ((accountTypes == null) && BrandingResources.getInstance().hasBranding()) {
            this.accountTypes = BrandingResources.getInstance().loadAccountTypes();
        }

        if (this.accountTypes == null) {
            InputStream in = null;
            InputStream in2 = null;
            final int defaultTypesId = R.raw.default_account_types;
            try {
                final Context ctx = ConnectionsApplication.getAppContext();
                in = ctx.getResources().openRawResource(defaultTypesId);
                if (in == null) {
                    throw new IOException(ctx.getString(R.string.err_opening_account_types_file));
                }
                // Every "%packageId%" in the raw XML is replaced with the base package name before
                // parsing.
                final String defaultTypesPackageToken = "%packageId%";
                // Get the contents as a string
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                String s = new String(buffer);
                s = s.replace(defaultTypesPackageToken, PackageNames.getBasePackage());
                // Allow the parsing in to happen
                in2 = new ByteArrayInputStream(s.getBytes("UTF8")); //$NON-NLS-1$
                // accountTypes is assigned before parsing. If the parse throws, a partly filled
                // object remains and the other sources are not retried.
                accountTypes = new AccountTypes();
                XmlRawCapture.parse(accountTypes, in2);
            } catch (IOException ex) {
                AppLogger.logSevereResourceWithCause(ex, R.string.err_generic_error, ex.getClass().getCanonicalName(), ex.getLocalizedMessage());
            } catch (XmlPullParserException ex) {
                AppLogger.logSevereResourceWithCause(ex, R.string.err_generic_error, ex.getClass().getCanonicalName(), ex.getLocalizedMessage());
            } catch (SAXException ex) {
                AppLogger.logSevereResourceWithCause(ex, R.string.err_generic_error, ex.getClass().getCanonicalName(), ex.getLocalizedMessage());
            } catch (InstantiationException ex) {
                AppLogger.logSevereResourceWithCause(ex, R.string.err_generic_error, ex.getClass().getCanonicalName(), ex.getLocalizedMessage());
            } catch (IllegalAccessException ex) {
                AppLogger.logSevereResourceWithCause(ex, R.string.err_generic_error, ex.getClass().getCanonicalName(), ex.getLocalizedMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // If there's an error closing, just ignore it.
                    }
                }
                if (in2 != null) {
                    try {
                        in2.close();
                    } catch (IOException e) {
                        // If there's an error closing, just ignore it.
                    }
                }
            }
        }
    }

    /**
     * Builds the account types XML from the bundle and parses it into the account type definitions.
     *
     * @param bundle the bundle
     */
    private void parseAccountTypes(Bundle bundle) {
        try {

            // These arguments match the keys written in loadAccountTypes:
            // "com.ibm.mobile.connections", then "accountType", joined by ".".
            String accountTypesXML = buildAccountTypesXml(bundle, "com.ibm.mobile.connections", "accountType", ".", true);
            AppLogger.logFine("accountTypesXML accountTypesXML="+accountTypesXML);

            // A null result means there are neither tree sections nor URL-only accounts, and
            // accountTypes is then left unchanged.
            if (accountTypesXML != null) {
                StringReader reader = new StringReader(accountTypesXML);
                this.accountTypes = new AccountTypes();
                XmlRawCapture.parse(accountTypes, reader);
                AppLogger.logFine("parsed accountTypes parsed accountTypes size="+accountTypes.getAccountType().size());
                AppLogger.logFine("parsed accountTypes parsed accountTypes="+accountTypes);
                AppLogger.logFine("parsed accountTypes parsed accountType="+accountTypes.getAccountType());
            }
        } catch (IOException ex) {
            AppLogger.logSevereResourceWithCause(ex, R.string.err_generic_error, ex.getClass().getCanonicalName(), ex.getLocalizedMessage());
        } catch (XmlPullParserException ex) {
            AppLogger.logSevereResourceWithCause(ex, R.string.err_generic_error, ex.getClass().getCanonicalName(), ex.getLocalizedMessage());
        } catch (SAXException ex) {
            AppLogger.logSevereResourceWithCause(ex, R.string.err_generic_error, ex.getClass().getCanonicalName(), ex.getLocalizedMessage());
        } catch (InstantiationException ex) {
            AppLogger.logSevereResourceWithCause(ex, R.string.err_generic_error, ex.getClass().getCanonicalName(), ex.getLocalizedMessage());
        } catch (IllegalAccessException ex) {
            AppLogger.logSevereResourceWithCause(ex, R.string.err_generic_error, ex.getClass().getCanonicalName(), ex.getLocalizedMessage());
        }
    }

    /**
     * Builds up the account types XML based on the passed in data
     *
     * @param bundle the bundle containing the account type keys and their values
     * @param propertyPrefix the prefix for the keys in the bundle
     * @param prefix the prefix for each account type field name
     * @param delimiter the delimiter separating each field name
     * @param propertyFile flag passed on to the bundle tree parser
     * @return the account types XML, or null if there are no account types
     */
    private String buildAccountTypesXml(Bundle bundle, String propertyPrefix,
                                        String prefix, String delimiter, boolean propertyFile) {

        Map<String, String> mapNames = new HashMap<String, String>();
        mapNames.put("accountListingText", "name");

        // Add any URL-only accounts to the list
        ArrayList<Account> urlOnlyAccounts = null;
        // URL-only accounts are listed only when AppSettings.isGoodProviderPresent() is true.
        // Otherwise only the bundle's own sections appear.
        if (AppSettings.isGoodProviderPresent()) {
            urlOnlyAccounts = getUrlOnlyAccounts(bundle);
        }

        PolicyTree tree = PolicyTreeParser.parseBundleTree(
                bundle, propertyPrefix, prefix, delimiter, propertyFile, mapNames);

        String accountTypesXML = null;
        // XML is produced when the tree has at least one section or there is at least one URL-only
        // account. Otherwise null is returned.
        if (((tree != null) && (tree.getKeys().size() > 0)) ||
            ((urlOnlyAccounts != null) && (urlOnlyAccounts.size() > 0))) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            // The root declares the Atom namespace. The primary and secondary listing texts are
            // always the app_name and select_account_type resource references, whatever the bundle
            // holds.
            String attributes = "xmlns=\"http://www.w3.org/2005/Atom\"";
            buffer.append("<AccountTypes").append(" ").append(attributes).append(">\n");
            buffer.append("\t<").append("accountListingPrimaryText").append(">");
            buffer.append(PackageNames.basePackage).append(":string/app_name").append("</");
            buffer.append("accountListingPrimaryText").append(">\n");
            buffer.append("\t<").append("accountListingSecondaryText").append(">");
            buffer.append(PackageNames.basePackage).append(":string/select_account_type").append("</");
            buffer.append("accountListingSecondaryText").append(">\n");

            if (tree != null) {
                Iterator<String> keyIter = tree.getKeys().iterator();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    Map<String, Object> mapTree = tree.getSection(key);
                    String name = AccountPolicies.getPolicyString("name", mapTree);
                    // A section whose name is empty is dropped entirely, together with all its
                    // other fields.
                    if (!TextUtils.isEmpty(name)) {
                        buffer.append("\t<").append("AccountType").append(">\n");
                        boolean idFound = false;
                        boolean urlFound = false;
                        for (String iterKey: mapTree.keySet()) {
                            String iterValue = AccountPolicies.getPolicyString(iterKey, mapTree);
                            if (iterKey.equals("id")) {
                                idFound = true;
                            }
                            if (iterKey.equals("url")) {
                                urlFound = true;
                            }
                            appendXmlElement(buffer, iterKey, iterValue);
                        }
                        // Without an id, derive one from whether a url was given.
                        if (idFound == false) {
                            // A section that gives a url gets id "url" and does not prompt for the
                            // server URL. A section without one gets id "different" and does
                            // prompt for it. Both prompt for the account name.
                            String naturalId = "url";
                            if (urlFound == false) {
                                naturalId = "different";
                            }
                            appendXmlElement(buffer, "id", naturalId);
                            if (urlFound == false) {
                                appendXmlElement(buffer, "displayServerUrl", "true"); // When we prompt for "different", also prompt for the url
                            } else {
                                appendXmlElement(buffer, "displayServerUrl", "false"); // We hard-coded the url so don't prompt
                            }
                            appendXmlElement(buffer, "displayAccountName", "true");
                        }
                        buffer.append("\t</").append("AccountType").append(">\n");
                    }
                }
            }

            // Add any URL-only accounts to the list
            if (urlOnlyAccounts != null) {
                // Each URL-only account becomes its own entry with id "url", carrying its stored
                // name and URL and prompting for both the server URL and the account name.
                for (Account account: urlOnlyAccounts) {
                    buffer.append("\t<").append("AccountType").append(">\n");
                    appendXmlElement(buffer, "name", account.getAccountName());
                    appendXmlElement(buffer, "url", account.getUrl());
                    appendXmlElement(buffer, "id", "url");
                    appendXmlElement(buffer, "displayServerUrl", "true");
                    appendXmlElement(buffer, "displayAccountName", "true");
                    buffer.append("\t</").append("AccountType").append(">\n");
                }
            }

            buffer.append("</AccountTypes>\n");
            accountTypesXML = buffer.toString();
        }
        return accountTypesXML;
    }

    /**
     * Gets URL-only accounts from AccountManager2 and returns them as a list.
     *
     * @param bundle the bundle to read the accounts from
     * @return the list of accounts that have a url but no user name
     */
    private static ArrayList<Account> getUrlOnlyAccounts(Bundle bundle) {
        PolicyTree config = AccountManager2.readConfigBundle(bundle);
        ArrayList<Account> loadedAccounts = AccountManager2.buildAccountsFromConfig(config, null);
        ArrayList<Account> urlOnlyAccounts = new ArrayList<Account>();

        if (loadedAccounts != null && loadedAccounts.size() > 0) {
            for (Account acc : loadedAccounts) {
                // An account counts as URL-only when its URL is non-null and its user name is null
                // or empty. An empty URL string still qualifies.
                if (acc.getUrl() != null && TextUtils.isEmpty(acc.getUsername())) {
                    urlOnlyAccounts.add(acc);
                }
            }
        }
        return urlOnlyAccounts;
    }

    /**
     * Helper method to append an XML element with the given name and value.
     *
     * @param buffer the string buffer
     * @param name the name of the tag
     * @param value the value of the element
     */
    private void appendXmlElement(StringBuffer buffer, String name, String value) {
        // The name is written as given. The value is written with its XML special characters escaped.
        String text = (value != null) ? TextUtils.htmlEncode(value) : null;
        buffer.append("\t\t<").append(name).append(">").append(text).append("</").append(name).append(">\n");
    }

    /**
     * Gets the cached Bundle containing the account type data
     *
     * @return the cached bundle, or null if none was set
     */
    public static Bundle getCachedBundle() {
        return cachedBundle;
    }

    /**
     * Sets the cached Bundle containing the account type data that will be used by the application.
     * A non-null bundle also resets the singleton instance.
     *
     * @param bundle the bundle to copy, or null
     */
    public static synchronized void setCachedBundle(Bundle bundle) {
        // The bundle is stored as a clone, so keys the caller later adds or removes do not reach
        // the cache. A non-null bundle also drops the singleton, so the next getInstance() builds
        // a fresh registry whose first load parses this bundle.
        cachedBundle = (bundle != null) ? (Bundle)bundle.clone() : null;
        if (cachedBundle != null) {
            // A null bundle clears the cache but keeps the existing instance and any account types
            // it has already loaded.
            instance = null;
        }
    }

    /**
     * Initialize the AccountTypeRegistry from the supplied bundle
     *
     * @param context the context
     * @param configBundle the bundle with the account type data
     * @return always a successful result with no message
     */
    public static Pair<Boolean, String> initialize(Context context, Bundle configBundle) {
        // This always reports success with a null message. The bundle is only cached here, and
        // parsing happens on first use of the new instance.
        final Pair<Boolean, String> result = new Pair<Boolean, String>(true, null);
        setCachedBundle(configBundle);
        return result;
    }

    /**
     * Gets the account type used for a different account
     *
     * @return the shared "different" account type
     */
    public static AccountType getDifferentAccountType() {
        // The instance is built on the first call and the same object is returned afterwards. Its
        // name and URL are never set here.
        if (differentAccountType == null) {
            AccountType type = new AccountType();
            type.setDisplayAccountName(true);
            type.setDisplayServerUrl(true);
            type.setId("different");
            differentAccountType = type;
        }
        return differentAccountType;
    }
}
