/*
 * Loads the home-screen launcher configuration (URI match 16) and applies it to the active
 * account, the server settings and the stored list of services. getBundle sends the locale and
 * screen density, and the result is cached under "/Configuration" for the cacheTimeout window.
 * handleResult acts only on a config with a non-null identifier: it updates the account and
 * version settings, stores the services chosen by filterServices, then sets the role, purges
 * favorites when needed and clears the service cache. filterServices combines the disabled and
 * excluded service sets from app settings with flags gathered while scanning the server's list,
 * then appends synthetic Downloads, people, Favorites and orient entries.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.homescreen.model.ConnectionsService;
import com.ibm.lotus.connections.mobile.homescreen.model.LauncherConfig;
import com.ibm.lotus.connections.mobile.pages.ServiceIconResolver;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.ModelObject;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/*
 * Loads the meta data for the homescreen launcher
 */
public class LauncherConfigService extends BaseDataService {
    /**
     * Static and non-final, so the value in milliseconds (300000) is shared by all instances and
     * is what getCacheTime returns for every URI.
     */
    private static int cacheTimeout = 5 * 60 * 1000; // default to 5 minute
                                                     // refresh window

    @Override
    public String getCacheKey(Uri uri) {
        String rval = null;
        // Only the launcher configuration match has a cache key; any other URI gives null.
        switch (ConnectionsServicesProvider.getUriMatcher().match(uri)) {
        case 16: // launcher configuration
            rval = "/Configuration";
            break;
        }
        return rval;
    }

    @Override
    public long getCacheTime(Uri uri) {
        return cacheTimeout;
    }

    @Override
    public Bundle getBundle(Uri uri, Bundle params) {
        Bundle query = super.getBundle(uri, params);
        switch (ConnectionsServicesProvider.getUriMatcher().match(uri)) {
        case 16:
            // The language comes from Locale.toString, e.g. "en_US", and the density from the
            // application context.
            String dpiRes = String.valueOf(LotusUtils.getScreenDensity(ConnectionsApplication.getAppContext()));
            query.putString("lang", Locale.getDefault().toString());
            query.putString("screenDensity", dpiRes);
            break;
        }

        return query;
    }

    @Override
    public String getServiceName(Uri uri) {
        return "homepage";
    }

    @Override
    public ModelObject createModel(Uri uri) {
        // The switch does not change the result: every URI gets a new LauncherConfig.
        switch (ConnectionsServicesProvider.getUriMatcher().match(uri)) {
        case 16:
        case 4112:
            break;
        }
        return new LauncherConfig();
    }

    @Override
    public List<?> getElements(Uri uri, ModelObject data) {
        try {
            // Items are returned only for matches 16 and 4112; data that is not a LauncherConfig
            // is logged and yields null.
            switch (ConnectionsServicesProvider.getUriMatcher().match(uri)) {
            case 16:
            case 4112:
                return ((LauncherConfig) data).getItems();
            }
        } catch (ClassCastException e) {
            AppLogger.logFineThrowable(e);
            return null;
        }
        return null;
    }

    @Override
    protected void handleResult(DataService ds, int load_type, Uri uri, Bundle params, ModelObject data, List<?> parts)
            throws IOException {
        LauncherConfig dataObject = ((LauncherConfig) data);
        // A config without an identifier leaves the account, settings and stored entries
        // unchanged.
        if (dataObject.getIdentifier() != null) {

            ServerConfig serverConfig = ServerConfig.getCurrentInstance();

            // The account and version settings are written before the entries are stored, and
            // clearServiceCache runs last so later lookups see the new entries and settings.
            updateAccount(dataObject);

            updateVersionSettings(serverConfig, dataObject);

            // The DataService itself is passed as the Context that filterServices uses for icons
            // and labels.
            List<ConnectionsService> items = filterServices(ds, dataObject.getItems());
            ds.updateEntries(load_type, uri, data, items);
            serverConfig.setRole(dataObject.getRole());
            if (!ServerConfig.getCurrentInstance().isFavoritesNavigationEnabled()) {
                // Remove stored favorites entries while favorites navigation is disabled.
                ds.getContentResolver().delete(ConnectionsServicesProvider.favoritesUri, null, null);
            }
            serverConfig.clearServiceCache();
        }
    }

    /**
     * The user id and org name are overwritten only when the server sends non-empty values, but
     * the org id is always written and defaults to "0"; the account is then persisted.
     */
    private void updateAccount(LauncherConfig dataObject) {
        Account account = AccountManager2.getActiveAccount();

        if (!TextUtils.isEmpty(dataObject.getUserId())) {
            account.setUserId(dataObject.getUserId());
        }
        String orgId = "0";
        if (!TextUtils.isEmpty(dataObject.getOrgid())) {
            orgId = dataObject.getOrgid();
        }
        account.setOrgId(orgId);
        if (!TextUtils.isEmpty(dataObject.getOrgname())) {
            account.setOrgName(dataObject.getOrgname());
        }
        AccountManager2.updateAccount(account);
    }

