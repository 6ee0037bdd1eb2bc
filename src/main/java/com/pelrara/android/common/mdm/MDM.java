package com.pelrara.android.common.mdm;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.pelrara.android.common.BitFlags;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.consumer.MDMListener;
import com.pelrara.android.common.mdm.provider.BaseProvider;
import com.pelrara.android.common.mdm.provider.DefaultProvider;
import com.pelrara.android.common.mdm.provider.MDMProvider;
import com.pelrara.android.common.Resources2;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.ProviderException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;

public  class MDM {

	
	private static MDM instance = null;
	public static DefaultProvider defaultProvider = new DefaultProvider();
	static final String CUSTOM_HEADER = "customHeader";
	static final String EXTRA_HEADER_KEY = "extraHeaderKey";
	static final String EXTRA_HEADER_VALUE = "extraHeaderValue";
	static final String CUSTOM_HEADER_SEPARATOR = ":";
	public static final String SHARED_PREFERENCES_NAME = "com.common.prefs";
	public static final String SAVED_MAM_REQUIRED_HASH = "mamReqHash";
	public static final String MAM_POLICY_SIGNATURE_KEY = "mamKey";
	public static final String SAVED_MAM_REQUIRED_PREVIOUSLY_MATCHED = "mamReqPrevMatched";
	public static final String MAM_MAX_OUT_OF_SYNC_KEY = "mamKeyMismatchTimeout";
	public static final String OUT_OF_SYNC_START_TIME = "oosStartTime";
	private static final long DEFAULT_MAX_OUT_OF_SYNC_TIME = 1000*60*60*24;
	public static final long HOURS_TO_MILLISECONDS_CONVERSION = 3600000L;
	private static final String HEADERS_SHARED_PREFERENCES_NAME = "com.mdm.headers.prefs";
	static final int MAX_EXTRA_HEADERS = 3;
	static final int MAX_CUSTOM_HEADER_COUNT = 9;
	public static final int INTERNAL_DATA_PATH = 0;
	public static final int EXTERNAL_DATA_PATH = 1;
	public static final String USE_SECURE_BROWSER_KEY = "useSecureBrowser";
	public static final String SECURE_BROWSER_PATTERN_KEY = "secureBrowserPattern";
	
	// priorities of the custom header keys, highest wins
	private static final int POLICY_GLOBAL = 1;
	private static final int POLICY_APP_SPECIFIC = 2;
	private static final int POLICY_ACCOUNT_SPECIFIC = 3;
	
	public static final String MDM_AFW_PROVIDER = "com.pelrara.android.common.mdm.afw.AfwProvider";
	public static final String MDM_GOOD_PROVIDER = "com.pelrara.android.common.mdm.good.GoodProvider";
	public static final String MDM_MOBILEIRON_PROVIDER = "com.pelrara.android.common.mdm.mobileIron.MobileIronProvider";
	public static final String MDM_AIRWATCH_PROVIDER = "com.pelrara.android.common.mdm.airwatch.AirWatchProvider";
	public static final String MDM_ZALRENEX_PROVIDER = "com.pelrara.android.common.mdm.zalrenex.ZalrenexProvider";
	public static final String MDM_CITRIX_PROVIDER = "com.pelrara.android.common.mdm.citrix.CitrixProvider";
	public static final String MDM_PROVIDER_CLASSES[] = new String[]{
		MDM_AFW_PROVIDER, MDM_MOBILEIRON_PROVIDER, 
		MDM_ZALRENEX_PROVIDER, MDM_CITRIX_PROVIDER,
		MDM_AIRWATCH_PROVIDER, 
		MDM_GOOD_PROVIDER,
	};
	
	// initialize the shared instance before the remaining static state is set
	static {
		instance().init();
	}
	
	private List<BaseProvider> supportedMDMS;
	public String wrappingPackage = null;
	public String disabledMessage = null;

	private static final String CONFIG_KEY_SEPARATOR = ".";
	public static final String ALLOW_TEXTING_KEY = "AllowTexting";
	public static final String ALLOW_DIALER_KEY = "AllowDialer";
	public static final String ALLOW_MAPS_KEY = "AllowMaps";

	
	
	public static final String MDM_EXPORT_CONTACTS_ALLOWED = "com.ibm.mobile.mail.allowExportContacts";
	public final int RESULT_OPERATION_SUCCEEDED = 0;
	public final int RESULT_OPERATION_FAILED = 1;
	public final int RESULT_OPERATION_ERROR = 2;
	public final int RESULT_OPERATION_NOT_AUTHORIZED = 3;
	
	private class MAMRequiredBlockProvider extends AbstractBasicServerBlockProvider {

		@Override
		public boolean blockAccess(String reason) {
			return blockAccess(reason, currentServer);
		}
		
		synchronized private boolean blockAccess(String reason, String server) {
			this.server = server;
			return super.blockAccess(reason);
		}
		
		@Override
		synchronized public void unblockAccess() {
			server = null;
			super.unblockAccess();
		}
		
		@Override
		public boolean isBlocked() {
			if((server == null && currentServer == null) || (currentServer != null && currentServer.equals(server))){
				return super.isBlocked();
			}
			return false;
		}
	}
	
	protected boolean initialized = false;
	protected ArrayList<MDMListener> mdmListeners;
	private String mdmManagingPackage = null;
	private String mdmManagingPackageLabel = null;
	private Drawable mdmManagingPackageIcon = null;
	protected  List<BaseProvider> providerList = new ArrayList<BaseProvider>();
	private boolean initComplete = false;
	// indicator that the requested config has been handled
	private boolean requestConfigComplete = false;
	private ArrayList<BaseProvider> pendingInits = null;
	protected Context appContext = null;
	private boolean isMdmManaged = false;
	private String appPrefix = null;
	private long outOfSyncMaxTime = DEFAULT_MAX_OUT_OF_SYNC_TIME;
	private AbstractBasicBlockProvider mamRequiredBlocker = new MAMRequiredBlockProvider();
	private SharedPreferences sharedPreferencesOverride = null;
	private Object mamRequiredSyncObject = new Object();
	private Timer outOfSyncTimer = null;
	private OutOfSyncTask outOfSyncTask = null;
	private String currentServer = null;
	private String mamKeyMessage;
	private boolean mamPrevMatched;
	// Active MDM account ID; some MDM policies are applied per account
	private String activeMdmAccountId = null;
	private SharedPreferences mdmSharedPrefs = null;

	// Enables local persistence of the HTTP headers; off by default.
	boolean isHttpHeadersPersistEnabled = false;
	
	private Map<String, String> textingPolicies = null;
	private Map<String, String> dialerPolicies = null;
	private Map<String, String> mapPolicies = null;
	
	// Static list of application name prefixes
	private static Map<String,String> appPkgToPrefixNamesMap = null;
	static {
		appPkgToPrefixNamesMap = new HashMap<String,String>();
		appPkgToPrefixNamesMap.put("com.ibm.lotus.connections.mobile","com.ibm.mobile.connections.");
		appPkgToPrefixNamesMap.put("com.ibm.lotus.connections.mobile.good","com.ibm.mobile.connections.");
		appPkgToPrefixNamesMap.put("com.ibm.lotus.connections.mobile.airwatch","com.ibm.mobile.connections.");
		appPkgToPrefixNamesMap.put("com.ibm.lotus.connections.mobile.citrix","com.ibm.mobile.connections.");
		appPkgToPrefixNamesMap.put("com.pelrara.sync.traveler","com.ibm.mobile.mail.");
		appPkgToPrefixNamesMap.put("com.ibm.android.sametime","com.ibm.mobile.chat.");
		appPkgToPrefixNamesMap.put("com.ibm.android.sametime.meetings","com.ibm.mobile.meetings.");
		appPkgToPrefixNamesMap.put("com.ibm.mobile.editor","com.ibm.mobile.editor.");
		appPkgToPrefixNamesMap.put("com.ibm.mobile.editor.airwatch","com.ibm.mobile.editor.");
	}
	
	// Map of custom HTTP headers
	private static Map<String,String> customHttpHeaders = null;
	
