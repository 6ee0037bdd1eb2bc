package com.ibm.lotus.connections.mobile.support.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.ibm.lotus.actioncenter.interfaces.ActionCenterHost;
import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.actioncenter.models.UpdateEntry;
import com.ibm.lotus.actioncenter.utilities.ItmEntryCache;
import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.PackageNames;
import com.ibm.lotus.connections.mobile.PasscodePolicyAdapter;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.accounts.model.PasscodePolicy;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.args.EditorIntents;
import com.ibm.lotus.connections.mobile.auth.OauthAuthentication;
import com.ibm.lotus.connections.mobile.coachmarks.CoachmarkManager;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.FileVersion;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.homescreen.model.ConnectionsService;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamUrns;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamsNavigator;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.config.InactivityTimeoutActivity;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenItem;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.pages.news.NewsIntentFactory;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.services.BaseDataService;
import com.ibm.lotus.connections.mobile.services.BlogsHelper;
import com.ibm.lotus.connections.mobile.services.ContactsServiceProvider;
import com.ibm.lotus.connections.mobile.services.LocationService;
import com.ibm.lotus.connections.mobile.services.UriRouter;
import com.ibm.lotus.connections.mobile.services.search.ContentSearchAPIHelper;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.accounts.PasscodeManager;
import com.ibm.lotus.connections.mobile.views.PressRestrictedWebView;
import com.pelrara.android.common.AppPreferences;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.crypto.AppCrypto;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;
import com.pelrara.android.common.model.JsonModelSerializer;
import com.galvonor.passcode.PasscodeService;
import com.galvonor.passcode.PasscodeType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.net.ssl.SSLProtocolException;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.MalformedChunkCodingException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-account access to the server configuration and to the settings delivered by the mobile configuration.
 */
public class ServerConfig
{
    public com.ibm.lotus.actioncenter.utilities.ItmEntryCache getItmCache()
    {
    	return getActionCenterContext().getSettingsPanel();
    }

    public synchronized ActionCenterHost getActionCenterContext()
    {
        if (actionCenterContext == null) {
            actionCenterContext = new ActionCenterAdapter();
        }
        return actionCenterContext;
    }
    
    private class ActionCenterAdapter implements ActionCenterHost {

    	private ItmEntryCache cache;
    	
	    public ActionCenterAdapter() {
	    	cache = new ItmEntryCache(this);
		}
	    
		@Override
		public Context getContext() {
			return ConnectionsApplication.getAppContext();
		}

		@Override
		public ItmEntryCache getSettingsPanel() {			
			return cache;
		}

		@Override
		public String getAccountId() {
			return buildUrl("");
		}

		@Override
		public String getUserName() {
			return AccountManager2.getActiveAccount().getUsername();
		}
		
		private HttpResponse postJson(String url, String json, Map<String, String> headers){
			HttpResponse resp = null;
			try {
	            HttpPost postRequest = new HttpPost(url);
	            String authHeader = getBearerToken();
	            if (authHeader != null) {
	                postRequest.addHeader("authorization", authHeader);
	            }
	            postRequest.addHeader("Content-Type", "application/json");
	            
	            addHeaders(postRequest, headers);
	            
	            if (json != null) {
	                StringEntity entity = new StringEntity(json, "UTF-8");
	                postRequest.setEntity(entity);
	            }

				resp = HttpManager.getInstance().execute(postRequest);

			} catch (IOException e) {
				AppLogger.logWarningWithCause(e, R.string.err_generic_error, e.getClass().getCanonicalName(), e.getLocalizedMessage());
			}
			return resp;

		}
		
		private String sendJson(String url, String json, Map<String, String> headers) {
			String locString = null;
			HttpResponse resp = null;
			try {
				
				resp = postJson(url, json, headers);
				
				if (resp != null) {
					int statusCode = resp.getStatusLine().getStatusCode();
					if (statusCode == 200 || statusCode == 201) {
						if (resp.getEntity() != null) {
							locString = EntityUtils.toString(resp.getEntity(), "UTF-8");
						}
					}
				}
			} catch (IOException e) {
				AppLogger.logWarningWithCause(e, R.string.err_generic_error, e.getClass().getCanonicalName(), e.getLocalizedMessage());
			} finally {
				MobileFileUtils.consumeResponse(resp);
			}
			return locString;
		}
		
		private void addHeaders(HttpRequestBase req,  Map<String, String> headers) {
			if (headers != null) {
				for(Map.Entry<String,String> keyAndVal : headers.entrySet()){
		            req.addHeader(keyAndVal.getKey(), keyAndVal.getValue());
	            }
			}
		}

		@Override
		public String getPreferenceWithDefault(String url, String initialUserPreferences) {
			return sendJson(url, initialUserPreferences, null);
		}

		@Override
		public String getPreference(String url) {
			String locString = null;
			HttpResponse resp = null;
			try {
				HttpGet getRequest = new HttpGet(url);
	            String authHeader = getBearerToken();
	            if (authHeader != null) {
	                getRequest.addHeader("authorization", authHeader);
	            }

				resp = HttpManager.getInstance().execute(getRequest);
				int statusCode = resp.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					if (resp.getEntity() != null) {
						locString = EntityUtils.toString(resp.getEntity(), "UTF-8");
					}
				}
			} catch (IOException e) {
				AppLogger.logWarningWithCause(e, R.string.err_generic_error, e.getClass().getCanonicalName(), e.getLocalizedMessage());
			} finally {
				MobileFileUtils.consumeResponse(resp);
			}
			return locString;			
		}
		
		private boolean supportsMethodOverride() {
			return getCurrentInstance() != null && getCurrentInstance().hasCapability(23);
		}

		@Override
		public String getLocalizedString(String url, String flagMap) {
			String locString = null;
			HttpResponse resp = null;
			try {
				if(!supportsMethodOverride()) {
					HttpPut putRequest = new HttpPut(url);
		            String authHeader = getBearerToken();
		            if (authHeader != null) {
		                putRequest.addHeader("authorization", authHeader);
		            }
		            
		            putRequest.addHeader("Content-Type", "application/json");
		            putRequest.addHeader("Accept", "application/json");
	
		            StringEntity entity = new StringEntity(flagMap, "UTF-8");
		            putRequest.setEntity(entity);
		            
					resp = HttpManager.getInstance().execute(putRequest);
					
					int statusCode = resp.getStatusLine().getStatusCode();
					if (statusCode == 200 || statusCode == 201) {
						if (resp.getEntity() != null) {
							locString = EntityUtils.toString(resp.getEntity(), "UTF-8");
						}
					}
				} else {
					Map<String, String> headers = new HashMap<String, String>();
			        headers.put("x-http-method-override", "PUT");
					locString = sendJson(url, flagMap, headers);
				}
			} catch (IOException e) {
				AppLogger.logWarningWithCause(e, R.string.err_generic_error, e.getClass().getCanonicalName(), e.getLocalizedMessage());
			} finally {
				MobileFileUtils.consumeResponse(resp);
			}
			return locString;
		}

		@Override
	    public Cipher createCipher(int cipherMode, String flagSession) {
	        Cipher cipher = null;
	        try
	        {
	            cipher = AppCrypto.getInstance().createCipher(cipherMode, flagSession.getBytes());
	        }
	        catch (Exception e)
	        {
	            AppLogger.logError(e);
	        }

	        return cipher;
	    }

		@Override
		public boolean isFlagSet(String url) {
			HttpResponse resp = null;
			boolean locResult = false;
			try {
				if(supportsMethodOverride()) {
			        Map<String, String> headers = new HashMap<String, String>();
			        headers.put("x-http-method-override", "DELETE");
			        resp = postJson(url, null, headers);
				} else {
					HttpDelete delRequest = new HttpDelete(url);
		            String authHeader = getBearerToken();
		            if (authHeader != null) {
		                delRequest.addHeader("authorization", authHeader);
		            }
		            resp = HttpManager.getInstance().execute(delRequest);
				}
				
				int statusCode = (resp != null) ? resp.getStatusLine().getStatusCode() : 0;
				if (statusCode == 200) {
					locResult = true;
				}
			} catch (IOException e) {
				AppLogger.logWarningWithCause(e, R.string.err_generic_error, e.getClass().getCanonicalName(), e.getLocalizedMessage());
			} finally {
				MobileFileUtils.consumeResponse(resp);
			}
			return locResult;
		}

		@Override
		public void bindItemIcon(ITMEntry entry, ImageView iconImageView) {
			if (entry.getImage() != null && getAccount() != null && getAccount().getActualServerAuthority().equals(Uri.parse(entry.getImage().getUrl()).getAuthority())) {
				if ("community".equals(entry.getType())) {
					CommunityUtils.loadImage(iconImageView, entry.getMetadata().getExId(), null, false, null);
				}
				else {
					ProfileHelper.loadProfilePhoto(iconImageView, entry.getMetadata().getExId(), null, false);
				}
			}
			
		}

		@Override
		public void bindUpdateIcon(UpdateEntry update, ImageView iconImageView) {
			String itemLink = update.getActor().getId();
			if (itemLink.startsWith(ActivityStreamUrns.PROFILE_PREFIX)){
				ProfileHelper.loadProfilePhoto(iconImageView, ActivityStreamUrns.extractId(itemLink), null, true);
	        }
	        else {
	        	CommunityUtils.loadImage(iconImageView, ActivityStreamUrns.extractId(itemLink), null, true);
	        }
		}

		@Override
		public boolean isAppInstalled(Context these, String messageId, String itemLink) {
			boolean result = false;
			Intent intent = IntentUtils.createUrlIntent(ConnectionsApplication.getAppContext(), messageId, itemLink);
			if (intent != null) {
				ConnectionsLauncher.launch(these, intent);
				result = true;
			}
			return result;
		}