    /**
     * An empty field keeps the stored value, except for nested folders, which is always written: "
     * TRUE " trims and parses to true, while null or "yes" gives false.
     */
    private void updateVersionSettings(ServerConfig serverConfig, LauncherConfig dataObject) {
        if (!TextUtils.isEmpty(dataObject.getVersion())) {
            serverConfig.setServerVersion(dataObject.getVersion());
        }
        if (!TextUtils.isEmpty(dataObject.getBuild())) {
            serverConfig.setServerBuild(dataObject.getBuild());
        }
        if (!TextUtils.isEmpty(dataObject.getConnectionsVersion())) {
            serverConfig.setConnectionsVersion(dataObject.getConnectionsVersion());
        }
        if (!TextUtils.isEmpty(dataObject.getCapabilities())) {
            serverConfig.setCapabilities(dataObject.getCapabilities());
        }
        if (!TextUtils.isEmpty(dataObject.getUserName())) {
            ServerConfig.getCurrentInstance().setStringPrefByResource("profiles",
                    R.string.key_profiles_name, dataObject.getUserName());
        }
        if (!TextUtils.isEmpty(dataObject.getScheme())) {
            ServerConfig.getCurrentInstance().setServerScheme(dataObject.getScheme());
        }
        if (!TextUtils.isEmpty(dataObject.getAuthority())) {
            ServerConfig.getCurrentInstance().setServerAuthority(dataObject.getAuthority());
        }
        String nestedFolders = dataObject.getAllowNestedFolders();
        boolean areNestedFoldersAllowed = (nestedFolders != null && Boolean.parseBoolean(nestedFolders.trim()));
        serverConfig.setNestedFoldersAllowed(areNestedFoldersAllowed);
    }

    @Override
    protected boolean isNotFound(Uri uri, int status_code, int entity_length) {
        return false;
    }
    