	// dispatches each call to the first provider that supports it, falling back to the default provider
	MDMProvider providerProxy = (MDMProvider) Proxy.newProxyInstance(MDM.class.getClassLoader(), new Class[]{MDMProvider.class}, new InvocationHandler() {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			ArrayList<BaseProvider> list = getProviderList();
			Object retVal = null;
			for(BaseProvider provider : list) {
				try {
					retVal = method.invoke(provider, args);
					return retVal;
				} catch(InvocationTargetException e) {
					Throwable cause = e.getCause();
					if(cause != null && cause instanceof UnsupportedOperationException) {
						// ignore
					} else {
						throw (cause != null) ? cause : e;
					}
				}
			}
			retVal = method.invoke(defaultProvider, args);
			return retVal;
		}
	});

	/**
	 * Returns the shared instance, creating it if needed.
	 */
	public static MDM instance() {
		if(instance == null)
			instance = new MDM();
		return instance;
	}
	
	/**
	 * Returns the application id of the Connections app that matches the managing provider.
	 * 
	 * @param context The calling context.
	 * @return the application id to use.
	 */
	public static String getConnectionsApplicationIdBasedOnManagingProvider(Context context) {
		BaseProvider managingProvider = instance().getManagingProvider();
		if(managingProvider != null) {
			String providerName = managingProvider.getClass().getName();
			if(providerName.equals(MDM_AFW_PROVIDER)) {
				String packageName = context.getPackageName();
				if(packageName.startsWith("com.pelrara.connections.mobile")) {
					return packageName;
				}
				if(packageName.startsWith("com.sync.lotus.traveler")) {
					// keep any suffix of the package name
					return "com.pelrara.connections.mobile" + (packageName.length() > "com.sync.lotus.traveler".length()
							? packageName.substring("com.sync.lotus.traveler".length()) : "");
				}
			} else if(providerName.equals(MDM_GOOD_PROVIDER)) {
				return "com.ibm.lotus.connections.mobile.good";
			} else if(providerName.equals(MDM_AIRWATCH_PROVIDER)) {
				return "com.ibm.lotus.connections.mobile.airwatch";
			} else if(providerName.equals(MDM_CITRIX_PROVIDER)) {
				return "com.ibm.lotus.connections.mobile.citrix";
			}
		}
		return "com.ibm.lotus.connections.mobile";
	}
	
	/**
	 * Called to determine whether exporting is limited to trusted applications.
	 * 
	 * @param context The calling context.
	 * @return true - if only trusted applications may be used; false - otherwise.
	 */
	public boolean trustedApplicationsOnly(Context context) {
		
		boolean trustedOnly = false;
		// Only need to check the whitelist and export policy if we are not containing the app
		if(!isMdmContaining()) {
			Set<String> whitelist = getWhiteListedApps();
			if((whitelist != null && whitelist.size() > 0) || !isMdmIsExportAllowed()) {
				trustedOnly = true;
			}
		}			
		
		return trustedOnly;
	}
	
	
	/**
	 * 
	 * @return List of whitelisted applications/packages to support control of the 
	 *  sharing/export features of the application.
	 */
	public Set<String> getWhiteListedApps() {
		return providerProxy.getWhiteListedApps();
	}
	
	/**
	 * 
	 * @return  false to signal copy and paste operations should be completely disabled
	 */
	public boolean isMdmIsCopyPasteAllowed() {
		return providerProxy.isCopyPasteAllowed();
	}
	
	/**
	 * 
	 * @return  false to signal print operations should be completely disabled
	 */
	public boolean isMdmIsPrintAllowed() {
		return providerProxy.isPrintAllowed();
	}
	
	/**
	 * 
	 * @return  false to signal export operations should be completely disabled
	 */
	public boolean isMdmIsExportAllowed() {
		return providerProxy.isExportAllowed();
	}
	
	/**
	 * 
	 * @return  false to signal export contacts operations should be completely disabled
	 */
	public boolean isMdmIsExportContactsAllowed() {
		return providerProxy.isExportContactsAllowed();
	}
	
	/**
	 * 
	 * @return  false to signal save as operations should be completely disabled
	 */
	public boolean isMdmIsSaveAsAllowed() {
		return providerProxy.isSaveAsAllowed();
	}
	
	/**
	 * 
	 * @return  false to signal import operations should be completely disabled
	 */
	public boolean isMdmIsImportAllowed() {
		return providerProxy.isImportAllowed();
	}
	
	/**
	 * 
	 * @return  false to signal import from camera operations should be completely disabled
	 */
	public boolean isMdmIsImportFromCameraAllowed() {
		return providerProxy.isImportFromCameraAllowed();
	}
	
	/**
	 * 
	 * @return  false to signal import from gallery operations should be completely disabled
	 */
	public boolean isMdmIsImportFromGalleryAllowed() {
		return providerProxy.isImportFromGalleryAllowed();
	}
	
	/**
	 * 
	 * @return  false to signal import from SD card operations should be completely disabled
	 */
	public boolean isMdmIsImportFromSDCardAllowed() {
		return providerProxy.isImportFromSDCardAllowed();
	}
	
	/**
	 * 
	 * @return  false to signal screen shot operations should be completely disabled
	 */
	public boolean isMdmIsScreenShotAllowed() {
		return providerProxy.isScreenShotAllowed();
	}
	
	/**
	 * 
	 * @return  true to signal that we are in containing all files should be viewed in a secure viewer
	 *  and editing should be accomplished with a secure editor
	 */
	public boolean isMdmIsSecureViewerEnabled() {
		return providerProxy.isSecureViewerEnabled();
	}
	
	/**
	 * 
	 * @return  true if the MDM provider allows location services.
	 */
	public boolean isMdmIsLocationServicesAllowed() {
		return providerProxy.isLocationServicesAllowed();
	}
	
	
	/**
	 * set the active MDM Account ID.  It is important to note that certain MDM Policies are applied
	 * per a MDM Account, so this is important to set accordingly.
	 * @param accountId
	 */
	public void setActiveMdmAccountId(String accountId) {
		this.activeMdmAccountId = accountId;
	}
	
	/**
	 * Return the active MDM Account ID set by consumer prior.
	 */
	public String getActiveMdmAccountId() {
		return this.activeMdmAccountId;
	}
	
	/**
	 * 
	 * @return visible application prefix
	 */
	public String getAppPrefix() {
		return appPrefix;
	}

	/*
	 *  Secure Browser
	 */	
	// indicator that httpConfig or intent extras includes UseSecureBrowser settings
	private static boolean isUseSecureBrowserSet = false;
	
	// indicator that useSecureBrowser value
	private static boolean useSecureBrowser = false;

	// Static secureBrowserPattern value 
	private static String secureBrowserPattern = null;

	// default pattern used when no secure browser pattern is set
	private static final String DEFAULT_SECURE_BROWSER_PATTERN = ".*";
	
	public static void setIsUseSecureBrowserSet(boolean isSet) {
		isUseSecureBrowserSet = isSet;
	}
	
	/**
	 * 
	 * @return isUseSecureBrowserSet
	 */
	public static boolean getIsUseSecureBrowserSet() {
		return isUseSecureBrowserSet;
	}

	public static void setUseSecureBrowser(boolean useSecureBrowserValue) {
		useSecureBrowser = useSecureBrowserValue;
		AppLogger.info("MDM.setUseSecureBrowser() useSecureBrowser = " + MDM.useSecureBrowser, new Object[0]);		
	}
	
	/**
	 * @return true if secure browser is to be used exclusively in place of other browsers
	 */
	public static boolean getUseSecureBrowser() {
		return useSecureBrowser;
	}

	/**
	 * set secure browser pattern 
	 * @param pattern
	 */
	public static void setSecureBrowserPattern(String pattern)
	{
		if(TextUtils.isEmpty(pattern))
		{
			secureBrowserPattern = null;
		}
		else
		{
			// Turn the comma separated list (with optional spaces) into alternatives
			pattern = pattern.replaceAll(",\\s*", "|");
			secureBrowserPattern = pattern;
		}
		AppLogger.info("MDM.setSecureBrowserPattern() secureBrowserPattern = " + MDM.secureBrowserPattern, new Object[0]);
	}
	
	/**
	 * get secure browser pattern 
	 * @return secureBrowserPattern
	 */
	public static String getSecureBrowserPattern()
	{
		return secureBrowserPattern;
	}

	/**
	 * is this url's host matches with secure browser pattern
	 * @param url
	 * @return bool
	 */
	public static boolean isHostMatchesSecureBrowserPattern(String url)
	{
		boolean isHostMatchesPatternSecureBrowser = false;
		String pattern = null;
		if(getSecureBrowserPattern() != null)
			pattern = getSecureBrowserPattern();
		else
			pattern = DEFAULT_SECURE_BROWSER_PATTERN;
		AppLogger.info("MDM.isHostMatchesSecureBrowserPattern(): pattern - " + pattern + ", url - " + url, new Object[0]);
			
		try
		{
			URL apiUri = new URL(url);
			String urlHost = apiUri.getHost();
			if(urlHost != null)
			{
				isHostMatchesPatternSecureBrowser = urlHost.matches(pattern);
			}
		}
		catch (MalformedURLException e)
		{
			isHostMatchesPatternSecureBrowser = false;
			AppLogger.info("Host not found in URL! "+e, new Object[0]);
			e.printStackTrace();		
		}
		catch (Exception e)
		{
			isHostMatchesPatternSecureBrowser = false;
			AppLogger.info("Exception with pattern! "+e, new Object[0]);
			e.printStackTrace();		
		}
				
		AppLogger.info("MDM.isHostMatchesSecureBrowserPattern(): pattern match - " + isHostMatchesPatternSecureBrowser, new Object[0]);
			
		return isHostMatchesPatternSecureBrowser;
	}

	/**
	 * is secure browser enabled
	 * @return boolean
	 */
	public boolean isMdmIsSecureBrowserEnabled() 
	{	
		boolean isSecureBrowserEnabled = false;
		AppLogger.info("MDM.isMdmIsSecureBrowserEnabled(), isUseSecureBrowserSet: " + isUseSecureBrowserSet + ", getUseSecureBrowser(): " +getUseSecureBrowser(), new Object[0]);
		if(isUseSecureBrowserSet)
		{
			if(getUseSecureBrowser() || providerProxy.isSecureBrowserEnabled())
				isSecureBrowserEnabled = true;
		}
		else {
			
			isSecureBrowserEnabled = providerProxy.isSecureBrowserEnabled();
		}
				
		return isSecureBrowserEnabled;
	}
			
	/*
	 *  Secure Editor is enabled
	 */
	public boolean isMdmIsSecureEditorEnabled() {
		return providerProxy.isSecureEditorEnabled();
	}
	
	public boolean isMdmIsSecureDocumentStoreEnabled() {
		return providerProxy.isSecureDocumentStoreEnabled();
	}
	
	public boolean isMdmIsSecureFileChooserEnabled() {
		return providerProxy.isSecureFileChooserEnabled();
	}
	
	private void init() { 
		Log.d("MDM","MDM.staticInit");
		initialized = true;
		mdmListeners = new ArrayList<MDMListener>();
		initComplete = false;
		staticInit();
	}
	
	protected MDM() {
		providerList.add(defaultProvider);
	}
	
	public synchronized void reset() {
		initialized = false;
		mdmListeners = null;
		pendingInits = null;
		providerList.clear();
		providerList.add(0, new DefaultProvider());
		BlockHandler.getInstance().reset();
		clearOutOfSyncTime();
		setSavedMAMRequiredHash(null);
		stopOutOfSyncTimer();
		setMamKeyMessage(null);
		setMamPreviouslyMatched(false);
		resetMdmControlSettings();
		outOfSyncMaxTime = DEFAULT_MAX_OUT_OF_SYNC_TIME;
		blockerOverride = false;
	}

	private void resetMdmControlSettings() {
		mdmManagingPackage = null;
		wrappingPackage = null;
		mdmManagingPackageLabel = null;
		appContext = null;
		mdmManagingPackageIcon = null;
		isMdmManaged = false;
	}
	
	protected List<BaseProvider> getSupportedMDMS() {
		if(this.supportedMDMS != null) {
			return this.supportedMDMS;
		}
		ArrayList<BaseProvider> supportedMDMS = new ArrayList<BaseProvider>();
		for(String mdmClass : MDM_PROVIDER_CLASSES) {
			try {
				BaseProvider provider = (BaseProvider) Class.forName(mdmClass).newInstance();
				supportedMDMS.add(provider);
			} catch(Exception e) {
				if(!(e instanceof ClassNotFoundException)) {
		    		AppLogger.logException(e);
		    	}
			}
		}
		this.supportedMDMS = supportedMDMS;
		return supportedMDMS;
	}
	
	public void setSupportedMDMS(List<BaseProvider> providers) {
		this.supportedMDMS = providers;
	}
	
	private void staticInit() {
		defaultProvider.staticInit();
		for(BaseProvider provider : getSupportedMDMS()) {
			try {
				provider.staticInit();
				if(mdmManagingPackage != null) {
					AppLogger.info("Managed by %s, so we stop static Inits", mdmManagingPackage);
					addProvider(provider);
					setInitComplete();
					break;
				}
			} catch(Exception e) {
	    		AppLogger.logException(e);
	    	}
		}
	}

	public void applicationInit(Application app) {
		if(!initialized) init();
		applicationInit(app, null);
	}
	
	private String getMappedApplicationPrefix(Context applicationContext) {
		String retVal = null;
		if(appContext != null)
			retVal = appPkgToPrefixNamesMap.get(applicationContext.getPackageName());
		return retVal;
	}
	
	public void setApplicationPrefix(String prefix) {
		appPrefix = prefix;
	}
	
	public void applicationInit(final Application app, final String prefix) {
		if(!initialized) init();

		BlockHandler.getInstance().applicationInit(app);
		appContext =  app.getApplicationContext();
		setApplicationPrefix((prefix == null) ?  getMappedApplicationPrefix(this.appContext) : prefix);
		restartOutOfSyncTimer();
		if(BitFlags.isFlagSet(4)){
			customHttpHeaders = getCustomHttpHeaders();
		}
		if(mdmManagingPackage == null) {
			defaultProvider.applicationInit(app);
			for(BaseProvider provider : getSupportedMDMS()) {
				boolean complete = provider.applicationInit(app);
				AppLogger.info("applicationInit: trying provider " + provider.getClass().getName() + " - completed=" + complete + " managing=" + isMDMManaged(), new Object[0]);
				if(isMDMManaged()) {
					this.addProvider(provider);
					setInitComplete();
					AppLogger.info("Managed by %s, so stop app inits", mdmManagingPackage);
					return;
				} else if(!complete) {
					if(pendingInits == null) {
						pendingInits = new ArrayList<BaseProvider>();
					}
					pendingInits.add(provider);
				}
			}
			if(pendingInits == null) {
				setInitComplete();
			}
		} else {
			providerList.get(0).applicationInit(app);
		}
	}


	/**
	 * @return the first provider in the provider list, or null if there is none
	 */
	public BaseProvider getManagingProvider() {
		ArrayList<BaseProvider> list = MDM.instance().getProviderList();
		if(list.size() > 0)
			return list.get(0);
		return null;
	}
	
	public boolean isMDMManaged(){
		return isMdmManaged;
	}
	
	public void setMDMManaged(boolean first){
		isMdmManaged = first;
	}
	
	public synchronized boolean setManagingPackage(String pkg, String label) {
		boolean retVal = true;
		if(mdmManagingPackage == null) {
			mdmManagingPackage = pkg;
			setMDMManaged(true);
			if(appContext != null) {
				AppLogger.infoMessage(appContext.getString(Resources2.LogMessage.mdm_activation, getMdmManagingPackageLabel(appContext)));
			}
		} else if(!mdmManagingPackage.equals(pkg)) {
			retVal = false;
		}
		return retVal;
	}
	
	public synchronized boolean setManagingPackage(String mdmControlPkg) {
		return setManagingPackage(mdmControlPkg, null);
	}
	
	public synchronized boolean removeManagingPackage(String pkg) {
		boolean retVal = true;
		if(mdmManagingPackage == null) {
			return retVal;
		}
		if(mdmManagingPackage.equals(pkg)) {
			if(appContext != null) {
				AppLogger.infoMessage(appContext.getString(Resources2.LogMessage.mdm_deactivation, getMdmManagingPackageLabel(appContext)));
			}
			Context context = appContext;
			resetMdmControlSettings();
			appContext = context;
			retVal = true;
		} else {
			retVal = false;
		}
		return retVal;
	}
	
	
	public boolean isMdmEncrypting() {
		return providerProxy.isEncrypting();
	}
	
	public boolean isMdmUpdating() {
		return providerProxy.isUpdating();
	}
	
	public boolean isMdmContaining() {
		return providerProxy.isContaining();
	}
	
	public boolean isMdmProvisioning() {
		return providerProxy.isProvisioning();
	}
	
	public boolean isMdmControllingAccess() {
		return providerProxy.isControllingAccess();
	}
	
	public boolean isMdmManagingSecurity() {
		return providerProxy.isManagingSecurity();
	}
	
	public String getMdmDeviceId() {
		return providerProxy.getDeviceId();
	}
	
	public String getMdmHttpHeaderPackageId() {
		String httpPkg = providerProxy.getHttpHeaderPackageId();
		if(httpPkg == null && mdmManagingPackage != null) {
			httpPkg = mdmManagingPackage;
		}
		return httpPkg;
	}
	
	public synchronized String getMdmManagingPackage() {
		return mdmManagingPackage;
	}
	
	public synchronized String getMdmManagingPackageLabel(Context context) {
		if(mdmManagingPackageLabel == null) {
			// initialize
			if(getProviderList() == null) {
				return context.getString(Resources2.LogMessage.mdm_default_label);
			}
			for(BaseProvider provider : getProviderList()) {
				if(provider.getManagingPkg() != null && provider.getManagingPkg().equals(mdmManagingPackage)) {
					Context retrievalContext = appContext != null ? appContext : context;
					mdmManagingPackageLabel = provider.getManagingPackageLabel(retrievalContext);
					break;
				}
			}
			if(mdmManagingPackageLabel == null) {
				return mdmManagingPackage == null ? context.getString(Resources2.LogMessage.mdm_default_label) : mdmManagingPackage;
			}
		}
		return mdmManagingPackageLabel;
	}
	
	public Drawable getMdmManagingPackageIcon() {
		if (mdmManagingPackageIcon == null) {
			// initialize
			if(getProviderList() == null) {
				return null;
			}
			for (BaseProvider provider : getProviderList()) {
				if (provider.getManagingPkg() != null
						&& provider.getManagingPkg().equals(mdmManagingPackage)) {
					mdmManagingPackageIcon = provider
							.getManagingPackageIcon(appContext);
					break;
				}
			}
	    }
		return mdmManagingPackageIcon;
	}

	
	public synchronized Intent getMdmLaunchIntent(Context context) {
		if(mdmManagingPackage != null) {
			return context.getPackageManager().getLaunchIntentForPackage(mdmManagingPackage);
		} else {
			return null;
		}
	}

	public synchronized void launchMdmIntent(Context context) {
		Intent intent = getMdmLaunchIntent(context);
		LotusUtils.startActivitySafely(context,intent);
	}
	
	public String getMdmDisabledMessage() {
		return disabledMessage;
	}
	
	/**
	 * true means the providers have been inited
	 */
	public synchronized boolean isInitComplete() {
		AppLogger.info("initComplete %b", initComplete);
		return initComplete;
	}
	

	public void sendInitComplete() {
		handleOperation(this.appContext, "InitializationComplete", null, null);
	}
	
	/**
	 * tell every pending provider to cancelInit, and send the handleOperation to all listeners
	 */
	protected void setInitComplete() {
		
		AppLogger.info("setInitComplete %b", true);
		synchronized(this) {
		initComplete = true;
		if(pendingInits != null) {
			for(BaseProvider provider : pendingInits) {
				provider.cancelInit();
			}
			pendingInits.clear(); // just to make sure its garbage collected quickly
			pendingInits = null;
		}
		}
		// the listeners run without the MDM lock: they take their own locks, and others holding
		// those call back into MDM
		sendInitComplete();
	}
	
	public boolean waitForInit(long time) {
		boolean result;
		AppLogger.debug("waitForInit " + time);
		if(isInitComplete()) {
			result = true;
			AppLogger.debugValue("no need to wait");
		} else {
			// need to wait
			long start = System.currentTimeMillis();
			long timeToWait = Math.min(500, time);
			if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
				do {
					result = isInitComplete();
					if(result) {
						break;
					} else {
						if(System.currentTimeMillis()-start >= time) {
							break;
						}
						try {
							Thread.sleep(timeToWait);
						} catch (InterruptedException e) {
						}
					}
				}while(true);
			} else {
				// we are on main thread: run the looper until init completes or the time is up
				
				final Handler h = new Handler();
				final long waitTime = timeToWait;
				h.postDelayed(new Runnable(){                        
					@Override
					public void run(){
						if(!isInitComplete()) {
							if(System.currentTimeMillis()-start < time) {
								h.postDelayed(this,waitTime);
								return;
							}
							
						} 
						throw new ProviderException();
					}       
				}, timeToWait);
				try {
					Looper.loop();
				}
				catch(ProviderException e) {}
				result = isInitComplete();
			}
			AppLogger.debugValue(result);
		}
		return result;
	}
	
	public void initComplete(final BaseProvider provider) {
		AppLogger.debug(provider.getClass().getName());
		boolean complete = false;
		synchronized(this) {
			if(pendingInits != null && pendingInits.contains(provider)) {
				pendingInits.remove(provider);
				complete = (pendingInits.isEmpty() || isMDMManaged()) && !isInitComplete();
			}
		}
		if(complete) {
			setInitComplete();
		}
	}
	
	protected synchronized ArrayList<MDMListener> getMDMListeners() {
		if(!initialized) init();
		return new ArrayList<MDMListener>(mdmListeners);
	}
	
	public synchronized void addMDMListener(MDMListener listener) {
		if(!initialized) init();
		if(!mdmListeners.contains(listener)) {
			mdmListeners.add(listener);
		}
	}
	
	public synchronized void removeMDMListener(MDMListener listener) {
		if(!initialized) init();
		mdmListeners.remove(listener);
	}


	public void handleAllowAccessChanged(Context context, boolean allowAccess) {
		if(!initialized) init();
		// notify all listeners
		for(MDMListener listener : getMDMListeners()) {
			listener.onAllowAccessChanged(context, allowAccess);
		}
		AppLogger.infoMessage(context.getString(allowAccess ? Resources2.LogMessage.mdm_unlock_action : Resources2.LogMessage.mdm_lock_action, 
				getMdmManagingPackageLabel(context)));
	}

	/* 
	 * Check if the key starts with a prefix (com.ibm.mobile. or appPrefix) and obtain the index (1-9) 
	 * If the index is between 1 and 9 then the key is a valid custom header index. 
	 * 
	 * Param - key: HTTP Config key
	 * 
	 * Returns: a boolean flag for whether the key is a valid index.
	 */
	boolean isValidHeaderIndex(String key) {
		int index = -1;
		boolean isValidIndex = false;
		
		// if the key contains com.ibm.mobile then the index starts right after that
		if(key.startsWith("com.ibm.mobile."+CUSTOM_HEADER)){
			index = ("com.ibm.mobile."+CUSTOM_HEADER).length();
		}else if(key.startsWith(appPrefix+CUSTOM_HEADER)){
			index = (appPrefix+CUSTOM_HEADER).length();
		}

		if(index != -1) {
			int endIndex = key.indexOf(CONFIG_KEY_SEPARATOR, index);
			String indexVal = "";

			// if the key contains the separator then the index is to the left of it.
			// if the key does not contain the separator then the index is at the end
			// of the string.
			if(endIndex > index) {
				indexVal = key.substring(index, endIndex);
			} else {
				indexVal = key.substring(index);
			}
			try {
				if(indexVal != null && Integer.parseInt(indexVal) > 0 && Integer.parseInt(indexVal) < 10) {
					isValidIndex = true;
				}
			} catch(NumberFormatException nfe) {
				AppLogger.info("MDM.isValidHeaderIndex(), exception parsing header index: " + nfe.getLocalizedMessage(), new Object[0]);
			}
		}
		return isValidIndex;
	}

	

	public List<Pair<Boolean,String>> handleConfig(Context context, Bundle config) {
		if(!initialized) init();
		AppLogger.infoMessage(context.getString(Resources2.LogMessage.mdm_config_provided, getMdmManagingPackageLabel(context)));
		if(config != null) {
			Map<String,String> httpHeaders= new HashMap<String,String>();
			Map<String,String> textingMap = null;
			Map<String,String> mapMap = null;
			Map<String,String> dialerMap = null;
			for(String key : config.keySet()) {
				if(shouldObfuscateValue(key)){
					AppLogger.info("MDM.handleConfig(), config key: " + key + ", value: ********", new Object[0]);
				}else{
					AppLogger.info("MDM.handleConfig(), config key: " + key + ", value: " + config.get(key), new Object[0]);
				}
				if(BitFlags.isFlagSet(4)){
					if ((key.startsWith("com.ibm.mobile."+CUSTOM_HEADER) ||
							(key.startsWith(appPrefix+CUSTOM_HEADER)))) {
	
						if(!isValidHeaderIndex(key)) {    					
							// don't add key to list of custom headers if the index is not valid
							continue;
						}
						String keyValue = config.get(key).toString();
	
						// If there is a "keyvalue" between the separator ":"
						if(keyValue.contains(this.CUSTOM_HEADER_SEPARATOR) && 
								keyValue.indexOf(this.CUSTOM_HEADER_SEPARATOR) > 0 &&
								keyValue.indexOf(this.CUSTOM_HEADER_SEPARATOR) < (keyValue.length()-1))	{
							
							httpHeaders.put(key, keyValue);

						}else{
							AppLogger.info("MDM.handleConfig(), invalid value for custom header = " + key + ", value = " + keyValue, new Object[0]);
						}
					}
				}
				if(key.startsWith("com.ibm.mobile."+ ALLOW_TEXTING_KEY) ||
						(key.startsWith(appPrefix+ALLOW_TEXTING_KEY))) {
					String value = config.get(key).toString();
					if(textingMap == null) {
						textingMap = new HashMap<String,String>();
					}
					textingMap.put(key, value);
				
				} else if(key.startsWith("com.ibm.mobile."+ ALLOW_DIALER_KEY) ||
						(key.startsWith(appPrefix+ ALLOW_DIALER_KEY))) {
					String value = config.get(key).toString();
					if(dialerMap == null) {
						dialerMap = new HashMap<String,String>();
					}
					dialerMap.put(key, value);	
	
				} else if(key.startsWith("com.ibm.mobile."+ ALLOW_MAPS_KEY) ||
						(key.startsWith(appPrefix+ ALLOW_MAPS_KEY))) {
					String value = config.get(key).toString();
					if(mapMap == null) {
						mapMap = new HashMap<String,String>();
					}
					mapMap.put(key, value);
				}
			}

			// add the "extra headers" pattern from config as customHeaders# and store the headers
			if(BitFlags.isFlagSet(4)){
				processExtraHeaders(config, httpHeaders);
				
				saveCustomHeaders(httpHeaders);
			}
			
			setTextingPolicies(textingMap);
			setMapPolicies(mapMap);
			setDialerPolicies(dialerMap);

			/*
			 * Secure Browser settings
			 */
			if(config.containsKey(appPrefix+"useSecureBrowser")) {
				isUseSecureBrowserSet = true;
				String useSecureBrowserValueStr = (String) config.get(appPrefix+"useSecureBrowser");
				boolean useSecureBrowserValueBool = Boolean.valueOf(useSecureBrowserValueStr);  
				setUseSecureBrowser(useSecureBrowserValueBool);
			}else if(config.containsKey("com.ibm.mobile."+"useSecureBrowser")) {
				isUseSecureBrowserSet = true;
				String useSecureBrowserValueStr = (String) config.get("com.ibm.mobile."+"useSecureBrowser");
				boolean useSecureBrowserValueBool = Boolean.valueOf(useSecureBrowserValueStr);  
				setUseSecureBrowser(useSecureBrowserValueBool);
			}else {
				isUseSecureBrowserSet = false;
				setUseSecureBrowser(false);
			}

			if(config.containsKey(appPrefix+"secureBrowserPattern")) {
				String secureBrowserPatternValue = (String) config.get(appPrefix+"secureBrowserPattern");
				MDM.setSecureBrowserPattern(secureBrowserPatternValue);
			}else if(config.containsKey("com.ibm.mobile."+"secureBrowserPattern")) {
				String secureBrowserPatternValue = (String) config.get("com.ibm.mobile."+"secureBrowserPattern");
				setSecureBrowserPattern(secureBrowserPatternValue);
			}else {
				setSecureBrowserPattern(null);
			}

			if (config.containsKey(appPrefix+MAM_POLICY_SIGNATURE_KEY) || 
					config.containsKey("com.ibm.mobile."+MAM_POLICY_SIGNATURE_KEY)) {
				String hashVal = null;
				if (config.containsKey(appPrefix+MAM_POLICY_SIGNATURE_KEY)) {
					hashVal = config.getString(appPrefix+MAM_POLICY_SIGNATURE_KEY);
				} else {
					hashVal = config.getString("com.ibm.mobile."+MAM_POLICY_SIGNATURE_KEY);
				}
				if(TextUtils.isEmpty(getMamKeyMessage()) || !getMamKeyMessage().equals(hashVal)) {
					setMamKeyMessage(hashVal);
					validateKeyMessageWithHash();
				}
			} else if(getMamKeyMessage() != null) {
				setMamKeyMessage(null);
				setMamPreviouslyMatched(false);
				validateKeyMessageWithHash();
			}
			
			if (config.containsKey(appPrefix+MAM_MAX_OUT_OF_SYNC_KEY)) {
				int hrs = handleIntConfigValue(config, appPrefix+MAM_MAX_OUT_OF_SYNC_KEY);
				outOfSyncMaxTime = hrs * HOURS_TO_MILLISECONDS_CONVERSION;
				restartOutOfSyncTimer();
			} else if (config.containsKey("com.ibm.mobile."+MAM_MAX_OUT_OF_SYNC_KEY)) {
				int hrs = handleIntConfigValue(config, "com.ibm.mobile."+MAM_MAX_OUT_OF_SYNC_KEY);
				outOfSyncMaxTime = hrs * HOURS_TO_MILLISECONDS_CONVERSION;
				restartOutOfSyncTimer();
			}
		} else {
			isUseSecureBrowserSet = false;
			setUseSecureBrowser(false);
			setSecureBrowserPattern(null);
		}
		
		
		ArrayList<Pair<Boolean,String>> result = new ArrayList<Pair<Boolean,String>>();
		for(MDMListener listener : getMDMListeners()) {
			Pair<Boolean,String> retVal;
			try {
				retVal = listener.handleConfig(context, config);
			} catch(Exception e) {
				retVal = new Pair<Boolean,String>(false,e.getLocalizedMessage());
			}
			result.add(retVal);
			
			if (AppLogger.isLoggable(Level.FINE)) {
				if (retVal != null) {
					AppLogger.info("handleConfig %s: %b %s", listener.getClass().getName(), retVal.first, (retVal.second == null ? "" : retVal.second));
				} else {
					AppLogger.info("handleConfig %s: null", listener.getClass().getName());
				}
			}
		}
		setRequestConfigComplete(true);
		return result;
	}

	/*
	 * Handle the "extra headers" pattern from config
	 *
	 * Params - config - mdm/req config
	 *          	httpHeaders - map of custom http headers
     */
	void processExtraHeaders(Bundle config, Map<String,String> httpHeaders) {

		String prefix = appPrefix+EXTRA_HEADER_KEY;
		String suffix = appPrefix+EXTRA_HEADER_VALUE;

		for(int i = 1; i <= MAX_EXTRA_HEADERS; i++) {
			try {
				String hdrKeyName = (String) config.get(prefix+i);
				String hdrKeyValue = (String) config.get(suffix+i);

				if(!TextUtils.isEmpty(hdrKeyName) && !TextUtils.isEmpty(hdrKeyValue)) {
					String standardHdrKey = appPrefix+CUSTOM_HEADER+i;

					// Add new header pair as customHeaderX to the map, overriding any existing one if keys repeat
					httpHeaders.put(standardHdrKey, (hdrKeyName+CUSTOM_HEADER_SEPARATOR+hdrKeyValue));
				}

			} catch(ClassCastException cce) {
				// not a String value, ignore it
			}
		}

	}
	
	
	private int handleIntConfigValue(Bundle config, String key) {
		int hrs = -1;
		Object obj = config.get(key);
		if (obj == null) {
			return hrs;
		}
		if (obj instanceof String) {
			try {
				hrs = Integer.valueOf((String) obj);
			} catch(NumberFormatException nfe) {
				AppLogger.info("MDM.handleIntConfigValue(), exception parsing value for " + key + ": " + nfe.getLocalizedMessage(), new Object[0]);
			}
		} else if (obj instanceof Integer) {
			hrs = ((Integer) obj).intValue();
		}
		return hrs;
	}

	public boolean requestConfig(Context context) {
		if(!initialized) init();
		setRequestConfigComplete(false);
		return providerProxy.requestConfig(context);
	}

	/**
	 * true means requestConfig returned or failed if config is supported by an MDM provider
	 */
	public synchronized boolean isRequestConfigComplete() {
		AppLogger.info("isRequestConfigComplete %b", requestConfigComplete);
		return requestConfigComplete;
	}
	
	protected synchronized void setRequestConfigComplete(boolean complete) {
		AppLogger.info("setRequestConfigComplete %b", complete);
		requestConfigComplete = complete;
	}

	public boolean waitForConfig(long time) {
		boolean retval;
		AppLogger.debug("waitForConfig " + time);
		if(isRequestConfigComplete()) {
			AppLogger.debugValue("no need to wait");
			return true;
		} else {
			//need to wait
			long timeToWait = Math.min(500, time);
			long startTime = System.currentTimeMillis();
			do {
				if(isRequestConfigComplete()) {
					return true;
				} else {
					if(System.currentTimeMillis()-startTime > time) {
						retval = isRequestConfigComplete();
						break;
					}
					try {
						Thread.sleep(timeToWait);
					} catch (InterruptedException e) {
						
					}
					if(isRequestConfigComplete()) {
						retval = true;
						break;
					}
				}
			}while(true);
			AppLogger.debugValue(retval);
		}
		return retval;
	}
	
	public List<Pair<Integer, String>> handleOperation(String operation, Bundle arguments, Bundle data) {
		return handleOperation(appContext, operation, arguments, data);
	}
	
	public List<Pair<Integer, String>> handleOperation(Context context, String operation, Bundle arguments, Bundle data) {
		if(!initialized) init();
		ArrayList<Pair<Integer, String>> result = new ArrayList<Pair<Integer, String>>();
		for(MDMListener listener : getMDMListeners()) {
			Pair<Integer, String> retVal = listener.handleOperation(context, operation, arguments, data);
			result.add(retVal);
			
			if (AppLogger.isLoggable(Level.FINE)) {
				if (retVal != null) {
					AppLogger.info("handleConfig %s: %b %s", listener.getClass().getName(), retVal.first, retVal.second);
				} else {
					AppLogger.info("handleConfig %s: null", listener.getClass().getName());
				}
			}
		}
		return result;
	}

	
	/**
	 *  @return the wrapping package, if set
	 */
	public String getMdmWrappingPackage() {
		return wrappingPackage;
	}

	/**
	 * 
	 * @param conditionOfAccess true means allow, false means block access
	 */
	public boolean allowAccess(Context context, boolean conditionOfAccess) {
		if(!initialized) init();
		return providerProxy.allowAccess(context, conditionOfAccess);
	}
	
	/**
	 * replaces the shared instance
	 * @param mdm
	 */
	public static void replaceInstance(MDM mdm) {
		instance = mdm;
	}
	
	/**
	 * adds a provider just ahead of the last provider in the list, so providers added at the front take precedence
	 * @param ropProvider
	 */
	public void addApplicationDefaultProvider(BaseProvider ropProvider) {
		providerList.add(providerList.size()-1, ropProvider);
	}
	
	/**
	 * adds a provider at the front of the list, if not already present
	 * @param provider
	 */
	public void addProvider(BaseProvider provider) {
		//MDM enforces provider order
		if(!providerList.contains(provider)) {
			providerList.add(0, provider);
		}
	}	
	
	public void removeProvider(BaseProvider provider) {
		if(providerList != null) {
			providerList.remove(provider);
			mdmManagingPackageLabel = null;
		}
	}	

	
	public synchronized ArrayList<BaseProvider> getProviderList() {
		return (ArrayList<BaseProvider>) ((ArrayList<BaseProvider>)providerList).clone();
	}

	
	public boolean viewDocument(Context activity,
			Uri targetFile) {
		return viewDocument(activity, targetFile, true, true);
	}
	
	public boolean viewDocument(Context context, Uri targetFile, boolean launch, boolean deleteTargetFile) {
		if(!initialized) init();
		return providerProxy.viewDocument(context, targetFile, launch, deleteTargetFile);
	}
	
	public boolean editDocument(Context context, Uri targetFile) {
		if(!initialized) init();
		return providerProxy.editDocument(context, targetFile);
	}
	
	public boolean saveDocumentToSecureFileStore(Context activity,
			Uri targetFile) {
		if(!initialized) init();
		return providerProxy.saveDocumentToSecureFileStore(activity, targetFile);
	}
	
	public Intent createSecureFileChooserIntent(Context context, String title, Intent... initialIntents) {
		if(!initialized) init();
		return providerProxy.createSecureFileChooserIntent(context, title, initialIntents);
	}
	
	public boolean canSecureViewerOpenFileType(String mimeType) {
		if(!initialized) init();
		return providerProxy.canSecureViewerOpenFileType(mimeType);
	}
	
	/*
	 * see if secure editor can open file type based on mime type
	 * @return boolean
	 */
	public boolean canSecureEditorEditFileType(String mimeType) {
		if(!initialized) init();
		return providerProxy.canSecureEditorEditFileType(mimeType);
	}
	
	public boolean openURLInSecureBrowser(Context context, String url) {
	    return openURLInSecureBrowser(context, url, false);
	}
	
	/**
	 * 
	 * @param context
	 * @param url
	 * @param bypassSettings boolean to bypass any settings
	 * @return true if the url was opened in the secure browser
	 */
	public boolean openURLInSecureBrowser(Context context, String url, boolean bypassSettings) {
		if(!initialized) init();
		
		//If the secure browser settings apply (i.e. bypassSettings == false && isUseSecureBrowserSet == true)
		if((bypassSettings == false) && isUseSecureBrowserSet) {
			//If secure browser is not enabled then return false
			if(!getUseSecureBrowser()) {//secure browser disabled
				return false; 
			}
			//check URL against pattern, if not match, return false
			else if (getUseSecureBrowser()) {
				if(!isHostMatchesSecureBrowserPattern(url))
					return false; //host doesn't match the pattern
			}
		}
		return providerProxy.openURLInSecureBrowser(context, url);
	}
	
	/**
	 * @return true if MDM required to open links
	 */
	public boolean isMdmSecureBrowserRequired() {
		if(!initialized) init();
		return providerProxy.isSecureBrowserRequired();
	}
	
	/**
	 * 
	 * @param packageName package name
	 * @return true if app is allowed export
	 */
	public boolean isAppAllowedForExport(String packageName){
		if(!initialized) init();
		return providerProxy.isAppAllowedForExport(packageName);
	}

	/**
	 * 
	 * @param resolveInfo
	 * @return true if app is allowed for export
	 */
	public boolean isAppAllowedForExport(ResolveInfo resolveInfo) {
		if(!initialized) init();
		return providerProxy.isAppAllowedForExport(resolveInfo);
	}

	public Intent getSecureViewerIntent(Context context, Uri targetFile, boolean contributeOnly, boolean isShowingConsumeNotification) {
		if(!initialized) init();
		return providerProxy.getSecureViewerIntent(context, targetFile, contributeOnly, isShowingConsumeNotification);
	}
	
	public Object getCustomClipboardManager(String key, Context context, ClipboardManager self, Object originalResult) {
		if(!initialized) init();
		return providerProxy.getCustomClipboardManager(key, context, self, originalResult);
	}
	
	public void validateSSOSession(Activity context) {
		if(!initialized) init();
		providerProxy.validateSSOSession(context);
	}
	
	public Intent getMDMAgentLaunchIntent(Context context) {
		if(!initialized) init();
		return providerProxy.getMDMAgentLaunchIntent(context);
	}
	
	public boolean isMdmEncryptionAvailable() {
		if(!initialized) init();
		return providerProxy.isEncryptionAvailable();
	}
	
	public String encrypt(String data) {
		if(!initialized) init();
		return providerProxy.encrypt(data);
	}
	
	public String decrypt(String data) {
		if(!initialized) init();
		return providerProxy.decrypt(data);
	}
	
	public void activityCreated(Activity activity) {
	   if(!initialized) init();
       providerProxy.activityCreated(activity);
    }
	
	public boolean validateMDMRequired(boolean value) {
		return validateMDMRequired(value, null);
	}
	
	public boolean validateMDMRequired(boolean value, String server) {
		if(!initialized) init();
		setCurrentServer(server);
		return validateMDMRequired(value, true);
	}
	

	private boolean validateMDMRequired(boolean value, boolean clearBlockers) {
		boolean success = true;
		if(value && !isMDMManaged()) {//if in mam required state
			success = false;
			mamRequiredBlocker.blockAccess((appContext != null) ? appContext.getString(Resources2.LogMessage.mam_required,appContext.getString(appContext.getApplicationInfo().labelRes)) : null);
		} else if(clearBlockers){
			mamRequiredBlocker.unblockAccess();
		}
		return success;
	}
	
	public void validateMDMRequiredHash(String hash) {
		validateMDMRequiredHash(hash, null);
	}
	
	public void validateMDMRequiredHash(String hash, String server) {
		if(!initialized) init();
		setCurrentServer(server);
		setSavedMAMRequiredHash(hash);
		validateKeyMessageWithHash();
	}
	
	private void validateKeyMessageWithHash() {
		boolean isCorrect = false;
		if(!validateMDMRequired(true,false)) {//should all be false after this call
			stopOutOfSyncTimer();
			clearOutOfSyncTime();
			setMamPreviouslyMatched(false);
		} else { //still in app specific state
			String savedHash = getSavedMAMRequiredHash();
			String policySignature = getMamKeyMessage();
			boolean isPreviouslyMatched = getMamPreviouslyMatched();
			if(TextUtils.isEmpty(savedHash)) { //no hash has been provided
				AppLogger.notice("MAMRequired - No Hash Provided, entering 'None' state.");
				stopOutOfSyncTimer();
				clearOutOfSyncTime();
				mamRequiredBlocker.unblockAccess();
				isCorrect = false; 
				setMamPreviouslyMatched(isCorrect); //should be false before this call
			
			} else {
				isCorrect = validatePolicyUsingHMACSignature(savedHash, policySignature);
				if(isCorrect){ //they match so unblock immediately
					AppLogger.notice("MAMRequired - Server and Calculated Hashes Match, entering 'Matched' state.");
					stopOutOfSyncTimer();
					clearOutOfSyncTime();
					mamRequiredBlocker.unblockAccess();
					isCorrect = true;
					setMamPreviouslyMatched(isCorrect);
					
				} else if(isPreviouslyMatched) { //they used to match and no longer, so start timer for grace period
					AppLogger.notice("MAMRequired - Server and Calculated Hashes Don't Match, entering 'Pending' state.");
					if(!isOutOfSyncTimeSet()) {
						startOutOfSyncTimer();
					} else {
						restartOutOfSyncTimer();
					}
				
				} else { //they were not previously a match so block immediately
					AppLogger.notice("MAMRequired - Server and Calculated Hashes Don't Match, entering 'Blocked' state.");
					mamRequiredBlocker.blockAccess((appContext != null) ? appContext.getString(Resources2.LogMessage.mam_required,appContext.getString(appContext.getApplicationInfo().labelRes)) : null);
					stopOutOfSyncTimer();
					clearOutOfSyncTime();
				}
			}
		}
	}
	
	String getSavedMAMRequiredHash() {
    	String hash = null;
		synchronized (mamRequiredSyncObject) {
			hash = getSharedPreferences().getString(SAVED_MAM_REQUIRED_HASH+"."+currentServer, null);
		}
		return hash;
	}
    
	private void setSavedMAMRequiredHash(String hash) {
		synchronized (mamRequiredSyncObject) {
			if(appContext != null || sharedPreferencesOverride != null) {
				if(getSharedPreferences() != null){
					getSharedPreferences().edit().putString(SAVED_MAM_REQUIRED_HASH+"."+currentServer, hash).commit();
				}
			}
		}
	}
	
	public String getMamKeyMessage()
	{
		synchronized (mamRequiredSyncObject) {
			return this.mamKeyMessage;
		}
	}
	
	protected void setMamKeyMessage(String mamKeyMessage)
	{
		synchronized (mamRequiredSyncObject) {
			this.mamKeyMessage = mamKeyMessage;
		}
	}
	
	/**
	 * 
	 * @return true only if this is a server that previously matched with a hash
	 */
	public boolean getMamPreviouslyMatched() {
		boolean matched = false;
		synchronized (mamRequiredSyncObject) {
			matched = getSharedPreferences().getBoolean(SAVED_MAM_REQUIRED_PREVIOUSLY_MATCHED+"."+currentServer, false);
		}
		return matched;
	}
	
	private void setMamPreviouslyMatched(boolean value) {
		synchronized (mamRequiredSyncObject) {
			if(appContext != null || sharedPreferencesOverride != null) {
				if(getSharedPreferences() != null) {
					getSharedPreferences().edit().putBoolean(SAVED_MAM_REQUIRED_PREVIOUSLY_MATCHED+"."+currentServer, value).commit();		
				}
			}
		}
	}
	
	/**
	 * Checks the HmacSHA512 of the payload in the key message (key,payload) against the given hex hash.
	 * 
	 * @param targetEncodedHash
	 * @param keyMessage
	 * @return true if the calculated hash matches
	 */
	private boolean validatePolicyUsingHMACSignature(final String targetEncodedHash,final String keyMessage) {
		boolean returnValue = true;		
		
		if(targetEncodedHash == null || keyMessage == null || keyMessage.indexOf(',')  == -1 ||
				keyMessage.indexOf(',') != keyMessage.lastIndexOf(',')) { //key not perfectly formatted (can't contain comma in key)
			returnValue = false;
		} else {	
			String []result = keyMessage.split(",");
			
			String base64EncodedHMACKey = result[0];
			String policyPayloadJSON = result[1];  
			
			String calculatedEncodedHashString;
			try {
				SecretKeySpec signingKey = new SecretKeySpec(base64EncodedHMACKey.getBytes(), "HmacSHA512");

				Mac hmac = Mac.getInstance("HmacSHA512");
				hmac.init(signingKey);
				
				byte[] rawHmac = hmac.doFinal(policyPayloadJSON.getBytes());
 
				calculatedEncodedHashString = bytesToHex(rawHmac);
				AppLogger.notice("MAMRequired - Verifying Using Server Hash: "+targetEncodedHash);
				AppLogger.notice("MAMRequired - Calculated Hash: "+ calculatedEncodedHashString);	
				
				if (!calculatedEncodedHashString.equalsIgnoreCase(targetEncodedHash)) {
					returnValue = false;
				}
			} catch(Exception e) {
				e.printStackTrace();
				returnValue = false;
			}
		}

		
		return returnValue;
	}

	private static String bytesToHex(byte[] bytes) {
		char[] hexArray = "0123456789abcdef".toCharArray();
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = new Integer(bytes[j]);
	        hexChars[j * 2] = hexArray[(v & 0xF0) >> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}

	private void setOutOfSyncTime() {
		synchronized (mamRequiredSyncObject) {
			long oosStartTime = (new Date()).getTime();
			if(-1 == getOutOfSyncTime()) {
				getSharedPreferences().edit().putLong(OUT_OF_SYNC_START_TIME+"."+currentServer, oosStartTime).commit();
			}
		}
	}
	
	private long getOutOfSyncTime() {
		synchronized (mamRequiredSyncObject) {
			return getSharedPreferences().getLong(OUT_OF_SYNC_START_TIME+"."+currentServer, -1);
		}
		
	}
	
	private void clearOutOfSyncTime() {
		synchronized (mamRequiredSyncObject) {
			if(appContext != null || sharedPreferencesOverride != null) {
				if(getSharedPreferences() != null) {
					getSharedPreferences().edit().remove(OUT_OF_SYNC_START_TIME+"."+currentServer).commit();
				}
			}
		}

	}
	
	private void restartOutOfSyncTimer() {
		stopOutOfSyncTimer();
		if(isOutOfSyncTimeSet()) {
			AppLogger.notice("MAMRequired - Starting Out Of Sync Timer.");
			outOfSyncTimer = new Timer();
			outOfSyncTask = new OutOfSyncTask();
			long maxTime = outOfSyncTask.getMaxTime();
			outOfSyncTimer.schedule(outOfSyncTask, maxTime <= 0 ? 0 : maxTime);
		}
	}	
	
	private void startOutOfSyncTimer() {
		AppLogger.notice("MAMRequired - Out Of Sync Timer requested to be started, setting time.");
		setOutOfSyncTime();
		restartOutOfSyncTimer();
	}
	
	private void stopOutOfSyncTimer() {
		if(outOfSyncTimer != null) {
			outOfSyncTimer.cancel();
			outOfSyncTimer = null;
		}
		if(outOfSyncTask != null) {
			outOfSyncTask.cancel();
			outOfSyncTask = null;
		}
	}
	
	private boolean isOutOfSyncTimeSet() {
			return getOutOfSyncTime() != -1;
	}
	
	public SharedPreferences getSharedPreferences() {
		return sharedPreferencesOverride != null ? sharedPreferencesOverride : appContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public String getCurrentServer() {
		return currentServer;
	}

	/**
	 * 
	 * @param newServer
	 */
	public void setCurrentServer(String newServer) {
		if(getCurrentServer() == null || ( getCurrentServer() != null && !getCurrentServer().equals(newServer) )) {//servers are different
			if(!blockerOverride){//not testing
				mamRequiredBlocker.close();
				mamRequiredBlocker = new MAMRequiredBlockProvider();
			}
			currentServer = newServer;
		}
	}
	
	public void setSharedPreferencesOverride(SharedPreferences override) {
		sharedPreferencesOverride = override;
	}
	
	protected void setSavedHashOverride(String hash) {
		setSavedMAMRequiredHash(hash);
	}
	
	private boolean blockerOverride = false;
	protected void setMamRequiredBlockerOverride(AbstractBasicBlockProvider override) {
		blockerOverride = true;
		mamRequiredBlocker = override;
	}
	
	protected boolean isMamRequiredOutOfSyncTimerScheduled() {
		return outOfSyncTimer != null && outOfSyncTask != null;
	}
	
	protected void setMamRequiredOutOfSyncMaxTime(long timeOutInHrs) {
		outOfSyncMaxTime = timeOutInHrs * HOURS_TO_MILLISECONDS_CONVERSION;
	}
	
	synchronized Map<String,String> getCustomHttpHeaders() {
		// If customHttpHeaders object is null, then 
		// retrieve the stored off headers from SharedPreferences.
		// This is the first call for that Map.
		if(customHttpHeaders == null){
			customHttpHeaders = new HashMap<String,String>();

			// only look to local cache if the developer has requested so.
			if(isHttpHeadersPersistEnabled){
				SharedPreferences slotCache = getHdrsSharedPreferences();

				if(slotCache != null){
					Map<String,?> keysMap = slotCache.getAll();

					// Pull out all of the local headers and
					// initialize the client with them.
					for(String key: keysMap.keySet()){
						String value = slotCache.getString(key, null);
						if(!TextUtils.isEmpty(value)){
							customHttpHeaders.put(key, value);
						}
					}
				}
			}
		}
		
		return customHttpHeaders;
	}
	
	/**
	 * 
	 * @return httpRequestHeaders hash map
	 */
	public synchronized Map<String, String> getHttpRequestHeaders() {
		Map<String, Integer> priority = new HashMap<String, Integer>();
		Map<String, String> httpRequestHeaders = new HashMap<String, String>();
		
		// use getCustomHttpHeaders
		Map<String, String> cHttpHeaders = getCustomHttpHeaders();
		
		if(cHttpHeaders == null || cHttpHeaders.isEmpty()) {
			return httpRequestHeaders;
		}
		
		String accountID = getActiveMdmAccountId();
		String prefix = getAppPrefix();
		
		// Loop through each of the 9 (MAX_CUSTOM_HEADER_COUNT) custom headers
		for (int i = 1; i <= MAX_CUSTOM_HEADER_COUNT; i++) {
			String keyAccountID = null;
			
			if(accountID != null) {
				keyAccountID = prefix + CUSTOM_HEADER + i + CONFIG_KEY_SEPARATOR + accountID;
			}
			
			String keyAppPrefix = prefix + CUSTOM_HEADER + i;
			String keyDefaultPrefix = "com.ibm.mobile." + CUSTOM_HEADER + i;
			
			// Check if cHttpHeaders contains value for the headerkey of the highest priority
			if(!TextUtils.isEmpty(keyAccountID) && cHttpHeaders.containsKey(keyAccountID)) {
				addHeader(keyAccountID, POLICY_ACCOUNT_SPECIFIC, httpRequestHeaders, priority, cHttpHeaders);
			
			} else if(cHttpHeaders.containsKey(keyAppPrefix)) {
				addHeader(keyAppPrefix, POLICY_APP_SPECIFIC, httpRequestHeaders, priority, cHttpHeaders);
			
			} else if(cHttpHeaders.containsKey(keyDefaultPrefix)) {
				addHeader(keyDefaultPrefix, POLICY_GLOBAL, httpRequestHeaders, priority, cHttpHeaders);
			}
		}
		return httpRequestHeaders;
	}

	/*
	 * Add headers to the httpRequestHeaders map
	 */
	private void addHeader(String keyName, int keyPriority, Map<String, String> httpRequestHeaders, Map<String, Integer> priority, Map<String, String> cHttpHeaders) {
		String customHeader = cHttpHeaders.get(keyName);
		String[] tokens = customHeader.split(MDM.CUSTOM_HEADER_SEPARATOR, 2);
		if(tokens.length == 2) { // must have key and value
			
			// Only keep valid key and value pairs
			if(!TextUtils.isEmpty(tokens[0]) && !TextUtils.isEmpty(tokens[1])) {
			
				if(priority.containsKey(tokens[0])) {
					// keep the stored header if it has a higher priority,
					// otherwise remove it
					int storedHeaderPriority = priority.get(tokens[0]).intValue();
					if(storedHeaderPriority > keyPriority) {
						return;
					} else {
						httpRequestHeaders.remove(tokens[0]);
					}
				} 
				priority.put(tokens[0], keyPriority);
				httpRequestHeaders.put(tokens[0], tokens[1]);
			}
		}
	}	
	
	SharedPreferences getHdrsSharedPreferences(){
		// If you don't set, by default it will use the context.getSharedPreferences
		if(mdmSharedPrefs == null && appContext != null){
			return appContext.getSharedPreferences(HEADERS_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		return mdmSharedPrefs;
	}

	/**
     * @param httpHeaders
     * 
     * Replaces the custom HTTP headers and stores them in SharedPreferences, if persistence is enabled
     * 
     */
    synchronized void saveCustomHeaders(Map<String,String> httpHeaders) {
    	SharedPreferences.Editor editor = null;

    	if(isHttpHeadersPersistEnabled){
    		SharedPreferences slotCache = getHdrsSharedPreferences();

    		if(slotCache != null){
    			editor = slotCache.edit();

    			if(editor == null){
    				return;
    			}

    			editor.clear();
    		}else{
    			return;
    		}
    	}

		//clear out all existing values in customHttpHeaders
		getCustomHttpHeaders().clear();

		if(!httpHeaders.isEmpty()){
			String key, value;
			for(Iterator iterator = httpHeaders.keySet().iterator(); iterator.hasNext();) {
				key = (String) iterator.next();
				value = httpHeaders.get(key);
				
				customHttpHeaders.put(key, value);

				if(isHttpHeadersPersistEnabled){
					editor.putString(key, value);
				}
			}
		}

		if(isHttpHeadersPersistEnabled){
			editor.commit();
		}
	}
	
	public void replaceSharedPreferences(SharedPreferences mdmSharedPrefs){
		this.mdmSharedPrefs = mdmSharedPrefs;
	}
	
	void resetCustomHttpHeaders(){
		customHttpHeaders = null;
	}

	public boolean isSingleHttpInstancePerRequest() {
		if(!initialized) init();
		return providerProxy.isSingleHttpInstancePerRequest();
	}
	/**
     * see {@link Context#getFilesDir()}
     */
	public File getMdmFilesDir(Context context, boolean createFolder) {
		if(!initialized) init();
		return providerProxy.getFilesDir(context, createFolder);
	}

    /**
     * see {@link Context#getDir(String, int)}
     */
    public File getMdmDir(Context context, String name, int mode) {
    	if(!initialized) init();
    	return providerProxy.getDir(context, name, mode);
    }

    /**
     * see {@link Context#getCacheDir()}
     */
    public File getMdmCacheDir(Context context) {
    	if(!initialized) init();
    	return providerProxy.getCacheDir(context);
    }

    /**
     * see {@link Context#getDatabasePath(String)}
     */
    public File getMdmDatabasePath(String name) {
    	if(!initialized) init();
    	return providerProxy.getDatabasePath(name);
    }
    
    public File getMdmDatabaseCreationPath(String name) {
    	if(!initialized) init();
    	return providerProxy.getDatabaseCreationPath(name);
    }

    /**
     * see {@link Environment#getDataDirectory()}
     */
    public File getMdmEnvDataDirectory()  {
    	if(!initialized) init();
    	return providerProxy.getEnvDataDirectory();
    }

    /**
     * Queries the storage at the given path through the MDM provider.
     * 
     * @param path to check file path folder
     */
    public long queryMdmStorage(String path) {
    	if(!initialized) init();
    	return providerProxy.queryStorage(path);
    }

    /**
     * Queries the storage of the given type through the MDM provider.
     * 
     * @param type INTERNAL_DATA_PATH or EXTERNAL_DATA_PATH
     */
    public long queryMdmStorage(int type) {
    	if(!initialized) init();
    	return providerProxy.queryStorage(type);
    }

    /**
     * see {@link File#listFiles()}
     */
    public File[] getMdmListFiles(File file)  {
    	if(!initialized) init();
    	return providerProxy.listFiles(file);
    }

    /**
     * see {@link File#listFiles(FileFilter)}
     */
    public File[] getMdmListFiles(File file, FileFilter filter)  {
    	if(!initialized) init();
    	return providerProxy.listFiles(file, filter);
    }

    /**
     * see {@link File#listFiles(FilenameFilter)}
     */
    public File[] getMdmListFiles(File file, FilenameFilter filter)  {
    	if(!initialized) init();
    	return providerProxy.listFiles(file, filter);
    }

    /**
     * Copy file from secure container (inbox)
     * @param filename source to copy only includes filename no folder references
     */
    public File copyMdmFileFromSecureContainer(String filename) {
    	if(!initialized) init();
    	return providerProxy.copyFileFromSecureContainer(filename);
    }

    /**
     * Copy file to secure container (inbox)
     * 
     * @param source file to copy
     */
    public File copyMdmFileToSecureContainer(File source) {
    	if(!initialized) init();
    	return providerProxy.copyFileToSecureContainer(source);
    }

    /**
     * start the correct activity to the file type
     * 
     * @param context
     * @param path
     *            filepath to open
     * @param intent
     * @param isSecure
     * @param requestCode
     */
    public void startIntentForFile(Activity context, String path, Intent intent,
            boolean isSecure, int requestCode) {
    	if(!initialized) init();
    	providerProxy.startIntentForFile(context, path, intent, isSecure, requestCode);
    }

    /**
     * @param original
     * @return HttpEntity from the MDM provider
     */
    public HttpEntity getMdmSecureHttpEntity(HttpEntity original) {
    	if(!initialized) init();
    	return providerProxy.getSecureHttpEntity(original);
    }

    /**
     * @return true if the Android manifest is allowed to use
     *         android:launchMode="singleTask" or false if single task mode is
     *         not allowed for this MDM.
     */
    public boolean isSingleTaskModeAllowed() {
    	if(!initialized) init();
    	return providerProxy.isSingleTaskModeAllowed();
    }
    
    /**
     * override of FileInputStream class
     * 
     * @param fileName
     *            to read relative location
     * @throws FileNotFoundException
     * @return InputStream implementation
     */
    public InputStream getMdmNewFileInputStream(String fileName)
            throws FileNotFoundException {
    	if(!initialized) init();
    	return providerProxy.getNewFileInputStream(fileName);
    }

    /**
     * override of FileOuputStream class
     * 
     * @param file
     * @throws FileNotFoundException
     * @return OutputStream implementation
     */
    public OutputStream getMdmNewFileOutputStream(File file)
            throws FileNotFoundException {
    	if(!initialized) init();
    	return providerProxy.getNewFileOutputStream(file);
    }

    public File getMdmFile(String filepath) {
    	if(!initialized) init();
    	return providerProxy.getFile(filepath);
    }


    /**
     * Verifies if MDM allows copying files from the secure container vs. flag
     * to get file descriptor (file path)
     * 
     * @return true if MDM allows copying files from the secure container vs.
     *         flag to get file descriptor (file path), false otherwise
     */
    public boolean isCopyMdmFileFromSecureContainerAllowed() {
    	if(!initialized) init();
    	return providerProxy.isCopyFileFromSecureContainerAllowed();
    }
    
    /**
     * 
     * Verifies if MDM allows copying files from the secure container vs. flag
     * to get file descriptor (file path) 
     * 
     * @param fileName The filename you want to copy only pass name of file no
     *            root path
     * @return true if MDM allows copying files from the secure container vs.
     *         flag to get file descriptor (file path), false otherwise
     */
    public boolean isCopyMdmFileFromSecureContainerAllowed(String fileName) {
    	if(!initialized) init();
    	return providerProxy.isCopyFileFromSecureContainerAllowed(fileName);
    }
    
    /**
     * @return TRUE if MDM allows copying of files to inbox or secure storages
     *         from outside SD Card and files, else returns false
     */
    public boolean isMdmCopyFromOutsideSecureContainerAllowed() {
    	if(!initialized) init();
    	return providerProxy.isCopyFromOutsideSecureContainerAllowed();
    }

    /**
     * @return Context for MDM to use in commands
     */
    public Context getAppContext() {
    	return this.appContext;
    }

    /**
     * sendEmail
     * 
     * @param activity
     * @param intent
     *            intent to startActivityForResult
     * @param isEncrypted
     * @param ROPConstants
     */
    public void mdmSendEmail(Activity activity, Intent intent,
            boolean isEncrypted, int ROPConstants) {
    	if(!initialized) init();
    	providerProxy.sendEmail(activity, intent, isEncrypted, ROPConstants);
    }

    /**
     * @param key the config key for which we need to check if the value should be obfuscated
     * @return true if the key's value should be obfuscated in the logs
     */
    private boolean shouldObfuscateValue(String key) {
    	if(key != null && key.contains(MAM_POLICY_SIGNATURE_KEY)) {
    		return true;
    	}
    	return false;
    }
    
	/**
	 * Verifies if the composite/application is allowed to play Movies in the context of a ROP provider
	 * 
	 * @return true - when we are either not containing or explicitly allowing movies playback
	 */
	public boolean isPlayMoviesAllowed() {
		if(!initialized) init();
		return providerProxy.isPlayMoviesAllowed();
	}
	
	  /**
     * @param context
     * @param filename
     * @return true if the file passed in is in the secure container
     */
    public boolean isMdmSecureContainerFile(Context context, String filename) {
    	if(!initialized) init();
    	return providerProxy.isSecureContainerFile(context, filename);
    }
    
    /**
     * Copies a file from source to destination, via the managed provider
     * @param source
     * @param destination
     * @param deleteSource If set, after copy the source is deleted
     * @throws IOException
     */
    public boolean mdmCopyFile(File source, File destination, boolean deleteSource) throws IOException {
    	if(!initialized) init();
    	return providerProxy.copyFile(source, destination, deleteSource);
    }

    /** 
     * @return true if dialing is allowed
     */
    public boolean isMdmDialerAllowed() {
    	if(!initialized) init();
    	return isPolicyAllowed(getDialerPolicies(), ALLOW_DIALER_KEY);
    }

	private Map<String, String> getTextingPolicies() {
		return textingPolicies;
	}

	private void setTextingPolicies(Map<String, String> textingPolicies) {
		this.textingPolicies = textingPolicies;
	}
	
	private Map<String, String> getDialerPolicies() {
		return dialerPolicies;
	}

	private void setDialerPolicies(Map<String, String> dialerPolicies) {
		this.dialerPolicies = dialerPolicies;
	}

	private Map<String, String> getMapPolicies() {
		return mapPolicies;
	}

	private void setMapPolicies(Map<String, String> mapPolicies) {
		this.mapPolicies = mapPolicies;
	}

    /** 
     * @return true if texting is allowed
     */
    public boolean isMdmTextingAllowed() {
    	if(!initialized) init();
    	return isPolicyAllowed(getTextingPolicies(), ALLOW_TEXTING_KEY);
    }

    /** 
     * @return true if GPS maps is allowed
     */
    public boolean isMdmMapsAllowed() {
    	if(!initialized) init();
    	return isPolicyAllowed(getMapPolicies(), ALLOW_MAPS_KEY);
    }

    public boolean isPolicyAllowed(Map<String, String> policies, String policyKey) {
    	boolean isAllowed = true;
    	
    	if( (policies == null) || (policies.isEmpty()) ) {
    		return isAllowed;
    	}
    	
    	String accountID = getActiveMdmAccountId();
		String prefix = getAppPrefix();
		String keyAccountID = null;
		
		if(accountID != null) {
			keyAccountID = prefix + policyKey + CONFIG_KEY_SEPARATOR + accountID;
		}
		
		String keyAppPrefix = prefix + policyKey;
		String keyDefaultPrefix = "com.ibm.mobile." + policyKey;
		
    	try {
    		// Check if policies contains value for the key of the highest priority
    		if(!TextUtils.isEmpty(keyAccountID) && policies.containsKey(keyAccountID)) {
    			String policyValue = policies.get(keyAccountID);
    			isAllowed = Boolean.parseBoolean(policyValue);
    		} else if(policies.containsKey(keyAppPrefix)) {
    			String policyValue = policies.get(keyAppPrefix);
    			isAllowed = Boolean.parseBoolean(policyValue);
    		} else if(policies.containsKey(keyDefaultPrefix)) {
    			String policyValue = policies.get(keyDefaultPrefix);
    			isAllowed = Boolean.parseBoolean(policyValue);
    		}
    		
    	} catch (Exception e) {
    		AppLogger.notice("MDM.isPolicyAllowed Exception parsing policy: " + policyKey, new Object[0]);
    	}
    	
    	return isAllowed;
    }
    
	public Bundle getConfigurationDefaultValues() {
		return providerProxy.getConfigurationDefaultValues();
	}
	
	public BaseProvider getPendingInitProvider(Class clazz) {
		BaseProvider retVal = null;
		if (pendingInits != null) {
			for (BaseProvider p : pendingInits) {
				if (clazz.isAssignableFrom(p.getClass())) {
					retVal = p;
					break;
				}
			}
		}
		return retVal;
	}
	
	 private class OutOfSyncTask extends TimerTask {
			
			@Override
			public void run() {
				if(getOutOfSyncTime() == -1) {
	            	stopOutOfSyncTimer();
	            } else if(getMaxTime() <= 0) {
					AppLogger.notice("MAMRequired - Timer expired, blocking application.");
					mamRequiredBlocker.blockAccess((appContext != null) ? appContext.getString(Resources2.LogMessage.mam_required,appContext.getString(appContext.getApplicationInfo().labelRes)) : null);
					setMamPreviouslyMatched(false);
					stopOutOfSyncTimer();
				} else {
					restartOutOfSyncTimer();
				}
			}
			
			public long getMaxTime() {
				long startTime = getOutOfSyncTime();
				long endTime = (new Date()).getTime();
				return startTime+outOfSyncMaxTime - endTime;
			}
		}

}