		@Override
		public boolean isFeatureEnabled(Context context, String feature, String itemLink) {
			if ("people".equals(itemLink)) {
				ProfileHelper.openProfile(context, feature);
			}
			else if ("community".equals(itemLink)) {
				CommunityUtils.openCommunity(context, feature);
			}
			else {
				return false;
			}
			return true;
		}
    }
    
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
    public static Map<String, String> singularLabels = null;
	public static Map<String, String> pluralLabels = null;
    
    /**
     * Keys cleared before a new mobile configuration is applied.
     */
    protected static final String [] restrictedKeys = new String [] {"AllowImport", "GeoLocationReportUrl", "GeoLocationReportingType", "GeoLocationReportingFrequency"};

    
    public static Map<String, String> getSingularLabels() {
		if (singularLabels == null) {
			singularLabels= new HashMap<String, String>(9);
			
			singularLabels.put("activities", ConnectionsApplication.getAppContext().getString(R.string.activity));
			singularLabels.put("dogear", ConnectionsApplication.getAppContext().getString(R.string.bookmark));
			singularLabels.put("blogs", ConnectionsApplication.getAppContext().getString(R.string.blog));
			singularLabels.put("communities", ConnectionsApplication.getAppContext().getString(R.string.community));
			singularLabels.put("files", ConnectionsApplication.getAppContext().getString(R.string.file));
			singularLabels.put("filesync", ConnectionsApplication.getAppContext().getString(R.string.filesync));
			singularLabels.put("downloads", ConnectionsApplication.getAppContext().getString(R.string.download_history));
			singularLabels.put("profiles", ConnectionsApplication.getAppContext().getString(R.string.profile));
			singularLabels.put("people", ConnectionsApplication.getAppContext().getString(R.string.contacts_open_social));
			singularLabels.put("wikis", ConnectionsApplication.getAppContext().getString(R.string.wiki));
			singularLabels.put("forums", ConnectionsApplication.getAppContext().getString(R.string.forum));
			singularLabels.put("metrics", ConnectionsApplication.getAppContext().getString(R.string.metrics));
		}
		
        return singularLabels;
    }
    
    public static Map<String, String> getPluralLabels() {
		if (pluralLabels == null) {
			pluralLabels= new HashMap<String, String>(9);
			
			pluralLabels.put("activities", ConnectionsApplication.getAppContext().getString(R.string.activities));
			pluralLabels.put("dogear", ConnectionsApplication.getAppContext().getString(R.string.bookmarks));
			pluralLabels.put("blogs", ConnectionsApplication.getAppContext().getString(R.string.blogs));
			pluralLabels.put("communities", ConnectionsApplication.getAppContext().getString(R.string.communities));
			pluralLabels.put("files", ConnectionsApplication.getAppContext().getString(R.string.files));
			pluralLabels.put("filesync", ConnectionsApplication.getAppContext().getString(R.string.filesync));
			pluralLabels.put("downloads", ConnectionsApplication.getAppContext().getString(R.string.downloads));
			pluralLabels.put("profiles", ConnectionsApplication.getAppContext().getString(R.string.profiles));
			pluralLabels.put("people", ConnectionsApplication.getAppContext().getString(R.string.contacts_network));
			pluralLabels.put("wikis", ConnectionsApplication.getAppContext().getString(R.string.wiki));
			pluralLabels.put("forums", ConnectionsApplication.getAppContext().getString(R.string.forums));
			pluralLabels.put("metrics", ConnectionsApplication.getAppContext().getString(R.string.metrics));
			pluralLabels.put("ideationblog", ConnectionsApplication.getAppContext().getString(R.string.ideation_blogs));
		}
		
        return pluralLabels;
    }
    
    private static Map<Long, ServerConfig> accountInstances = null;
    
    /**
     * Gets an instance of <code>ServerConfig</code> for the current account.
     * 
     * @return a <code>ServerConfig</code> instance
     */
    public static ServerConfig getCurrentInstance()
    {
        Account account = AccountManager2.getActiveAccount();
        
        return forAccount(account);
    }

    /**
     * Gets an instance of <code>ServerConfig</code> for the given account.
     * 
     * @param account is the <code>Account</code> to obtain a <code>ServerConfig</code> instance for.
     * @return a <code>ServerConfig</code> instance, or null if no account is given.
     */
    public static ServerConfig forAccount(Account account) {
		ServerConfig serverConfig = null;
		if (account != null) {
			if (accountInstances == null) {
				accountInstances = new HashMap<Long, ServerConfig>();
			} else {
				serverConfig = accountInstances.get(account.getIdAsLong());
			}

			if (serverConfig == null) {
				serverConfig = new ServerConfig(account.getIdAsLong());
				accountInstances.put(account.getIdAsLong(), serverConfig);
			}
		}

		return serverConfig;
	}

    
    /**
     * Determines if the <code>ServerConfig</code> has an account.
     * 
     * @return a flag indicating if an account was found
     */
    public static boolean hasAccount() {
		return getCurrentInstance()!=null;
	}

    /**
	 * Clears the cached services and the per-account instances.
     */
    public static void clearInstances() {
    	ConnectionsServicesProvider.clearServiceCache();
        if (accountInstances != null)
        {
            accountInstances.clear();
        }
   }
    
    /**
     * Keep a reference to the application context
     */
	private Context appContext;
    
    /**
     * Provide central access to configured connections services
     */
    private Map<String, ConnectionsService> serviceCache;
    
    /**
     * Represents the ID of the account that provides account configuration info.
     */
    // Default to the initial state where the account is null
    private long accountId = -1;
    
    /**
     * Keep list of content scopes user has chosen
     */
    private List<String> contentScopes;
    
    /**
     * Keep a reference to the application's event handler,
     * used for propagating global settings changes.
     */
    private Handler eventHandler;
    
    /**
     * Time of the last recorded activity, used for the inactivity timeout.
     */
    private long lastActivityTime = 0;
    
    /**
     * Default navigation order for the application
     */
    private static ArrayList<String> navigationDefaults = new ArrayList<String>();

    /**
     * Represents the bearer token needed to make orient calls.
     */
    private String bearerToken;

    private ActionCenterHost actionCenterContext;
    static {
        navigationDefaults.add("favorites");
        navigationDefaults.add("updates");
        navigationDefaults.add("homepage");
        navigationDefaults.add("news");
        navigationDefaults.add("profiles");
        navigationDefaults.add("people");
        navigationDefaults.add("communities");
        navigationDefaults.add("files");
        navigationDefaults.add("filesync");
        navigationDefaults.add("wikis");
        navigationDefaults.add("forums");
        navigationDefaults.add("blogs");
        navigationDefaults.add("dogear");
        navigationDefaults.add("activities");
        navigationDefaults.add("downloads");
    }
    
    private static final ArrayList<String> knownServiceNames = new ArrayList<String>();
    static {
    	knownServiceNames.add("microblogging");
    	knownServiceNames.add("opensocial");
    	knownServiceNames.add("orient");
    	knownServiceNames.add("contacts");
    	knownServiceNames.add("people");
    	knownServiceNames.add("homepage");
    	knownServiceNames.add("activities");
    	knownServiceNames.add("dogear");
    	knownServiceNames.add("blogs");
    	knownServiceNames.add("communities");
    	knownServiceNames.add("files");
    	knownServiceNames.add("filesync");
    	knownServiceNames.add("filediff");
    	knownServiceNames.add("dm");
    	knownServiceNames.add("profiles");
    	knownServiceNames.add("search");
    	knownServiceNames.add("wikis");
    	knownServiceNames.add("forums");
    	knownServiceNames.add("news");
    	knownServiceNames.add("docs");
    	knownServiceNames.add("downloads");
    	knownServiceNames.add("status_updates");
    	knownServiceNames.add("metrics");
    	knownServiceNames.add("favorites");
    }

    @VisibleForTesting
    private ServerConfig (long id)
    {
    	accountId = id;
        appContext = ConnectionsApplication.getAppContext();
        AppSettings.getAccountStore().openNode(appContext, Long.toString(id));
        // If we've already obtained the SAML url, then set it in the serverconfig object.
        if (!TextUtils.isEmpty(AppSettings.getInstance().getSamlUrl()))
        {
        	setSamlUrl(AppSettings.getInstance().getSamlUrl());
        }
        eventHandler = null;
        
        // Disable download encryption if whole device is encrypted.
        // The encryption status is looked up by reflection.
        try {
			DevicePolicyManager dpm = (DevicePolicyManager)appContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
			Method m=dpm.getClass().getMethod("getStorageEncryptionStatus", (Class[])null);
			if (m!=null) {
				Object result = m.invoke(dpm, (Object[])null);

				if (result!=null && result instanceof Integer) {
					Field field = dpm.getClass().getField("ENCRYPTION_STATUS_ACTIVE");
					if (field!=null) {
				    	int status = field.getInt(dpm);
						AppLogger.info("DevicePolicyManager.getStorageEncryptionStatus == %d", result);
				    	if (((Integer)result).equals(status)) {
							AppLogger.info("Disabling download encryption as whole device is encrypted");
				    	    getPrefs().putBoolean(appContext.getString(R.string.key_enable_download_encryption), false).commit();
				    	}
					}
				}
			}
			
		} catch (NoSuchMethodException e) {
			AppLogger.logError(e);
		} catch (IllegalArgumentException e) {
			AppLogger.logError(e);
		} catch (IllegalAccessException e) {
			AppLogger.logError(e);
		} catch (InvocationTargetException e) {
			AppLogger.logError(e);
		} catch (SecurityException e) {
			AppLogger.logError(e);
		} catch (NoSuchFieldException e) {
			AppLogger.logError(e);
		}
        if (AppSettings.isMdmEncrypting()) {
			AppLogger.info("Disabling download encryption as MDM is managing encryption");
    	    getPrefs().putBoolean(appContext.getString(R.string.key_enable_download_encryption), false).commit();
		}
    }
    
    private PreferenceNode getPrefs()
    {
        return AppSettings.getAccountStore().findNamedChild(Long.toString(accountId));        
    }
    
    /**
     * @return Returns a PreferenceGroup, which stores settings both at the app level and override level.
     */
    private PreferenceGroup getSettings()
    {
        return AppSettings.getSettingsStore();
    }
    
    public String getServerVersion()
    {
        return getSettings().readStringOr(appContext.getString(R.string.key_server_version),
                                          null);
    }
    
    public String getCallUri() {
    	return getSettings().readStringOr(appContext.getString(R.string.key_uc_call_uri), "");
    }
    
    public String getChatUri() {
    	return getSettings().readStringOr(appContext.getString(R.string.key_uc_chat_uri), "");
    }
    
    public String getMeetUri() {
    	return getSettings().readStringOr(appContext.getString(R.string.key_uc_meet_uri), "");
    }
    
    public void setServerVersion(String serverVersion)
    {
        if (serverVersion == null)
        {
            getPrefs().removeKey(appContext.getString(R.string.key_server_version)).commit();
        }
        else
        {
            getPrefs().putString(appContext.getString(R.string.key_server_version), serverVersion).commit();
        }
    }
    
    public void setConnectionsVersion(String connectionsVersion) {
        if (connectionsVersion == null)
        {
            getPrefs().removeKey("connections_version").commit();
        }
        else
        {
            getPrefs().putString("connections_version", connectionsVersion).commit();
        }
    }
    
    public String getConnectionsVersion() {
        return getSettings().readStringOr("connections_version",
                                          getServerVersion());
    }
    
    public String getDrawerServiceFilter(String serviceName) {
        return getSettings().readStringOr("drawer.service.filter." + serviceName,
                                          null);
    }
    
    public void setDrawerServiceFilter(String serviceName, String filter) {
        if (filter == null)
        {
            getPrefs().removeKey("drawer.service.filter." + serviceName).commit();
        }
        else
        {
            getPrefs().putString("drawer.service.filter." + serviceName, filter).commit();
        }
    }
    
    public String getDefaultServiceOverride()
    {
        return null;
    }
    
    public String getServerAuthority()
    {
        return ServerConfig.resolveServerAuthority(getAccount());
    }

    public static String resolveServerAuthority(Account account)
    {
        String authority = null;
        
        if (account != null)
        {
            authority = account.getActualServerAuthority();
            
            if (TextUtils.isEmpty(authority))
            {
                // This is the first time the account is using ActualServerAuthority, so migrate the ServerAuthority
                // from the old preference file (if it exists) to the account.
                String prefsName = AccountManager2.getAccountPrefsName(account);
                
                if (!TextUtils.isEmpty(prefsName))
                {
                    Context context = ConnectionsApplication.getAppContext();
                    
                    SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    authority =  prefs.getString(context.getString(R.string.key_server_authority), null);
                    
                    if (!TextUtils.isEmpty(authority))
                    {
                        setActualServerAuthority(account, authority);
                    }
                }
            }
        }

        return authority;
    }

    public String getServerScheme()
    {
        String scheme = getAccount().getActualServerScheme();
        
        if (TextUtils.isEmpty(scheme))
        {
            // This is the first time the account is using ActualServerScheme, so migrate the ServerScheme
            // from the old preference file (if it exists) to the account.
            scheme = getSettings().readStringOr(appContext.getString(R.string.key_server_scheme), null);
            
            if (!TextUtils.isEmpty(scheme))
            {
                setServerScheme(scheme);
            }
        }
        
        return scheme;
    }
    
    public void setServerAuthority(String serverAuthority)
    {
        setActualServerAuthority(getAccount(), serverAuthority);
    }
    
    public static void setActualServerAuthority(Account account, String serverAuthority)
    {
        account.setActualServerAuthority(serverAuthority);
        AccountManager2.updateAccount(account);
    }
    
    public void setServerScheme(String serverScheme)
    {
        Account account = getAccount();
        account.setActualServerScheme(serverScheme);
        AccountManager2.updateAccount(account);
    }
    
    public void setServerBuild(String serverBuild)
    {
        if (serverBuild == null)
        {
            getPrefs().removeKey(appContext.getString(R.string.key_server_build)).commit();
        }
        else
        {
            getPrefs().putString(appContext.getString(R.string.key_server_build), serverBuild).commit();
        }
    }
    
    public boolean isVersionAtLeast301()
    {
        String version = getServerVersion();
        return ((version != null) && (compareVersions(version, "3.0.1.1") >= 0));
    }
    
    /**
     * Checks server capability and returns true if it's available.
     * 
     * @param cap is the integer representation of the capability
     * @return true if the capability is available, false otherwise.
     */
    public boolean hasCapability(int cap) {
    	String minVersion;
		switch (cap) {
		case 0:
		case 4:
		case 6:
			minVersion = "3.5";
			break;
		case 1:
		case 2:
		case 14:
			minVersion = "4.0";
			break;
		case 3: {
			String version = getServerVersion();
			return !TextUtils.isEmpty(version)
					&& compareVersions(version, "3.5") >= 0
					&& isUserCommunityFilesAllowed();
		}
		case 5:
			if (AccountManager2.isActiveAccountCloud()) {
				return false;
			}
			minVersion = "4.5";
			break;
		case 7:
		case 10:
			return true;
		case 8:
			return !LotusUtils.isQnx()
					&& MDM.instance().isMdmIsExportContactsAllowed();
		case 9:
			return false;
		case 11:
		case 13:
			minVersion = "4.5";
			break;
		case 12:
			if ((getCapabilities() & 11) == 11) {
				AppLogger.info("BadgeCount Capability is true");
				return true;
			} else {
				AppLogger.info("BadgeCount Capability is false");
				return false;
			}
		case 15:
			if ((getCapabilities() & 100) == 100) {
				AppLogger.info("Navigation Customization is enabled");
				return true;
			} else {
				AppLogger.info("Navigation Customization is disabled");
				return false;
			}
		case 16:
		case 17:
			minVersion = "5.0";
			break;
		case 18:
		case 21:
           return !AppSettings.isMobileIronManaged();
		case 19:
			return !AppSettings.isGoodProviderPresent();
		case 20:
			return !AppSettings.isGoodProviderPresent();
		case 22:
			return false;
		case 23:
		    return isLotusLiveEnvironment();
		default:
			return false;
		}
		String version = getServerVersion();
		return !TextUtils.isEmpty(version) && compareVersions(version, minVersion) >= 0;
	}
    
    public int compareVersions(String v1, String v2) {
    	return compareVersionsDepth(v1, v2, 4);
    }
    
    // Server version comparison convenience methods
    public static boolean isServerVersionAtLeast(String version)
    {
        return (ServerConfig.getCurrentInstance() != null) &&
                (ServerConfig.getCurrentInstance().compareVersions(ServerConfig.getCurrentInstance().getServerVersion(), version) >= 0);
    }
    
    public static boolean isServerVersionBelow(String version)
    {
        return (ServerConfig.getCurrentInstance() != null) && 
                (ServerConfig.getCurrentInstance().compareVersions(ServerConfig.getCurrentInstance().getServerVersion(), version) < 0);
    }
    
    /**
     * Compares versions up to the given depth.  If numeric differences arise at
     * higher levels, lower levels are ignored. 
     */
    public int compareVersionsDepth(String v1, String v2, int depth) {
    	// split into major and rest, compare major, if differ return result, or if depth exceeded, stop and return result
    	String major1;
    	String rest1;
    	int pos1 = v1.indexOf('.');
    	if (pos1>=0) {
    		major1 = v1.substring(0,pos1);
    		rest1  = (pos1<v1.length())? v1.substring(pos1+1) : "0";
    	} else {
    		major1 = v1;
    		rest1  = "0";
    	}
    	String major2;
    	String rest2;
    	int pos2 = v2.indexOf('.');
    	if (pos2>=0) {
    		major2 = v2.substring(0,pos2);
    		rest2  = (pos2<v2.length())? v2.substring(pos2+1) : "0";
    	} else {
    		major2 = v2;
    		rest2  = "0";
    	}
    	// compare
    	int i1 = Integer.parseInt(major1);
    	int i2 = Integer.parseInt(major2);
    	if ((i1!=i2) || ((depth-1)<=0)) {
    		return (i1 - i2);
    	} else { // recurse on rest
    		return compareVersionsDepth(rest1,rest2,depth-1);
    	}
    }
    
    /**
     * Gets the raw server URI
     * 
     * @return a <code>URI</code> representing the server URL.
     */
    public URI getServerUri()
    {
        return URI.create(getAccount().getUrl());
    }
    
    /**
     * Gets the URL of the server
     * 
     * @return a <code>Uri</code> representing the server URL.
     */
    public Uri getServerUrlAsUri()
    {
        return getServerUriOf(getAccount());
    }

    public static Uri getServerUriOf(Account account)
    {
        return Uri.parse(account.getUrl());
    }
    
    /**
     * Sets a bit flag indicating all capabilities defined by the server.
     * 
     * @param capabilities is a <code>String</code> containing the bit flag.
     */
    public void setCapabilities(String capabilities) {
		if (capabilities == null) {
			getPrefs().removeKey(appContext.getString(R.string.key_capabilities)).commit();
		} else {
			getPrefs().putLong(appContext.getString(R.string.key_capabilities), Long.valueOf(capabilities).longValue()).commit();
		}
	}
    
    /**
     * Gets the bit flag for the server capabilities.
     * 
     * @return a <code>long</code> containing the bit flag.
     */
    public long getCapabilities() {
		return getSettings().readLongOr(appContext.getString(R.string.key_capabilities), 0L);
	}
		
    /**
	 * Clear the cached values of serviceMap to force reloading.
	 */
    public synchronized void clearServiceCache() {
    	serviceCache = null;
    }
    
    public void setAuthTypeUsed(int value) {
		getPrefs().putInt(appContext.getString(R.string.key_auth_type_used), value).commit();
	}
    
    public int getAuthTypeUsed() {
		return getSettings().readIntOr(appContext.getString(R.string.key_auth_type_used), -1);
	}
    
	/**
	 * Copies auth prefs (per account) from the defaults
	 */
	public void copyAuthPrefsFromDefaults() {
		copyFromPreferences(PreferenceManager.getDefaultSharedPreferences(appContext),
						    getPrefs());
	}

	/**
	 * Clear the saved info moved to the default preferences
	 */
	public void resetAuthState() {
		clearAuthPrefs(getPrefs());
		PressRestrictedWebView.removeClientCert(getAccount());
	}
    
	
	/**
	 * Same as resetAuthState, but specify the account instead of using the current active account.
	 */
	public static void resetAccountAuthState(Account account) {
		PreferenceNode accountPrefs = AppSettings.getAccountStore().getAccountNode(account);
		clearAuthPrefs(accountPrefs);
		PressRestrictedWebView.removeClientCert(account);
	}
	
	private static void clearAuthPrefs(PreferenceNode prefs) {
		if (prefs != null) {
			copyToPreferences(prefs, PreferenceManager.getDefaultSharedPreferences(ConnectionsApplication.getAppContext()));
		}
	}
	
	/**
	 * Copies the auth values from the default preferences to the account preferences
	 * 
	 * @param prefs
	 * @param accountPrefs
	 */
	private static void copyFromPreferences(SharedPreferences prefs, PreferenceNode accountPrefs) {
		final String[] STRING_FIELDS = new String[]{
				"com.pelrara.android.common.auth_form_urls", 
				"com.pelrara.android.common.auth_form_error_urls", 
				"com.pelrara.android.common.auth_form_username_fields",
				"com.pelrara.android.common.auth_form_password_fields",
				"com.pelrara.android.common.auth_form_hostname",
				"com.pelrara.android.common.auth_form_name",
				"com.pelrara.android.common.info_page_pattern",
				"InfoPagePositivePathPattern",
				"InfoPageNegativePathPattern",
				"TermsOfUsageURL",
				"TermsOfUsagePromptAlways",
				"TermsOfUsageLastURL",
				"alternativeAuthUrl",
				"authUrl",
				"CERT_ALIAS"
		};
		
		final String BOOLEAN_FIELDS[] = new String[]{
				"com.pelrara.android.common.auth_form_tam",
				"RejectUntrustedCerts"
		};
		
		for(String each : STRING_FIELDS){
			accountPrefs.putString(each, prefs.getString(each, null));
		}
		
		for(String each : BOOLEAN_FIELDS){
			accountPrefs.putBoolean(each, prefs.getBoolean(each, false));
		}
		
		accountPrefs.commit();
	}

	/**
	 * Copies the auth values from the account preferences to the default preferences;
	 * missing booleans are written as false.
	 * 
	 * @param accountPrefs
	 * @param prefs
	 */
	private static void copyToPreferences(PreferenceNode accountPrefs, SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();

		final String[] STRING_FIELDS = new String[]{
				"com.pelrara.android.common.auth_form_urls", 
				"com.pelrara.android.common.auth_form_error_urls", 
				"com.pelrara.android.common.auth_form_username_fields",
				"com.pelrara.android.common.auth_form_password_fields",
				"com.pelrara.android.common.auth_form_hostname",
				"com.pelrara.android.common.auth_form_name",
				"com.pelrara.android.common.info_page_pattern",
				"InfoPagePositivePathPattern",
				"InfoPageNegativePathPattern",
				"TermsOfUsageURL",
				"TermsOfUsagePromptAlways",
				"TermsOfUsageLastURL",
				"alternativeAuthUrl",
				"authUrl",
				"CERT_ALIAS"				
		};
		
		final String BOOLEAN_FIELDS[] = new String[]{
				"com.pelrara.android.common.auth_form_tam",
				"RejectUntrustedCerts"
		};
		
		
		for(String each : STRING_FIELDS){
			editor.putString(each, accountPrefs.readString(each));
		}

		for(String each : BOOLEAN_FIELDS){
			Boolean bl = accountPrefs.readBoolean(each);
			editor.putBoolean(each, (bl==null)?Boolean.FALSE:bl);
		}
		
		editor.commit();
	}

	/**
	 * Derived from the site url.
	 * @return String
	 */
	@Deprecated
	public String getServerHost() {
		String site = getAccount().getUrl();
		int pos = site.indexOf("://");
		if (pos>=0) {
			site = site.substring(pos+"://".length());
		}
		pos = site.indexOf("/");
		String path;
		if (pos>=0) {
			path = site.substring(pos+"/".length());
		} else {
			path = site;
		}
		pos = path.indexOf("?");
		return (pos>=0) ? path.substring(0, pos) : path;
	}
	
	// 5 minutes
	public long getSyncThreshold(){
		return getSettings().readLongOr(appContext.getString(R.string.key_sync_threshold), 300000L);
	}
	
	// 20
	public int getEntryPageSize(){
		return getSettings().readIntOr(appContext.getString(R.string.key_entry_page_size), 20);
	}
	
    /**
     * Test-accessible method for configured services.
     * 
     * @return a <code>Map</code> of services.
     */
    @VisibleForTesting
	synchronized Map<String, ConnectionsService> getServiceMap() {
    	if (serviceCache == null) {
	    	serviceCache  = new HashMap<String, ConnectionsService>();
	    	Cursor serviceCursor = null;
	        try
	        {
	            serviceCursor = appContext.getContentResolver().query(ConnectionsServicesProvider.connectionsServicesUri, null, null, null, null);
	         
	            if ((serviceCursor != null) && serviceCursor.moveToFirst())
	            {
	                do
	                {
	                    ConnectionsService service = new ConnectionsService();
	                    service.read(serviceCursor);
	                    serviceCache.put(service.getName(), service);
	                }
	                while (serviceCursor.moveToNext());
	            }
	        }
	        finally
	        {
	            if (serviceCursor != null)
	            {
	                serviceCursor.close();
	            }
	        }
    	}
    	
    	return serviceCache;
    }
    
    /**
     * Gets a <code>ConnectionsService</code> based on a name
     * 
     * @param name is the <code>String</code> name of the service.
     * @return a <code>ConnectionsService</code>, or null if not found.
     */
    private ConnectionsService getService(String name)
    { 
    	return getServiceMap().get(name);
    }
    
    
    /**
     * Tests if a named service is known to the server
     */
    public boolean hasService(String name) {
    	ConnectionsService svc = getService(name);
    	return svc!=null;
    }

    /**
     * Tests if a named service is to be shown in the mobile launcher screen.
     * 
     * @param name is the <code>String</code> name of the service.
     * @return true if shown, false otherwise.
     */
    public boolean isServiceShownInLauncher(String name) {
		ConnectionsService svc = getService(name);
		return svc != null && svc.getDisplayInLauncherAsBoolean();
	}
    
	public boolean isServiceVisible(String name) {
		ConnectionsService svc = getService(name);
		return svc != null
				&& (svc.getDisplayInLauncherAsBoolean() || isLotusLiveEnvironment());

	}
    
    /**
     * Get the url associated with a service, using value, template, or default path
     * 
     * @param name specifies the name of the service being queried
     */
    public String getServiceUrl(String name) {
    	String url = null;
    	
    	// By name first
    	if (name.compareTo("contacts") == 0) {
    		url = buildUrl("/contacts");
    	} else if (name.compareTo("homepage") == 0){
    		url = getAccount().getUrl() + "/homepage";
    	} 
    	else if (name.compareTo("media_gallery") == 0){
    		url = buildUrl("");
    	} else if ("nested_search".equals(name)){
    		url = buildUrl("");
    	} else {
    		// From the configured service, or a default path
    		ConnectionsService svc = getService(name);
    		String path = (svc!=null)? svc.getServerAsString() : null;
    		if (svc==null) {
    	    	if (name.compareTo("search") == 0) {
    	    		return buildUrl("/search");
    	    	}
    	    	if (name.compareTo("docs") == 0) {
    	    		return buildUrl("");
    	    	}
    			if (name.compareTo("dm") == 0) {
    				path = "/dm";
    			}
				if (name.compareTo("surveys") == 0) {
					path = "/forms";
				}
    		}
    		if (path == null) {
    			url = getAccount().getUrl();
    		} else {
	    		// Adorn and/or resolve relative path
    			url = toAbsoluteUrl(path);
    		}
    	}
    	return url;
    }
    
    /**
     * Builds the url prepended by server scheme and server authority concatenated with argument sub-path.
     * 
     * @param url specifies the end part of the url to be appended to scheme and authority
     */
    public String buildUrlWithAuthority(String url) {
    	if (!TextUtils.isEmpty(getAccount().getActualServerAuthority()) && !TextUtils.isEmpty(getAccount().getActualServerScheme())) {
    		String authority = getAccount().getActualServerAuthority();
			int pos = authority.lastIndexOf("/");
			if (pos>0) {
				authority = authority.substring(0, pos);
			}
			authority += url;
			return getAccount().getActualServerScheme() + "://" + authority;
    	} else {
    		return buildUrl(url);
    	}
    }
    
    /**
     * Build a absolute url from the account url with a sub-path
     * 
     * @return a String of the url
     */
    public String buildUrl(String subpath) {
		String context = getAccount().getUrl();
		// Drop the last path segment, if the url has one after its authority.
		int pos = context.lastIndexOf("/");
		if (pos>context.indexOf("//")+1) {
			context = context.substring(0, pos);
		}
		return context + subpath;
    }

    /**
     * Gets the path of the url for a given service
     * 
     * @param name is the <code>String</code> name of the service
     * @return a <code>String</code> representing the relative path to the service.
     */
    public String getServicePath(String name) {
    	return Uri.parse(getServiceUrl(name)).getPath();
	}
    
    /**
     * Converts the relative URL passed in into an absolute URL.
     * An empty URL is returned unchanged.
     * 
     * @param url is a <code>String</code> representing the relative URL path. 
     */
    public String toAbsoluteUrl(String url) {
    	return (TextUtils.isEmpty(url)) ? url : toAbsoluteUri(Uri.parse(url)).toString();
    }
    
    /**
     * Converts the relative URI passed in into an absolute URI.
     * If a relative URI, or an http(s) URI with the server authority, is passed
     * in, the scheme and authority are replaced with those of the server's URL.
     * 
     * @param uri is the <code>Uri</code> to be processed.
     * @return a <code>Uri</code> with a current authority.
     */
    public Uri toAbsoluteUri(Uri uri) {
		if (uri.isRelative()
				|| ((uri.getScheme().equalsIgnoreCase("https") || uri
						.getScheme().equalsIgnoreCase("http")) && uri
						.getAuthority().equals(getServerAuthority()))) {
			Uri serverUri = getServerUrlAsUri();
			uri = uri
					.buildUpon()
					.scheme(serverUri.getScheme())
					.encodedAuthority(serverUri.getEncodedAuthority())
					.build();
		}
    	return uri;
    }
    
    /**
     * Normalize a service name and return the properly-formatted one. Supports
     * client-side names only.
     */
    public String normalizeServiceName(String serviceName) {
    	if ("filesync".equals(serviceName) || "downloads".equals(serviceName)) {
    		return "offlinefiles";
    	} else if ("people".equals(serviceName)) {
    		return "profiles";
    	} else if ("homepage".equals(serviceName)) {
    		return "updates";
    	} else if ("dogear".equals(serviceName)) {
    		return "bookmarks";
    	} else {
    		return serviceName;
    	}
    }
    
    /**
     * Returns the default navigation order from the settings, or the built-in defaults.
     * 
     * @return a <code>List</code> of service names.
     */
    public List<String> getNavigationOrder() {
    	List<String> navigationOrder = null;
    	String commaList = AppSettings.getSettingsStore().readStringOr("DefaultNavigationOrder", "");
    	if (TextUtils.isEmpty(commaList)) {
    		navigationOrder = navigationDefaults;
    	} else {
    		String[] navigationItems = commaList.split(",");
    		if (navigationItems == null || navigationItems.length == 0) {
    			navigationOrder = navigationDefaults;
    		} else {
    			navigationOrder = new ArrayList<String>(navigationItems.length);
	    		for(String item : navigationItems) {
	    			if (!TextUtils.isEmpty(item)) {
	    				item = item.trim().toLowerCase();
	    				navigationOrder.add(item);
	    			}
	    		}
    		}
    	}
    	return navigationOrder;
   	}
    
    /**
     * Gets the index of a service name in a list of service names in 
     * a navigation order.
     * 
     * @param navigationOrder is the list of services
     * @param serviceName is the name of the service we're looking for
     * @return an integer of the location of the service in the array.
     */
    public int indexOfService(List<String> navigationOrder, String serviceName) {
    	// index from specified order
    	int index = navigationOrder.indexOf(serviceName);
    	if (index == -1) {
    		// index from normalized name
    		index = navigationOrder.indexOf(normalizeServiceName(serviceName));
    	}
    	if (index == -1) {
    		// defaults, but only for services outside specified order
        	if (navigationOrder != navigationDefaults) {
        	    int defaultsIndex = navigationDefaults.indexOf(serviceName);
        	    // sort any unknown services after known services
        	    // if they are in both lists, defaults order determines relative position
        	    // they will still be after any services configured in the specified order
        		index = (defaultsIndex >= 0) ? defaultsIndex : navigationDefaults.size();
        	}
    		// after specified list
    		index = index + navigationOrder.size();
    	}
    	return index;
    }

    /**
     * Count the number of services configured for inclusion in the launcher
     * screen of the application.
     * 
     * @param context is a <code>Context</code> reference.
     * @return an integer of the number of launcher-displayable services.
     */
    public int countLauncherServices(Context context) {
    	int count = 0;
    	for(ConnectionsService service : getServiceMap().values()) {
    		if (service.getDisplayInLauncherAsBoolean()) {
    			count++;
    		}
    	}
    	return count;
    }
    
    /**
     * Get the launcher intent for this server based on configuration and context
     * 
     * @param context is a <code>Context</code> for the launcher intent
     * @return an <code>Intent</code> for the launcher of this application.
     */
    public Intent getLauncherIntent(Context context){
    	ConnectionsService svc = getHomeService(context);
    	HomeScreenItem item = ConnectionsServicesProvider.resolveService(context, svc);
    	return (item == null)? null : item.createIntent();
    }

    /**
     * Gets the service launched for the homescreen
     *
	 * @param context is the application <code>Context</code>
     * @return a <code>ConnectionsService</code> to the home service
     */
	public ConnectionsService getHomeService(Context context) {
		ConnectionsService result = null;

		// Get the default service selector from server configuration
		String selector = getDefaultServiceOverride();
		// If not set by server configuration, get the default service selector from application configuration.
		if (TextUtils.isEmpty(selector)) {
			selector = getDefaultApplication();
		}
		// If still not set, use the default service of homepage.
		if (TextUtils.isEmpty(selector)) {
			selector = "homepage";
		}

		// Find the service to use based on the selector. If we find a service
		// that matches the selector, use it. If we don't, we use the homepage
		// as a default. If the homepage is not included in the launcher screen,
		// use the last service we find that we can still launch as a default.
		ConnectionsService selServ = null;
		ConnectionsService lastServ = null;
		ConnectionsService defServ = null;
		int serviceCount = 0;
		for (ConnectionsService svc : getServiceMap().values()) {
			// Service must be shown in the launcher screen.
			if (svc.getDisplayInLauncherAsBoolean()) {
				if (selector.equalsIgnoreCase(svc.getName())) {
					selServ = svc;
				}
				HomeScreenItem item = ConnectionsServicesProvider.resolveService(context, svc);
				if (item != null) {
					Intent intent = item.createIntent();
					if (LotusUtils.isIntentAvailable(context, intent)) {
						lastServ = svc;
					}
				}
				++serviceCount;
				if ("homepage".equals(svc.getName())) {
					defServ = svc;
				}
			}
		}

		if (selServ == null) {
			// If the homepage is still available, use it. Otherwise
			// fall back to lastServ.
			result = (serviceCount > 1 && defServ != null) ? defServ : lastServ;
		} else {
			result = selServ;
		}
		
		return result;
	}

    /**
	 * Determine the service name by looking at the url prefix
     */
    public String getServiceNameForUrl(String url) {
    	String serviceName = null;
		url = toAbsoluteUrl(url);
    	for(ConnectionsService svc : getServiceMap().values()) {
    		String svcUrl = svc.getAbsoluteServerUriAsString();
    		if (svcUrl==null) {
    			svcUrl = svc.getServerAsString();
    		}
    		if (!TextUtils.isEmpty(svcUrl)) {
    			svcUrl = toAbsoluteUrl(svcUrl);
    			if ("people".equals(svc.getName())) {
    				// people service is inconsistent and hard to match
    				if (ContactsServiceProvider.isContactsUrl(svc, url)) {
    					serviceName = svc.getName();
    					break;
    				}
    			} else if (url.startsWith(svcUrl)) {
    				serviceName = svc.getName();
    				break;
    			}
    		} else if ("homepage".equals(svc.getName())) {
    			// Special case for Homepage service, which does not have a self link at all, but we
    			// still need to handle "/homepage/*" urls of the server
    			try {
    				Uri uri = Uri.parse(url);
    				if (isServerUri(uri) && !uri.getPathSegments().isEmpty() &&
    						"homepage".equals(uri.getPathSegments().get(0)) &&
    						getCurrentInstance() != null) {
    					ConnectionsService homeService = getCurrentInstance().getHomeService(ConnectionsApplication.getAppContext());
    					if (homeService!=null) {
    						serviceName = homeService.getName();
        					break;
    					}
    				}
    			} catch (Exception e) { // invalid URL
    			}

    		}
    	}
    	return serviceName;
    }
    
    public void warmUpServices() {
        if (isVersionAtLeast301()) {
            for (String serviceName : new String[] {
                "blogs",
                "profiles",
                "forums",
                "filesync",
                "search"
            }) {
                BaseDataService handler = UriRouter.findHandlerByName(serviceName);
                if (hasService(serviceName)) {
                    handler.clearCaches();
                }
            }
        }
    }
    
    /**
     * Return given url mapped onto service url, or server URL if no serviceName specified
     */
    public String buildUrlWithScheme(String serviceName, String url) {
		URI serviceUri = TextUtils.isEmpty(serviceName) ? getServerUri()
				: URI.create(getServiceUrl(serviceName));
		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
		uriBuilder.scheme(serviceUri.getScheme());
		uriBuilder.encodedAuthority(serviceUri.getAuthority());
		return uriBuilder.toString();
    }

    /**
     * Build a service url by appending a sub-path to the configured service url
     */
    public String buildServiceUrl(String subpath, String serviceName) {
    	String url = getServiceUrl(serviceName);
    	return url + subpath;
    }
    
    private String prefKey(String association, String name) {
    	return association +"_"+ name;
    }

    public String prefKeyFromResource(String association, int id) {
    	return prefKey(association, appContext.getString(id));
    }
    
    
    /**
     * Set of methods for getting/setting preference value by storing association key with name
     * E.g. association "search", name "toggleDisplay" becomes preference "search_toggleDisplay"
     * 
     * @param association is the name of the preference
     * @param name is used to construct the key.
     * @param defValue is used if the key is not found.
     */
    public String getStringPref(String association, String name, String defValue) {
		return getSettings().readStringOr(prefKey(association, name), defValue);
    }
    
    /**
     * Gets the string preference.
     * 
     * @param association is the feature or name of the preference
     * @param id is the string resource of the key name.
     * @param defValue is the value used if preference not found.
     * @return the value of the preference.
     */
    public String getStringPrefByResource(String association, int id, String defValue) {
    	return getSettings().readStringOr(prefKeyFromResource(association, id), defValue);
    }
    
    /**
     * Retrieves the integer value based on the feature and the id.
     * 
     * @param association is the feature or name of the preference
     * @param id is the string resource of the key name
     * @param defValue is used if the key is not found.
     * @return is the value of the stored integer.
     */
    public int getIntPrefByResource(String association, int id, int defValue) {
    	return getSettings().readIntOr(prefKeyFromResource(association, id), defValue);
    }

    /**
     * Retrieves the boolean value based on the feature and the id.
     * 
     * @param association is the feature or name of the preference
     * @param id is the string resource of the key name
     * @param defValue is used if the key is not found.
     * @return is the value of the stored boolean.
     */
    public boolean getBooleanPrefByResource(String association, int id, boolean defValue) {
    	return getSettings().readBooleanOr(prefKeyFromResource(association, id), defValue);
    }
    
    /**
     * Sets the string value in the application preferences based on a key
     * 
     * @param association is the feature or name of the preference
     * @param name is the key used to construct the actual key where the value is stored.
     * @param value is the string value to store.
     */
    public void setStringPref(String association, String name, String value) {
    	getPrefs().putString(prefKey(association, name), value).commit();
    }
    
    /**
     * Sets the string value in the application preferences based on a feature and id
     * 
     * @param association is the feature or name of the preference.
     * @param id provides the name of the preference id.
     * @param value is the string value to store.
     */
    public void setStringPrefByResource(String association, int id, String value) {
    	getPrefs().putString(prefKeyFromResource(association, id), value).commit();
    }
    
    /**
     * Sets the integer value in the application preferences based on a 
     * feature and id
     * 
     * @param feature is the feature or name of the preference.
     * @param id provides the name of the preference id.
     * @param value is the integer value to store.
     */
    public void setIntPrefByResource(String feature, int id, int value) {
    	getPrefs().putInt(prefKeyFromResource(feature, id), value).commit();
    }
    
    /**
     * Sets the boolean value in the application preferences based on a 
     * feature and id
     * 
     * @param feature is the feature or name of the preference.
     * @param id provides the name of the preference id.
     * @param value is the boolean value to store.
     */
    public void setBooleanPrefByResource(String feature, int id, boolean value) {
    	getPrefs().putBoolean(prefKeyFromResource(feature, id), value).commit();
    }

    /**
     * Removes the restricted keys from the given preferences without committing.
     */
    protected static void clearRestrictedKeys(PreferenceNode prefs) {
        for (int i = 0; i < restrictedKeys.length; i++) {
            prefs.removeKey(restrictedKeys[i]);
        }
    }
    
    /**
     * store the provided navigation order
     */
    public void setNavigationOrder(List<String> navigationOrder) {
    	String[] services = navigationOrder.toArray(new String[navigationOrder.size()]);
    	getPrefs().putString("CustomNavigationOrder", TextUtils.join(",", services)).commit();
    }

    /**
     * returns the stored custom navigation order, or null if none
     */
    public List<String> getCustomNavigationOrder() {
    	String prefVal = getPrefs().readString("CustomNavigationOrder");
    	ArrayList<String> parsed = null;
        if (prefVal!=null) {
        	parsed = new ArrayList<String>();
        	String delimStr = ",";
        	Collections.addAll(parsed, TextUtils.split(prefVal, delimStr));
        }
        return parsed;
    }
    
    /**
     * Gets the configuration data from the home page MobileConfiguration json page.
     * 
     * @param redirectOnFailure requests the redirect broadcast when loading fails and no configuration was loaded before.
     * @param initialLogin is passed on to the redirect broadcast.
     * @return true if mobile configuration is successful, false otherwise
     */
	public boolean loadMobileConfiguration(boolean redirectOnFailure, boolean initialLogin) {

		boolean result = true;
		HttpEntity entity = null;
		
		// Only execute this code if we have the Mobile Configuration capability,
		// or for LotusLive.
		if ((getCapabilities() & 1L) == 0L && !getCurrentInstance().isLotusLiveEnvironment()) {
			AppLogger.info("Mobile Configuration capability not available on server");		
		} else {
			AppLogger.info("Mobile Configuration capability available on server");
			HttpManager manager = HttpManager.getInstance();
			
			String densityStr = String.valueOf(LotusUtils.getScreenDensity(appContext));
			
	        AppLogger.info("Screen Density is "+densityStr);
			    				
			String url = getAccount().getUrl() + "/homepage/MobileConfiguration?screenDensity=" + densityStr;
			
			HttpGet httpGet = new HttpGet(url);
			
			// Prevent adding the Cookie value if overriding the "Cookie" header to be used for basic auth
			if ((getAuthTypeUsed() & 2) != 2)
			{
				Header[] cookieHeaders = httpGet.getHeaders("Cookie");
				if (cookieHeaders == null || cookieHeaders.length == 0) {
					httpGet.setHeader("Cookie", CookieManager.getInstance().getCookie(url));
				}
			}
			
			String ts = getSettings().readStringOr("MobileConfigTS", null);
			if (!TextUtils.isEmpty(ts)) {
				httpGet.addHeader("If-Modified-Since", ts);
			}

			HttpResponse response = null;
			boolean applied = false;
			result = false;
			try {
				response = manager.execute(httpGet);
				int statusCode = response.getStatusLine().getStatusCode();
								
				AppLogger.info("Status code returned for mobile configuration is " + statusCode);
				
				if (statusCode==302) {
					// Request redirect, then repeat request
					String location = response.getHeaders("Location")[0].getValue();
					MobileFileUtils.consumeResponse(response);
					httpGet.setURI(URI.create(location));
					httpGet.removeHeaders("Cookie");
					if ((getAuthTypeUsed() & 2) != 2) {
						httpGet.setHeader("Cookie", CookieManager.getInstance().getCookie(location));
					}
					response = manager.execute(httpGet);
					statusCode = response.getStatusLine().getStatusCode();
				}
				if (statusCode==412) {
					// Precondition Failed.
					// The reason for the error may be returned as the first line of the content.
					String errMsg = null;
					entity = response.getEntity();
					if (entity != null) {
						InputStream errStm = entity.getContent();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(errStm));
						errMsg = br.readLine();
						// Search for first colon in message and take only the message.
						if (errMsg != null) {
							int colonIdx = errMsg.indexOf(":");
							if (colonIdx != -1) {
								errMsg = errMsg.substring(colonIdx + 2);
							}
						}
						entity.consumeContent();
					}
					if (errMsg == null) {
						errMsg = ConnectionsApplication.getAppContext()
								.getString(R.string.msg_precondition_not_met);
					}
					AppLogger.info("Status code 412 received.Error Message is "
							+ errMsg);
					
					sendRedirectBroadcast(errMsg, initialLogin);
					// If the status code is 412, exit here and do 
					// not process anything more.
					return false;
				} else if (statusCode!=200) {
					if (statusCode==304) {
						// file timestamp unchanged
						AppLogger.info("Mobile configuration is current");
						validateMdmRequirements();
						result = true;
					} else {
						AppLogger.errorMessage("Error reading configuration JSON feed from server: " + url);
					}
				} else {
					try {
						entity = response.getEntity();
						String content = EntityUtils.toString(entity, "UTF-8");
						applyMobileConfiguration(new JSONObject(content));
						applied = true;
					} catch (JSONException je) {
						AppLogger.info("JSONException occurred in loadMobileConfiguration " + je);
					} catch (MalformedChunkCodingException mce) {
						AppLogger.info("MalformedChunkCodingException occurred in loadMobileConfiguration " + mce);
					} finally {
						validateMdmRequirements();
					}
					result = applied;
				}
			}
			catch (SSLProtocolException spe)
			{
				AppLogger.errorWithResource(spe, R.string.err_generic_error, new Object[]{spe.getClass().getCanonicalName(), spe.getLocalizedMessage()});
			}			
			catch (IOException ioe)
			{
				AppLogger.errorWithResource(ioe, R.string.err_generic_error, new Object[]{ioe.getClass().getCanonicalName(), ioe.getLocalizedMessage()});			
			}
			finally {
				if (response != null) {
					MobileFileUtils.consumeResponse(response);
				}
			}
		
			// Redirect if no configuration could be loaded and none was loaded before
			if (!result && redirectOnFailure && ts == null)
			{
				sendRedirectBroadcast(appContext.getString(R.string.msg_precondition_not_met), initialLogin);			
			}
			else if (getGeoLocationReportUrl() != null)
			{
				LocationService.startup();
			}
			else
			{
				LocationService.stopTracking();
			}
		}

		return result;
	}
	
	/**
	 * Parse contents from response of mobileConfiguration page
	 * 
	 * @param mobileConfigContent is a <code>JSONObject</code> of the mobile configuration data.
	 * 
	 * @throws JSONException if the JSON is invalid.
	 */
	public void applyMobileConfiguration(JSONObject mobileConfigContent) throws JSONException {
		PasscodePolicy policy = null;
		String themeColor = null;
		String foregroundColor = null;
		String webViewMixedContentMode = null;

		// data to update
		PreferenceNode changePrefs = getPrefs();
		String key = null;
		Object value = null;
		
		// Restricted keys are cleared before the new configuration is applied.
		clearRestrictedKeys(changePrefs);
		
		//loop through all 
		Iterator<String> keys = mobileConfigContent.keys();
		
		while(keys.hasNext()){
			
			key = keys.next();
			value = mobileConfigContent.get(key);
			
			if(value instanceof String){
				if (key.equalsIgnoreCase("AppNameImage") || key.equalsIgnoreCase("LogoLocation")) {
					String appImage = buildUrlWithScheme("homepage", (String)value);
					BitmapCache2.display(appContext, appImage, null, null);
					changePrefs.putString(key, appImage);
				} else if (key.equalsIgnoreCase("BlogsHomePageHandle")) {
					BlogsHelper.setHomepageHandle((String) value);
				} else if (key.equalsIgnoreCase("ServerAuthority")) {
					// remove path
					String serverAuthority = (String)value;
					int pos = serverAuthority.indexOf('/');
					if (pos!=-1) {
						serverAuthority = serverAuthority.substring(0, pos);
					}
					setServerAuthority(serverAuthority);
				} else if (key.equalsIgnoreCase("ServerScheme")) {
					setServerScheme((String)value);
				} else if (key.equalsIgnoreCase("ThemeColor")) {
					themeColor = (String)value;
				} else if (key.equalsIgnoreCase("ForegroundColor")) {
					foregroundColor = (String)value;
				} else if (key.equalsIgnoreCase("WebViewMixedContentMode")) {
					webViewMixedContentMode = (String)value;
				} else {
					// Default action
					changePrefs.putString(key, (String)value);
				}
			}else if(Boolean.TRUE.equals(value)){
				changePrefs.putBoolean(key, true);
				
				if (key.equalsIgnoreCase("AllowRemoveAccount")) {
                	setRemoveInactiveAccounts(true);
            	}
			}else if(Boolean.FALSE.equals(value)){
				boolean wasPushEnabled = isPushEnabled();
				changePrefs.putBoolean(key, false);
				
				if (key.equalsIgnoreCase("RememberPassword")) {
					AccountManager2.clearPassword(getAccount());
				}
				
				if (key.equalsIgnoreCase("PushEnabled") && wasPushEnabled) {
					DeviceAdministration.getInstance(ConnectionsApplication.getAppContext()).unregisterPushToken();
				}
				
				if (key.equalsIgnoreCase("AllowRemoveAccount")) {
					setRemoveInactiveAccounts(false);
				}
			}else if(value instanceof Integer){
				if (key.equalsIgnoreCase("InactivityTimeout")) {
					// when use of inactivity timeout changing from off to
					// a number, we need to clear last activity time. 
					if ((getInactivityTimeout()==0)  && 
						(((Integer)value) > 0)) {
						lastActivityTime = 0;
					}
		            // input time in minutes, we store time in milliseconds
		            changePrefs.putLong("InactivityTimeout", ((Integer)value).longValue()*60000L);
		       	} else if (key.equalsIgnoreCase("FileMediaMaximumSizeInKb") || key.equalsIgnoreCase("maxFileSize")) {
		       		changePrefs.putLong("FileMediaMaximumSizeInKb", ((Integer) value).longValue());
		       	}
				else {
					// Default action
					changePrefs.putInt(key, (Integer)value);
				}
			}else if (value instanceof JSONObject && key.equalsIgnoreCase("AppPassword")) {
				try {
					policy = new PasscodePolicy();
					JsonModelSerializer.readInto(policy, new StringReader(value.toString()));
				} catch (Exception e) {
					AppLogger.errorWithMessage(e, "ServerConfig.loadMobileConfiguration invalid app password config structure: " + value);
				}
			}
		}
		
		setThemeColorValue(themeColor);
		setForegroundColor(foregroundColor);
		if ("AlwaysAllow".equals(webViewMixedContentMode)) {
			setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		} else if ("NeverAllow".equals(webViewMixedContentMode)) {
			setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		} else {
			setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
		changePrefs.commit();

		long accountId = getCurrentInstance().getAccount().getIdAsLong();
		if (policy != null) {
			policy.setAccountId(accountId);
			if (PasscodeType.NUMERIC.equals(PasscodePolicyAdapter.parsePasscodeType(policy.getPasscodeType()))) {
				policy.setMinPasscodeLength(Math.max(4, Math.min(8, policy.getMinPasscodeLengthAsInt())));
			}

			PasscodeManager.savePolicy(policy);
		}
		else {
			PasscodeManager.deletePolicy(accountId);
		}

		if (!isDownloadAllowed()) {
			boolean invalidateCache = false;

			if (hasService("filesync")) {	
	        	ConnectionsApplication.getAppContext().getContentResolver().delete(ConnectionsServicesProvider.connectionsServicesUri, 
	        			"NAME=?", new String[]{"filesync"});
	        	invalidateCache = true;
			}

			if (hasService("downloads")) {	
	        	ConnectionsApplication.getAppContext().getContentResolver().delete(ConnectionsServicesProvider.connectionsServicesUri, 
	        			"NAME=?", new String[]{"downloads"});
	        	invalidateCache = true;
			}
        	
        	if(invalidateCache) {
        		clearServiceCache();
        	}
        }
	}

	/**
	 * Sends the broadcast to direct the application to the login page for
	 * re-authentication.
	 * 
	 * @param upgradeAppExtra
	 *            String of message.
	 * @param initialLogin
	 *            the value passed to the redirect screen.
	 */
	public static void sendRedirectBroadcast(String upgradeAppExtra,
			boolean initialLogin) {
		sendRedirectBroadcastWithOptions(upgradeAppExtra, initialLogin, true);
	}

	public static void sendRedirectBroadcastWithOptions(String upgradeAppExtra,
			boolean initialLogin, boolean showWipeDataStatus) {
		Intent redirectIntent = new Intent(
				"com.ibm.lotus.connections.mobile.redirectuser");
		redirectIntent.putExtra("com.ibm.lotus.connections.mobile.upgradeAppExtra", upgradeAppExtra);
		redirectIntent.putExtra("com.ibm.lotus.connections.mobile.initialLogin",
				initialLogin);
		if (!showWipeDataStatus) {
			redirectIntent.putExtra(
					"com.ibm.lotus.connections.mobile.wipeDataSuppressPostWipeStatus",
					"com.ibm.lotus.connections.mobile.wipeDataSuppressPostWipeStatus");
		}
		ConnectionsApplication.getAppContext().sendBroadcast(redirectIntent);
	}

	/**
	 * Determines if remembering the password is allowed for the account.
	 *
	 * @return true if the password may be remembered, false otherwise.
	 */
    public boolean isAccountValid() {
		return AccountManager2.isRememberPasswordAllowed(getAccount(), true);
	}
    
    /**
     * Determines if the document provider is allowed.
     * 
     * @return true if the document provider is allowed, false otherwise.
     */
    public static boolean isDocumentProviderAllowed() {
		return AppSettings.getSettingsStore().readBooleanOr("AllowDocumentProvider", true);
	}
            
    public boolean isPushEnabled()
    {
    	AppLogger.info("Push enabled  is " + getSettings().readBooleanOr("PushEnabled", false));
    	return getSettings().readBooleanOr("PushEnabled", false);
    }
    
    public String getGcmSenderId()
    {
    	AppLogger.info("GCM Sender Id  is " + getSettings().readStringOr("GCMSenderId", ""));
    	return getSettings().readStringOr("GCMSenderId", "");
    }
    
    public void setGcmRegistrationId(String registrationId)
    {
    	AppLogger.info("Registration Id is " + (TextUtils.isEmpty(getSettings().readStringOr("GCMRegID", "")) ? "not set" : "set"));
        getPrefs().putString("GCMRegID", registrationId).commit();
    }
	
	/**
	 * Return location of the Logo String.
	 * 
	 * @return String of location of Logo
	 */
	public String getLogoLocation() {
		return getSettings().readStringOr("LogoLocation", "");
	}

	/**
	 * Return location of the Image File String.
	 * 
	 * @return String of location of AppNameImage
	 */
	public String getAppNameImage() {
		return getSettings().readStringOr("AppNameImage", "");
	}
		
	/**
	 * Return true if public communities are allowed.
	 * 
	 * @return
	 */
	public boolean isPublicCommunitiesAllowed() {
		return !isCloudEnvironment() &&
			   getSettings().readBooleanOr("PublicCommunities", true) &&
			   !isVisitorRestricted();
	}
	
	/**
	 * Return true if organization communities are allowed.
	 * 
	 * @return
	 */
	public boolean isOrganizationCommunitiesAllowed() {
		return isCloudEnvironment() &&
			   getSettings().readBooleanOr("OrganizationCommunities", true) &&
			   !isVisitorRestricted();
	}
	
	/**
	 * This method returns true if the user's location is exposed to others.
	 * 
	 * @return flag for exposed
	 */
	public boolean isGeoLocationExposed() {
		return getSettings().readBooleanOr("ExposeGeoLocation", true) &&
				MDM.instance().isMdmIsLocationServicesAllowed();
	}

    public boolean isCopyPasteAllowed()
    {
        return getSettings().readBooleanOr("AllowCopyandPaste", true) &&
            MDM.instance().isMdmIsCopyPasteAllowed();
    }

	public boolean isOrientMeEnabled() {
		return FeatureFlags.isEnabled(8192) &&
				getSettings().readBooleanOr("OrientMe", true) &&
				hasService("orient") &&
				!isOrientMeRestricted();
	}
	
	public boolean isOrientMeRestricted() {
		return hasAuthTokens(getAccount());
	}
	
	public boolean hasAuthTokens(Account account) {
		return (AppPreferences.getInstance(appContext).getAuthType() & 0x40) != 0 ||
		       (account != null && OauthAuthentication.marshalOauthData(account).keySet().size() > 0);
	}
	
	public void addAuthorizationHeader(HttpUriRequest req) {
    	String authHeader = getAuthorizationFor(req.getURI().toString());
    	if(authHeader != null) {
    		req.addHeader("authorization", authHeader);
    	}
	}

	public String getAuthorizationFor(String uri) {
    	String contextName = getServiceNameForUrl(uri);
    	
            if("orient".equals(contextName) && !uri.endsWith("/auth/token")) {
	    		return getBearerToken();
    		}
    	
    	return null;
	}

	public String getBearerToken() {
		return bearerToken;
	}

	public void fetchBearerToken() {
		if(isOrientMeEnabled()) {
        	String authUrl = buildServiceUrl("/auth/token", "orient");

			HttpGet req = new HttpGet(authUrl);
    		HttpResponse resp = null;
        	try {
    			resp = HttpManager.getInstance().execute(req);
    			if (resp.getStatusLine().getStatusCode() != 200) {
    				AppLogger.warning("Error fetching bearer token");
    			}
    			Header authHeader = resp.getFirstHeader("authorization");
				if(authHeader != null) {
	    			bearerToken = authHeader.getValue();
				}
    		} catch (IOException e) {
    			AppLogger.warningWithMessage(e, "Error fetching bearer token");
    		}
    		finally{
    			MobileFileUtils.consumeResponse(resp);
    		}
    	}
	}
	
	/**
	 * Return true if public files are allowed.
	 * 
	 * @return boolean
	 */
	public boolean isPublicFilesAllowed() {
		return !isCloudEnvironment() &&
			   getSettings().readBooleanOr("PublicFiles", true) &&
			   !isVisitorRestricted();
	}
	
	public boolean isCloudEnvironment() {
		return ServerConfig.getCurrentInstance().isLotusLiveEnvironment() || ServerConfig.getCurrentInstance().isMultiTenantEnvironment();
	}
	
	/**
	 * Return true if User File Libraries are allowed.
	 * 
	 * @return
	 */
	public boolean isUserCommunityFilesAllowed() {
		return getSettings().readBooleanOr("UserCommunityFiles", true) &&
			   !AccountManager2.isActiveAccountCloud();
	}
	
	/**
	 * Return true if sharing with public is allowed.
	 * 
	 * @return
	 */
	public boolean isShareWithPublicAllowed() {
		return getSettings().readBooleanOr("ShareWithPublic", true) &&
			   !isVisitorRestricted();
	}
	
	/**
	 * Return true if organization files are allowed.
	 * 
	 * @return
	 */
	public boolean isOrganizationFilesAllowed() {
		return isCloudEnvironment() &&
			   getSettings().readBooleanOr("OrganizationFiles", true) &&
			   !isVisitorRestricted();
	}
	
	/**
	 * Return true if public forums are allowed.
	 * 
	 * @return
	 */
	public boolean isPublicForumsAllowed() {
		return getSettings().readBooleanOr("PublicForums", true) &&
			   !isVisitorRestricted();
	}
	
	/**
	 * Return true if public activities are allowed.
	 * 
	 * @return
	 */
	public boolean isPublicActivitiesAllowed() {
		return !isCloudEnvironment() &&
				getSettings().readBooleanOr("PublicActivities", true) &&
				!isVisitorRestricted();
	}
	
	/**
	 * Return true if organization activities are allowed.
	 * 
	 * @return
	 */
	public boolean isOrganizationActivitiesAllowed() {
		return isCloudEnvironment() &&
			   getSettings().readBooleanOr("OrganizationActivities", true) &&
			   !isVisitorRestricted();
	}
	
	/**
	 * Return true if public wikis are allowed.
	 * 
	 * @return
	 */
	public boolean isPublicWikisAllowed() {
		return getSettings().readBooleanOr("PublicWikis", true) &&
			   !isVisitorRestricted();
	}
	
	/**
	 * Return true if public blogs are allowed.
	 * 
	 * @return
	 */
	public boolean isPublicBlogsAllowed() {
		return getSettings().readBooleanOr("PublicBlogs", true) &&
			   !isVisitorRestricted();
	}
	
	/**
	 * Return true if public bookmarks are allowed.
	 * 
	 * @return
	 */
	public boolean isPublicBookmarksAllowed() {
		return getSettings().readBooleanOr("PublicBookmarks", true) &&
			   !isVisitorRestricted();
	}
	
	/**
	 * Return true if global search is allowed.
	 * 
	 * @return
	 */
	public boolean isGlobalSearchAllowed() {
		return getSettings().readBooleanOr("GlobalSearch", true) &&
			   !isVisitorRestricted();
	}

	/**
	 * Return true if profile uploads are allowed.
	 * 
	 * @return
	 */
	public boolean isProfileUploadAllowed() {
		return getSettings().readBooleanOr("ProfileUpload", true) &&
		       (isImportFromCameraAllowed() || isImportFromGalleryAllowed());
	}
	
	/**
	 * Return true if multiple assignees are allowed.
	 * 
	 * @return
	 */
	public boolean isMultipleAssigneesAllowed() {
		return getSettings().readBooleanOr("MultipleAssignees", false);
	}
	
	/**
	 * @return set of file extensions that are excluded from whitelisting app restrictions;
	 *         null, as no extensions are configured
	 */
	private Set<String> getExcludedExtensions()
	{
	    return null;
	}
	
	private Set<String> getWhiteListedApps() {
	    return MDM.instance().getWhiteListedApps();
	}	

	public boolean isDownloadAllowed() {
    	boolean allowed = getSettings().readBooleanOr("AllowDownloads", true);
    	
    	// If download are allowed, we consider other restrictions
    	if( allowed && AppSettings.isMdmManaged() ) {
        	
        	allowed = MDM.instance().isMdmIsExportAllowed();
        	
        	if (!allowed)
        	{
        	    Set<String> whiteListedApps = MDM.instance().getWhiteListedApps();
                Set<String> excluded = getExcludedExtensions();
        	    allowed = ((excluded == null || excluded.size() > 0)
        	                    & (MDM.instance().isMdmIsSecureViewerEnabled() || (whiteListedApps != null && whiteListedApps.size() > 0)));
        	}
        }
        
    	return allowed;
    }
	
	public boolean isExportAllowed() {

		boolean allowed = false;

		if (AppSettings.isMdmManaged()) {
			AppLogger
					.info("IsAllowExport isMDMExportAllowed="
							+ MDM.instance().isMdmIsExportAllowed()
							+ " hasMDMWhitelistedApps=" + hasWhiteListedApps()
							+ " isSecureViewerEnabled="
							+ MDM.instance().isMdmIsSecureViewerEnabled());
			allowed = MDM.instance().isMdmIsExportAllowed()
					|| getCurrentInstance().hasWhiteListedApps()
					|| MDM.instance().isMdmIsSecureViewerEnabled();
		} else {
			AppLogger.info("IsAllowExport not managed allow="
					+ getSettings().readBooleanOr("AllowExport", true));
			allowed = getSettings().readBooleanOr("AllowExport", true);
		}

		return allowed;
	}
	
    /**
     * Returns if the download for export to the given app is allowed.
     * 
     * @param mimeTypeStr the app to export to, or null.
     * 
     * @return allow
     */
    public boolean isDownloadAllowedFor(String mimeTypeStr) {
        boolean allowed = false;
        if(getSettings().readBooleanOr("AllowDownloads", true)) {
            if (AppSettings.isMdmManaged()) {
            	if (MDM.instance().isMdmIsExportAllowed() || mimeTypeStr == null) {
					allowed = true;
				} else if (hasWhiteListedApps()) {
					allowed = MDM.instance().isAppAllowedForExport(mimeTypeStr);
				}
            } else {
        		allowed = getSettings().readBooleanOr("AllowExport", true);
            }
        }
        
        return allowed;
	}

	public boolean isFileDownloadAllowed(CommonFile file)
	{
	    return isFileDownloadAllowedWith(file, true, true);
	}
	
    public boolean isFileDownloadAllowedWith(CommonFile file, boolean checkAppCap, boolean overrideAllowed)
    {
        return isFileExportAllowed(file.getLabel(), file.getType(), checkAppCap, overrideAllowed);
    }
    
    public boolean isVersionDownloadAllowed(FileVersion version, boolean checkAppCap, boolean overrideAllowed)
    {
        return isFileExportAllowed(version.getLabel(), version.getType(), checkAppCap, overrideAllowed);
    }

    /**
     * Determines if file exporting is allowed.
     * 
     * @param fileName is the <code>String</code> name of the file.
     * @param mimeTypeStr is the <code>String</code> mime type associated with the file type.
     * @param checkAppCap is a flag indicating if we should check application capabilities.
     * @param overrideAllowed is a flag set to true when the overall MDM
     * restrictions allow file item exporting.
     * @return true if exporting is allowed, false otherwise.
     */
	public boolean isFileExportAllowed(String fileName, String mimeTypeStr, boolean checkAppCap, boolean overrideAllowed)
    {
	    boolean allowed = false;
    	
    	if (!TextUtils.isEmpty(fileName) && getSettings().readBooleanOr("AllowDownloads", true))
      	{
    		if (TextUtils.isEmpty(mimeTypeStr) == true) 
    		{
    			mimeTypeStr = LotusUtils.getMimeTypeOrDefault(fileName);
    		}
    		
    		boolean appCapable = getCurrentInstance().hasCapability(19) & checkAppCap;
    		boolean canOpen = EditorIntents.isEditableType(fileName, mimeTypeStr) & appCapable;
    		
    		if (AppSettings.isMdmManaged()) 
    		{
    			if (MDM.instance().isMdmIsExportAllowed()) 
    			{
                    allowed = canOpen || overrideAllowed;
                }
    			else 
    			{
        			String ext = FilenameUtils.getExtension(fileName);
        			Set<String> excluded = getExcludedExtensions();
        			// check if extension is in the exemption list
        			// if there is no exemption list, then no extension will be excluded
        			if (excluded == null || (TextUtils.isEmpty(ext) == false && excluded.contains(ext)))
        			{
        			    Set<String> whiteListedApps = MDM.instance().getWhiteListedApps();
            			boolean supported = (whiteListedApps != null && whiteListedApps.isEmpty() == false);
                        allowed = (canOpen && supported && MDM.instance().isAppAllowedForExport(PackageNames.basePackage)) 
        					   || (overrideAllowed && (supported || MDM.instance().isMdmIsSecureViewerEnabled()));
        			}
    			}
            }
            else 
            {
                if (getSettings().readBooleanOr("AllowExport", true))
                {
                	allowed = canOpen || overrideAllowed;
                }
                else
                {
                    // check if we can open file locally
                    allowed = canOpen && EditorIntents.isEditorVersionSupported();
                }
            }
        }
        
        return allowed;
    }

	public boolean hasWhiteListedApps()
	{
	    return getWhiteListedApps() != null && !getWhiteListedApps().isEmpty(); 
	}
			
	public long getInactivityTimeout() {
        return ServerConfig.readInactivityTimeout(getSettings());
	}

    /**
  	* Helper function to read inactivity timeout from a PreferenceGroup
  	*/
    public static long readInactivityTimeout( PreferenceGroup pgNode ) {
        long timeout=0;
        try {
            timeout = pgNode.readLongOr("InactivityTimeout", 0L);
        } catch (ClassCastException e) {
            // Convert the stored value and store it again, otherwise remove it
            try {
                timeout = pgNode.readLongOr("InactivityTimeout", 0L);
                if(timeout < 60000L) {
                    timeout *= timeout * 60000L;
                }
                PreferenceNode prefNode = pgNode.findNode("InactivityTimeout");
				if(prefNode != null){
					prefNode.removeKey("InactivityTimeout").commit();
				}
				prefNode.putLong("InactivityTimeout", timeout).commit();
            } catch (ClassCastException ex) {
            	PreferenceNode prefNode = pgNode.findNode("InactivityTimeout");
				if(prefNode != null){
					prefNode.removeKey("InactivityTimeout").commit();
				}
            }
        }
       
        return timeout;
    }
	
    public boolean isShareFilesAllowed() {
    	return (isMultiTenantEnvironment() || isLotusLiveEnvironment()) && 
    			isOrganizationFilesAllowed() && isShareWithOrganizationAllowed();
	}
    
    public boolean isFavoritesNavigationEnabled()
    {
        return getSettings().readBooleanOr(appContext.getString(R.string.key_navigation_favorites), true);
    }
    
    public void setUpdatesNavigationEnabled(boolean enabled)
    {
        getPrefs().putBoolean(appContext.getString(R.string.key_navigation_updates), enabled).commit();
    }

    public boolean isAddMembersAllowed() {
    	return getSettings().readBooleanOr("AllowAddMembers", true);
    }

    public boolean isEditProfileAllowed() {
    	return getSettings().readBooleanOr("AllowEditProfile", true);
    }

	/**
	 * @return for Android, what the client should use for the MixedContentMode
	 * setting on Android 5.0+. Before Android 5.0 mixed content is always allowed.
	 */
    @SuppressLint("InlinedApi")
	public int getMixedContentMode() {
		int result = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			result = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
		} else {
			int mode = getSettings().readIntOr("WebViewMixedContentMode", WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			if ((mode==WebSettings.MIXED_CONTENT_ALWAYS_ALLOW) || (mode==WebSettings.MIXED_CONTENT_NEVER_ALLOW)) {
				result = mode;
			}
		}
		return result;
    }

	/**
	 * Set the configuration value
	 * @param mode
	 */
    public void setMixedContentMode(int mode) {
    	getPrefs().putInt("WebViewMixedContentMode", mode).commit();
    }
    
	/**
	 * @return whether background sync of the connectors is enabled, defaults to true
	 */
    public boolean isSyncConnectorsEnabled() {
    	return getSettings().readBooleanOr("SyncConnectors", true);
    }

	/**
	 * @return whether desktop filesync is enabled
	 */
    public boolean isDesktopFileSyncEnabled() {
    	return getSettings().readBooleanOr("DesktopFileSyncEnabled", false);
    }

	/**
	 * @return whether drafts are sync'd with the server
	 */
    public boolean isSyncDraftsEnabled() {
    	return getSettings().readBooleanOr("SyncDrafts", false);
    }

	/**
	 * @return whether auto sync is enabled
	 */
    public boolean isAutoSyncEnabled() {
    	return getSettings().readBooleanOr("AutoSync", true);
    }
    
    public boolean isUserAutoSyncDefault() {
    	return getSettings().readBooleanOr("UserAutoSyncDefault", isAutoSyncEnabled());
    }
    
    public void setUserAutoSyncDefault(boolean sync) {
    	getPrefs().putBoolean("UserAutoSyncDefault", sync).commit();
    }
    
    public boolean isAutoSyncCellular() {
    	return getSettings().readBooleanOr("AutoSyncCellular", false);
    }

    public void setAutoSyncCellular(boolean sync) {
    	getPrefs().putBoolean("AutoSyncCellular", sync).commit();
    }

    /**
     * Determine if importing is allowed.
     * @return true if importing is allowed.  false otherwise.
     */
    public boolean isImportAllowed() {
    	return !isUploadBlocked() && MDM.instance().isMdmIsImportAllowed();
    }

	/**
	 * @return whether uploads are blocked
	 */
    public boolean isUploadBlocked() {
    	return !getSettings().readBooleanOr("AllowUploads", true);
    }
    
    public void setNestedFoldersAllowed(boolean allow) {
    	getPrefs().putBoolean("AllowNestedFolders", allow).commit();
    }

	/**
	 * @return whether nested folders are allowed
	 */
    public boolean isNestedFoldersAllowed() {
    	return getSettings().readBooleanOr("AllowNestedFolders", false) 
    			&& isServerVersionAtLeast("5.5");
    }

	/**
	 * @return whether outside sharing is available
	 */
    public boolean isShareOutsideOrgAllowed() {
    	return getSettings().readBooleanOr("ShareOutsideOrg", false);
    }
    
	/**
	 * @return whether sharing with your org is available
	 */
    public boolean isShareWithOrganizationAllowed() {
    	return getSettings().readBooleanOr("ShareWithOrganization", true);
    }
    
	/**
	 * @return whether external sharing is available
	 */
    public boolean isExternalSharingAllowed() {
    	return isShareOutsideOrgAllowed() && isExternalSharingEnabled() && hasRole("EMPLOYEE_EXTENDED");
    }
    
    /**
     * @return whether MDM allows exporting file
     *          to device gallery.
     */
    public boolean isExportToGalleryAllowed() {
    	boolean result = true;
		if (AppSettings.isMdmManaged()) {
			result = MDM.instance().isCopyMdmFileFromSecureContainerAllowed();
		}
    	return getSettings().readBooleanOr("AllowExportToDeviceGallery", true) && result;
    }

    public boolean isForumCreationAllowed() {
    	return getSettings().readBooleanOr("AllowForumCreation", true);
    }
    public boolean isCommunityForumCreationAllowed() {
    	return getSettings().readBooleanOr("AllowCommunityForumCreation", true);
    }

	/**
	 * @return whether the email address of users is exposed to other users of the application
	 */
    public boolean isEmailExposed() {
    	return getSettings().readBooleanOr("ExposeEmailAddress", true);
    }
    
   /** 
	 * @return which application to launch by default
	 */
    public String getDefaultApplication() {
    	return getSettings().readStringOr("DefaultApplication", "");
    }

    /** 
  	 * @return whether or not updates are on
  	 */
    public boolean isUpdatesEnabled() {
      	return getSettings().readBooleanOr("Updates", true);
    }

    public boolean isUpdatesWithUploadAllowed(){
    	String version = getServerVersion();
		return getSettings().readBooleanOr("AllowUpdatesWithUpload",
				version != null && compareVersionsDepth(version, "4.0", 4) >= 0);
    }
    
	/**
     * Checks the server property, falling back to the LotusLive account check.
     * 
     * @return the detected LotusLive
     */
	public boolean isLotusLiveEnvironment() {
		String isLotusLive = getSettings().readStringOr("isLotusLiveEnv", null);
		return isLotusLive == null ? isLotusLiveAccount() : Boolean.parseBoolean(isLotusLive);
	}

	/**
	 * @return the detected Multitenant
	 */
	public boolean isMultiTenantEnvironment() {
		String isMultiTenant = getSettings()
				.readStringOr("isMultiTenantEnv", null);
		return isMultiTenant == null ? false : Boolean
				.parseBoolean(isMultiTenant);
	}
	
	
    
    public boolean isLotusLiveAccount() {
		Account account = getAccount();
		return account != null && isLotusLiveAccountType(account);
	}
    
	public static boolean isLotusLiveAccountType(Account account) {
		return "lotuslive".equals(account.getAccountTypeId()) ||
				isLotusLiveHost(getServerUriOf(account).getAuthority());
	}
	
	public static boolean isLotusLiveHost(final String serverAuthority) {
		boolean rc = false;
		if (TextUtils.isEmpty(serverAuthority) == false) {
			if ((serverAuthority.startsWith("apps.")
					&& (serverAuthority.endsWith(".env1.example")
							|| serverAuthority.endsWith(".env2.example")
							|| serverAuthority.endsWith(".lotuslive.com")
							|| serverAuthority.endsWith(".collabserv.com")
							|| serverAuthority.endsWith(".env3.example")
							|| serverAuthority.endsWith(".env4.example")
							|| serverAuthority.endsWith(".env5.example")
							|| serverAuthority.endsWith(".env6.example")
							|| serverAuthority.endsWith(".env7.example")
							|| serverAuthority.endsWith(".env8.example")))
							|| serverAuthority.equals("www.lotuslive.com")
							|| serverAuthority.equals("www.env9.example")) {
				rc = true;
			}
		}
		return rc;
	}
	
	/**
	 * Gets application name
	 * 
	 * @return String of application name
	 */
	public String getAppName() {

		String appName = getSettings().readStringOr("AppName", AppSettings.getInstance().getAppName());
		if (TextUtils.isEmpty(appName)) {
			return appContext.getString(R.string.app_name);
		} else {
			return appName;
		}
	}
	
	public boolean isDownloadEncryptionEnabled() {
		return getSettings().readBooleanOr(appContext.getString(R.string.key_enable_download_encryption), true);
	}
	
	/**
	 * Get the localized label for a service name
	 * @param serviceName
	 * @return label for service in current locale
	 */
	public String getServiceLabel(String serviceName) {
		ConnectionsService svc = getService(serviceName);
		if (svc == null) {
			AppLogger.info("Connections trace: ServerConfig.getServiceLabel - Attempting to lookup a service that does not exist: " + serviceName);
			// no service found so are we looking up the label of a plural service?		
			if (!TextUtils.isEmpty(getPluralLabel(serviceName))) {
				serviceName = getPluralLabel(serviceName);
			}
		}
		else {
			serviceName = svc.getLabelAsString();
		}
		return serviceName;
	}
	
	/**
	 * Get the localized singular label for a service name
	 * @param serviceName
	 * @return label for service in current locale
	 */
	public String getServiceLabelSingular(String serviceName) {
		ConnectionsService svc = getService(serviceName);
		if (svc == null) {
			AppLogger.info("Connections trace: ServerConfig.getServiceLabelSingular - Attempting to lookup a service that does not exist: " + serviceName);
		}
		else {
			serviceName = TextUtils.isEmpty(svc.getLabel_singularAsString()) ? getSingularLabel(serviceName) : svc.getLabel_singularAsString();
		}
		return serviceName;
	}
	/**
	 * Return localized singular label for service name
	 * @param serviceName
	 * @return string singular label
	 */
	public static String getSingularLabel(String serviceName) {
		return getSingularLabels().get(serviceName);
	}
	/**
	 * Return localized plural label for service name
	 * @param serviceName
	 * @return string plural label
	 */
	public static String getPluralLabel(String serviceName) {
		return getPluralLabels().get(serviceName);
	}
	
	/**
	 * Build homescreen updates feed based on version and provisioned services
	 * @return factory for the homescreen updates feed, or null
	 */
    public HomeScreenLinkFactory getHomescreenFeed() {
    	return buildHomescreenFeed(getServiceMap());
    }
    
	/**
	 * Build homescreen updates feed based on version and provisioned services
	 * @return factory for the homescreen updates feed, or null
	 */
    public HomeScreenLinkFactory buildHomescreenFeed(Map<String,ConnectionsService> serviceMap) {
    	if (isUpdatesEnabled()) {
    		if (getServerVersion() != null && compareVersionsDepth(getServerVersion(), "4.0", 4) < 0) {
    			return NewsIntentFactory.getInstance();
    		}
    		if (serviceMap != null && serviceMap.get("opensocial") != null) {
    			return ActivityStreamsNavigator.getInstance();
    		}
    	}
    	return null;
    }

	public long getSyncRequiresLastView() {
		long value = getSettings().readLongOr("syncRequiresLastView", 0L);
		if (value == 0L) {
			value = System.currentTimeMillis();
			setSyncRequiresLastView(value);
		}
		return value;
	}

	/**
	 * record last view of action required screen
	 * @param time
	 */
	public void setActionRequiredLastView(long time) {
		AppLogger.info("Saving action  required last view " + time);
    	getPrefs().putLong("actionRequiredLastView", time).commit();
	}
	
	public long getActionRequiredLastView() {
		return getSettings().readLongOr("actionRequiredLastView", 0L);
	}

	/**
	 * record last view of myNotifications screen
	 * @param time
	 */
	public void setMyNotificationsLastView(long time) {
		AppLogger.info("Saving My Notifications last view " + time);
    	getPrefs().putLong("myNotificationsLastView", time).commit();
	}
	
	public long getMyNotificationsLastView() {
		return getSettings().readLongOr("myNotificationsLastView", 0L);
	}
	
    public void setSyncRequiresLastView(long time)
    {
    	AppLogger.info("Saving requires sync last view " + time);
        getPrefs().putLong("syncRequiresLastView", time).commit();
    }

	public int getEventAlarmDefaultTime() {
		return getSettings().readIntOr("eventAlarmDefaultTime", 0);
	}
	
    public void setEventAlarmDefaultTime(int time)
    {
        getPrefs().putInt("eventAlarmDefaultTime", time).commit();
        
        if ((eventHandler != null))
        {
            eventHandler.sendEmptyMessage(1024);
        }
    }
    
    public int getSearchMinCharacterCount() {
    	return getSettings().readIntOr("SearchMinCharacterCount", 1);
    }
    
    public int getSearchDelay() {
    	return getSettings().readIntOr("SearchDelay", 500);
    }
    
    public void setAllDayAlarmTime(int hour, int min) {
        getPrefs().putInt("eventAlarmAllDayDefaultHour", hour);
        getPrefs().putInt("eventAlarmAllDayDefaultMin", min);
        getPrefs().commit();
        
        if ((eventHandler != null))
        {
            eventHandler.sendEmptyMessage(1024);
        }
    }
    
    public Calendar getAllDayAlarmTime() {
        Calendar cal = Calendar.getInstance();
        int hour = getSettings().readIntOr("eventAlarmAllDayDefaultHour", -1);
        int min = getSettings().readIntOr("eventAlarmAllDayDefaultMin", -1);
        if(hour != -1 && min != -1){
        	cal.set(Calendar.HOUR_OF_DAY, hour);
        	cal.set(Calendar.MINUTE, min);
        }
        else{
        	cal = null;
        }
        return cal;
    }
    
    public static boolean isSearchableService(String name) {
    	return knownServiceNames.contains(name);
    }
    
	public boolean isDiffUploadAllowed() {
		return hasService("filediff") && getSettings().readBooleanOr("AllowDiffUpload", false);
	}
	
	public boolean isDiffDownloadAllowed() {
		return hasService("filediff") && getSettings().readBooleanOr("AllowDiffDownload", true);
	}
    
    public long getMaximumFileSize() {
    	// Return bytes instead of Kilobytes.
    	return getSettings().readIntOr("MaximumFileSize", 1024 * 10) * 1024L;
    }
    
    public long getMinimumFileSize() {
    	// Return bytes instead of Kilobytes.
    	return getSettings().readIntOr("MinimumFileSize", 10) * 1024;
    }
    
    public void addPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (getPrefs() != null) {
            getPrefs().addChangeListener(listener);
        }
    }
    
    public void removePreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (getPrefs() != null)
        {
            getPrefs().removeChangeListener(listener);
        }
    }
    
    public boolean isServerUri(Uri uri) {
        return isUriOfAccount(uri, getAccount());
    }
    
    public boolean isServerUriStrict(Uri uri) {
        return isUriOfAccountStrict(uri, getAccount());
    }

    public static boolean isUriOfAccount(Uri uri, Account account)
    {
        return matchesAccountUri(uri, account, false);
    }

    public static boolean isUriOfAccountStrict(Uri uri, Account account)
    {
        return matchesAccountUri(uri, account, true);
    }

    public static boolean matchesAccountUri(Uri uri, Account account, boolean isStrict)
    {
        boolean result = false;

        if (account != null)
        {
            String uriAuthority = uri.getAuthority();

            if (TextUtils.isEmpty(uriAuthority))
            {
                // Empty authority matches all account URIs (to handle relative URIs)
                result = true;
            }
            else
            {
                String accountAuthority = ServerConfig.resolveServerAuthority(account);

                if (isStrict)
                {
                    if ((!TextUtils.isEmpty(accountAuthority) && uriAuthority.equals(accountAuthority)) ||
                        uriAuthority.equals(ServerConfig.getServerUriOf(account).getAuthority()))
                    {
                        result = true;
                    }
                }
                else if ((!TextUtils.isEmpty(accountAuthority) && uriAuthority.split(":")[0].equals(accountAuthority.split(":")[0])) ||
                         uriAuthority.split(":")[0].equals(ServerConfig.getServerUriOf(account).getAuthority().split(":")[0]))
                {
                    result = true;
                }
            }
        }

        return result;
    }

	public void migrateFileTransfer() {
	    Account account = AccountManager2.getActiveAccount();
    	try {
    		FileTransferManager.migrateLegacyTransfers(account);
    	} catch (Exception e) {
    	} finally {
    		if (account.getMigFromVersionAsInt() != 6061) {
	        	account.setMigFromVersion(6061);
	        	AccountManager2.updateAccount(account);
	        }
    	}
	}

	public boolean isCommunityOwnedFoldersAllowed() {
		return getSettings().readBooleanOr("AllowCommunityOwnedFolders", false);
	}
    
	public boolean isExternalSharingEnabled() {
		return true;
	}

	/**
	 * Whether sharing outside the organization is preselected, from the server's mobile
	 * configuration.
	 */
	public boolean isExternalDefault() {
		return getSettings().readBooleanOr("ExternalDefault", false);
	}

	/**
	 * Whether the preselected sharing outside the organization may not be changed.
	 */
	public boolean isExternalEnforced() {
		return getSettings().readBooleanOr("ExternalEnforced", false);
	}

	/**
	 * True when the user may not reach people outside the organization (no external sharing).
	 */
	public boolean restrictsExternalUsers() {
		return !isExternalSharingAllowed();
	}

	/**
	 * Whether the files service takes library ids in its addresses, from the server's mobile
	 * configuration.
	 */
	public boolean isLibraryIdSupported() {
		return getSettings().readBooleanOr("LibraryIdSupported", false);
	}

	/**
	 * Whether the file can be kept in sync on the device: the server offers file sync and the file
	 * may be downloaded.
	 */
	public boolean isFileSyncEnabled(CommonFile file) {
		return hasService("filesync") && isFileDownloadAllowed(file);
	}

	/**
	 * Records when the server was last reached by this account.
	 */
	public void recordServerContact() {
		getPrefs().putLong("LastServerContact", System.currentTimeMillis()).commit();
	}

	/**
	 * Sets a named app flag in the default preferences.
	 */
	public static void setFlag(String name, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(ConnectionsApplication.getAppContext()).edit().putBoolean(name, value).commit();
	}

	public boolean isVisitorRestricted() {
		return AccountManager2.isActiveAccountCloud() || hasRole("VISITOR");
	}	

    public String getRole() {
    	return getSettings().readStringOr("role", isLotusLiveAccount() ? "EMPLOYEE_EXTENDED" : "EMPLOYEE");
    }
    
    public void setRole(String value) {
    	getPrefs().putString("role", value).commit();
    }

    public boolean hasRole(String role) {
    	return getRole().equals(role);
    }
    
    public static String getStringFromContext(Context context, int id) {
    	return context.getString(id);
	}

    public static String getStringFromResources(Resources res, int id) {
    	return res.getString(id);
	}
    public static boolean handleInactivity(Activity callingActivity)
    {
        boolean inAuth = true;
        //If we are not logging out through the "usual route", but account is not active...
        if(!AccountManager2.isLoggingOut()) {
            if(AccountManager2.isLoggedIn() && ServerConfig.getCurrentInstance() !=null && ServerConfig.getCurrentInstance().checkInactivityTimeout()) {
                showInactivityScreen(callingActivity);
            }
            else 
            {
                PasscodeService passcodeService = PasscodeService.getInstance();
                if (passcodeService != null && passcodeService.isEnabled())
                {
                    if (!passcodeService.isLockTimeout())
                    {
                        passcodeService.updateExpirationTime();
                    }
                }
                inAuth = false;
            }
        }

        return inAuth;
    }
    
	/**
	 * Checks whether the inactivity timeout has passed since the last recorded activity,
	 * and records the current time as the last activity otherwise.
	 */
    private boolean checkInactivityTimeout() {
        if (AppSettings.isMdmManaged() && MDM.instance().isMdmControllingAccess()) {
			MDM.instance().allowAccess(appContext, true);
		}
        
		// Time out only if there is a timeout, a last activity time,
		// and the last activity is more than timeout before now.
		boolean timedOut = true;
		long now = System.currentTimeMillis();
		long timeout = getInactivityTimeout();
		if ( (lastActivityTime==0) || (0==timeout) || ((timeout+lastActivityTime)>=now) ) {
            lastActivityTime = now;
			timedOut = false;
		}
    	
    	return timedOut;
    }

    private static void showInactivityScreen(Activity callingActivity)
    {
    	AppLogger.info("Inactivity Timeout occurred, starting InactivityTimeoutActivity.");
        
        Intent intent = new Intent(callingActivity, InactivityTimeoutActivity.class);
        callingActivity.startActivity(intent);
    }

	public void setCoachmarksShown(Set<String> coachmarks) {
        String coachmarkList = "";
        if (coachmarks != null) {
        	for (String coachmark : coachmarks) {
        		if (!coachmarkList.isEmpty()) {
        			coachmarkList += CoachmarkManager.SEPARATOR;
        		}
        		coachmarkList += coachmark;
        	}
        }
        getPrefs().putString(appContext.getString(R.string.key_coachmarks_shown), coachmarkList).commit();
	}

	public Set<String> getCoachmarksShown() {
        HashSet<String> coachMarksSet = null;
        try
        {
	        String commaList = getSettings().readStringOr(appContext.getString(R.string.key_coachmarks_shown), "");
	        if (TextUtils.isEmpty(commaList))
	        {
	        	coachMarksSet = new HashSet<String>();
	        }
	        else
	        {
	        	coachMarksSet= new HashSet<String>();
	        	coachMarksSet.addAll(Arrays.asList(commaList.split(CoachmarkManager.SEPARATOR)));
	        }
        }
        catch (ClassCastException e)
        {
        	coachMarksSet= new HashSet<String>();
        	
        }
        return coachMarksSet;
	}
	
	public void setSamlUrl(String value) {
		if (TextUtils.isEmpty(value))
		{
			getPrefs().removeKey("com.ibm.lotus.connections.mobile.saml.url").commit();
		}
		else
		{
			getPrefs().putString("com.ibm.lotus.connections.mobile.saml.url", value).commit();
		}
    }
		
    /**
     * Determine if importing content is enabled.
     * 
     * @return true if importing content is enabled, false otherwise.
     */
	public boolean isImportEnabled() {
		return getSettings().readBooleanOr("AllowImport", true) &&
				MDM.instance().isMdmIsImportAllowed();
	}

	public boolean isImportAllowedFor(String feedName) {
		return !isUploadBlocked() && isImportEnabled();
	}
    
    /**
     * Determines if importing from the device camera is allowed.
     * 
     * @return true if importing is allowed, false otherwise.
     */
    public boolean isImportFromCameraAllowed() {
		return MDM.instance().isMdmIsImportFromCameraAllowed() &&
			   ConnectionsApplication.getAppContext().getPackageManager().hasSystemFeature("android.hardware.camera");
	}

    /**
     * Determines if importing from the device gallery is allowed.
     * 
     * @return true if importing is allowed, false otherwise.
     */
    public boolean isImportFromGalleryAllowed() {
		return isImportEnabled() && MDM.instance().isMdmIsImportFromGalleryAllowed();
	}
    
    /**
     * Determines if importing from the SD card is allowed.
     * 
     * @return true if importing is allowed, false otherwise.
     */
    public boolean isImportFromSdCardAllowed() {
		return isImportEnabled() && MDM.instance().isMdmIsImportFromSDCardAllowed();
	}
    
    /**
     * Sets whether inactive accounts of the active server can be removed.
     * 
     * @param value is the flag to set on each account.
     */
    public static void setRemoveInactiveAccounts(boolean value) {
		Account[] accounts = AccountManager2.getAccountsForActiveServer();
        if (accounts != null && accounts.length >= 1)
        {
        	for(Account account: accounts) {
        		account.setCanRemoveInactiveAccount(value);
        		AccountManager2.updateAccount(account);
        	}
        }
	}
    
    /**
     * Get the url where the location reports are sent
     * 
     * @return the url, null if not reporting
     */
    public String getGeoLocationReportUrl(){
    	String reportUrl = getSettings().readStringOr("GeoLocationReportUrl", null);
    	return (TextUtils.isEmpty(reportUrl)) ? null : reportUrl;
    }
    
    public String getGeoLocationReportingType(){
    	return getSettings().readStringOr("GeoLocationReportingType", "time");
    }

    public int getGeoLocationReportingFrequency(){
    	int freq = 0;
    	try {
    		freq = getSettings().readIntOr("GeoLocationReportingFrequency", 0);
    	} catch (ClassCastException e) {
    	}
    	
    	return freq;
    }
    
    public void setThemeColor(PreferenceNode prefNode, String value) {
		if (TextUtils.isEmpty(value)) {
			prefNode.removeKey("ThemeColor").commit();
		} else {
			// The server value has no alpha, so it is made opaque.
			value = "FF" + value;
			prefNode.putInt("ThemeColor", new BigInteger(value, 16).intValue())
					.commit();
		}
	}
    
    public void setThemeColorValue(String value) {
    	setThemeColor(getPrefs(), value);
    }
	
    public void setForegroundColor(String value) {
		if (TextUtils.isEmpty(value)) {
			getPrefs().removeKey("ForegroundColor").commit();
		} else {
			// The server value has no alpha, so it is made opaque.
			value = "FF" + value;
			getPrefs()
					.putInt("ForegroundColor", new BigInteger(value, 16).intValue())
					.commit();
		}
	}
    
    public void validateMdmRequirements() {
    	boolean mamRequired = isMamRequired();
    	
    	String signature = getMamSignature();
    	if (mamRequired && !TextUtils.isEmpty(signature)){
    		MDM.instance().validateMDMRequiredHash(signature, getServerUrlAsUri().toString());
    	} else {
    		MDM.instance().validateMDMRequired(mamRequired, getServerUrlAsUri().toString());
    	}
    }

    public boolean isMamRequired() {
    	return getSettings().readBooleanOr("MAMRequired", false);
    }
    
    public String getMamSignature() {
    	return getSettings().readStringOr("MAMSignature", null);
    }
    
    private Boolean mdmServerBlocked = null;
    public void setMdmServerBlocked(boolean blocked, String blockedMsg) {
    	this.mdmServerBlocked = blocked;
    	if (blocked) {
    		getPrefs().putString(appContext.getString(R.string.key_mdm_event_server_block), getServerUrlAsUri().toString())
			.commit();
    		if (!TextUtils.isEmpty(blockedMsg)) {
    			getPrefs().putString(appContext.getString(R.string.key_mdm_event_server_block_msg), blockedMsg)
    			.commit();
    			return;
    		}
    	} else {
    		getPrefs()
			.removeKey(appContext.getString(R.string.key_mdm_event_server_block))
			.commit();
    	}
		getPrefs()
		.removeKey(appContext.getString(R.string.key_mdm_event_server_block_msg))
		.commit();
    }
    
    public boolean isMdmServerBlocked() {
    	if(mdmServerBlocked == null) {
	    	mdmServerBlocked = getServerUrlAsUri().toString().equals(getMdmServerBlockedUrl());
    	}
    	return mdmServerBlocked;
    }
    
    public String getMdmServerBlockMessage() {
    	return getSettings().readStringOr(appContext.getString(R.string.key_mdm_event_server_block_msg), null);
    }
    
    public String getMdmServerBlockedUrl() {
    	return getSettings().readStringOr(appContext.getString(R.string.key_mdm_event_server_block), null);
    }

	/**
	 * @return the account of this configuration
	 */
	public Account getAccount() {
		return AccountManager2.findAccountById(accountId);
	}

	public long getFileMediaMaximumSize() {
		long sizeInKB = 0;
    	try {
    		sizeInKB = getSettings().readLongOr("FileMediaMaximumSizeInKb", 0L);
    	} catch (ClassCastException e) {
    		AppLogger.warning("Encountered ClassCastException.");
    		sizeInKB = getSettings().readIntOr("FileMediaMaximumSizeInKb", 0);
    	}
    	
    	return sizeInKB * 1024;
	}
	
	/**
	 * The action required badge value
	 */
	public int getActionRequiredBadge() {
		return getSettings().readIntOr("ActionRequiredBage", 0);
    }
	
	public void setActionRequiredBadge(int actionRequired) {
		getSettings().putInt("ActionRequiredBage", actionRequired).commit();
    }
	
	/**
	 * The mentions badge value
	 */
	public int getMentionsBadge() {
		return getSettings().readIntOr("MentionsBagde", 0);
    }
	
	public void setMentionsBadge(int mentions) {
		getSettings().putInt("MentionsBagde", mentions).commit();
    }
	
	/**
	 * The myNotifications badge value
	 */
	public int getMyNotificationsBadge() {
		return getSettings().readIntOr("MyNotificationsBadge", 0);
    }
	
	public void setMyNotificationsBadge(int notifications) {
		getSettings().putInt("MyNotificationsBadge", notifications).commit();
    }
	
	/**
	 * Value of saved preference for quick results in quick search, false if not set
	 */
	public boolean isQuickResultsEnabled() {
		PreferenceNode node = getPrefs();
		Boolean result = (node==null) ? null : node.readBoolean("QuickResultsEnabled");
		return (result==null)? false : result;
	}
	
	/**
	 * Quick results preference, feature flag, or LotusLive environment
	 */
	public boolean isContentSearchEnabled() {
		return (isQuickResultsEnabled() || (FeatureFlags.isEnabled(4096)) || getCurrentInstance().isLotusLiveEnvironment());
	}

	/**
     * Stores a comma-separated string of content scopes and clears the cached list.
     */
    public void setContentScopes(String scopes) {
    	contentScopes = null;
    	setStringPref("search","ContentScopes",scopes);
    }
	
    public List<String> getContentScopes() {
    	if (contentScopes == null) {
    		contentScopes = new ArrayList<String>();
    		String scopes = getStringPref("search", "ContentScopes", "");
    		if (!TextUtils.isEmpty(scopes)) {
    			String[] tokens = scopes.split(",");
    			for(int i=0; i<tokens.length; i++) {
    				tokens[i] = TextUtils.isEmpty(tokens[i]) ? "" : tokens[i].trim();
    			}
    			contentScopes.addAll(Arrays.asList(tokens));
    			for(int i=contentScopes.size(); i>0; i--) {
    				if (TextUtils.isEmpty(contentScopes.get(i-1))) {
    					contentScopes.remove(i-1);
    				}
    			}
    		}
    	}
		return contentScopes;
	}

	public boolean isScopeAvailable(SearchScope scope) {
		return ContentSearchAPIHelper.isScopeAvailable(this, scope);
	}
	
	public String resolveScopeComponents(SearchScope scope) {
		return ContentSearchAPIHelper.resolveScopeComponents(this, scope);
	}

	public static String getHostFromUrl(String url) {
		String authority = null;
		if (!TextUtils.isEmpty(url)) {
			String urlScheme = "https";
			if (url.indexOf("://") < 0) {
				url = urlScheme + "://" + url;
			}
			try {
				URI uri = new URI(url);
				authority = uri.getHost();
			} catch (URISyntaxException e) {
				AppLogger.info("Invalid Uri format for url=" + url);
			}
		}
		return authority;
	}
	
	public static String getAuthorityFromUrl(String url) {
		String authority = null;
		if (!TextUtils.isEmpty(url)) {
			String urlScheme = "https";
			if (url.indexOf("://") < 0) {
				url = urlScheme + "://" + url;
			}
			try {
				URI uri = new URI(url);
				authority = uri.getAuthority();
			} catch (URISyntaxException e) {
				AppLogger.info("Invalid Uri format for url=" + url);
			}
		}
		return authority;
	}


}