    @VisibleForTesting
    List<ConnectionsService> filterServices(Context context, List<ConnectionsService> services) {
        List<ConnectionsService> newItems = new ArrayList<ConnectionsService>();
        if (services == null || services.size() == 0) {
            return newItems;
        }
        // The exclusion set already contains the disabled names and is checked with the lowercased
        // service name, while the disabled set is checked with the name as given.
        Set<String> serviceExclusions = getExcludedServices(); 
        Set<String> disabledServices = this.getDisabledServices();
        
        boolean addFilesSync = false;
        boolean addContactsOpenSocial = false;
        boolean addFiles = false;
        boolean addCommunities = false;
        boolean addOrient = false;
        
        for (ConnectionsService service : services) {
            // Every service receives its icon before any filtering, including ones later skipped.
            service.setImage(ServiceIconResolver.iconNameForService(service, context));
            if ("filesync".equalsIgnoreCase(service.getName())) {
                // Without downloads allowed, filesync is skipped and never returned. With
                // downloads, it is hidden and dropped only when both files and communities are
                // disabled. Otherwise it runs through the normal checks and suppresses the
                // Downloads item.
                if (ServerConfig.getCurrentInstance().isDownloadAllowed()) {

                    // filesync is dropped only when both files and communities are disabled
                    if(disabledServices.contains("files") 
                        && disabledServices.contains("communities")){
                        service.setDisplayInLauncher(false);
                        continue;
                    } else{
                        addFilesSync = true;
                    }
                } else {
                    continue;
                }
            }
            // The branches form an else-if chain, so each service sets at most one flag; people
            // counts only while "profiles" is not disabled.
            if ( "people".equalsIgnoreCase(service.getName()) && !disabledServices.contains("profiles") ) {
                addContactsOpenSocial = true;
            } else if ("files".equalsIgnoreCase(service.getName()) && !disabledServices.contains("files") ) {
                addFiles = true;
            } else if ("communities".equalsIgnoreCase(service.getName()) && !disabledServices.contains("communities") ) {
                addCommunities = true;
            } else if ("homepage".equalsIgnoreCase(service.getName())  && !disabledServices.contains("homepage") ) {
                // updates navigation follows the launcher setting of the homepage service
                ServerConfig.getCurrentInstance().setUpdatesNavigationEnabled(service.getDisplayInLauncherAsBoolean());
            } else if ("orient".equalsIgnoreCase(service.getName())) {
                addOrient = true;
            }
            
            // searchable services keep only the path portion of an absolute server URL
            if (ServerConfig.isSearchableService(service.getName()) && service.getServer() != null) {
                try {
                    URI uri = URI.create(service.getServer());
                    if (uri.isAbsolute()) {
                        String linkUrl = service.getServer();
                        int index = service.getServer().indexOf(uri.getAuthority());
                        //remove the scheme + hostname+ port
                        service.setServer( linkUrl.substring(index + uri.getAuthority().length() ));                    
                    }
                } catch (Exception e) { }
            }
            
            // excluded services are hidden from the launcher
            if (serviceExclusions.contains(service.getName().toLowerCase())) {
                service.setDisplayInLauncher(false);
            }
                                            
            // only add to the return list if it is not disabled
            if (!disabledServices.contains(service.getName())) {
                newItems.add(service);
            }
        }
        
        // Add Downloads if FilesSync is not there, but downloads and Files or Communities are
        if (!addFilesSync && ((ServerConfig.getCurrentInstance().isDownloadAllowed() && (addFiles || addCommunities))
                              || FileTransferManager.hasTransfers())) {
            // The entry is also added whenever FileTransferManager reports transfers, even without
            // download permission or a files or communities service. It is never added once a
            // filesync service has been kept.
            ConnectionsService downloads = new ConnectionsService();
            downloads.setDisplayInLauncher(true);
            downloads.setImage(ServiceIconResolver.iconNameForKey("filesync", context));
            downloads.setLabel(context.getString(R.string.download_history));
            downloads.setLabel_singular(context.getString(R.string.download_history));
            downloads.setLink("../downloads");
            downloads.setServer("/downloads");
            downloads.setName("downloads");
            newItems.add(downloads);
        }
        // Add opensocial contacts for lotus live when no people service is returned.
        if (!addContactsOpenSocial && ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
            // Hidden from the launcher and rooted at "/", so it gives a people service to callers
            // that look one up without showing a tile.
            ConnectionsService opensocial = new ConnectionsService();
            opensocial.setDisplayInLauncher(false);
            opensocial.setImage(ServiceIconResolver.iconNameForKey("people", context));
            opensocial.setLabel(context.getString(R.string.contacts_open_social));
            opensocial.setLabel_singular(context.getString(R.string.contacts_open_social));
            opensocial.setLink("../");
            opensocial.setServer("/");
            opensocial.setName("people");
            newItems.add(opensocial);
        }
        
        // A pinned Favorites item.
        if (ServerConfig.getCurrentInstance().isFavoritesNavigationEnabled()) {
            // Favorites is a launcher-only item with no icon, link or server path.
            ConnectionsService newFavorites = new ConnectionsService();
            newFavorites.setDisplayInLauncher(true);
            newFavorites.setLabelAsString(context.getString(R.string.coachmark_nav_favorites_title));
            newFavorites.setLabel_singularAsString(context.getString(R.string.favorite));
            newFavorites.setName("favorites");
            newItems.add(newFavorites);
        }

        // add orient for specific accounts and servers when the server did not return it
        if (!addOrient) {
            // Because && binds tighter than ||, the null check on the username guards only the
            // first test, while the URL tests run on their own; the regex accepts "autotest"
            // followed by 0 to 19.
            Account account = ServerConfig.getCurrentInstance().getAccount();
            if (account.getUsername() != null && account.getUsername().endsWith(".qa_workload_user@qa-tenant.example")
                    || account.getUrl().contains("qa-host-one.example")
                    || account.getUrl().contains("qa-host-two.example")
                    || account.getUrl().matches(".*autotest(\\d|1\\d)\\.qa\\.example.*")) {
                ConnectionsService orient = new ConnectionsService();
                orient.setDisplayInLauncher(false);
                orient.setLabel_singularAsString("");
                orient.setLink("../social");
                orient.setName("orient");
                orient.setServer("/social");
                orient.setLabel("orient");
                newItems.add(orient);
            }
        }
                
        return newItems;
    }
    
    @VisibleForTesting
    Set<String> getDisabledServices () {
        return AppSettings.getInstance().getSettingsStore().readStringSetOr("DisabledServices", new HashSet<String>());
    }
    
    /**
     * Returns a new set each call holding the disabled names plus the optional
     * "LauncherExcludedServices" set, so callers may change it freely.
     */
    public Set<String> getExcludedServices () {
        Set<String> serviceExclusions = new HashSet<String>();
        // disabled services also count as excluded, just combine prefs
        serviceExclusions.addAll( getDisabledServices());
        
        Set<String> excludedServices = AppSettings.getInstance().getSettingsStore()
                .readStringSetOr("LauncherExcludedServices", (Set<String>) null);
        if (excludedServices != null) serviceExclusions.addAll(excludedServices);
        
        return serviceExclusions;
    }
}
