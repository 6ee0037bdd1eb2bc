package com.ibm.lotus.connections.mobile.support.accounts;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.accounts.model.AccountType;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.auth.OauthAuthentication;
import com.ibm.lotus.connections.mobile.auth.SecurityConfigLoader;
import com.ibm.lotus.connections.mobile.coachmarks.CoachmarkManager;
import com.ibm.lotus.connections.mobile.communities.events.EventAlarmService;
import com.ibm.lotus.connections.mobile.db.LocalStoreHelper;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.pages.accounts.AccountsLogoutActivity;
import com.ibm.lotus.connections.mobile.pages.config.ConfigUpdateManager;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.push.HomepagePushHandler;
import com.ibm.lotus.connections.mobile.push.MyNotificationsPushHandler;
import com.ibm.lotus.connections.mobile.services.ConnectionsAppService;
import com.ibm.lotus.connections.mobile.services.SearchService;
import com.ibm.lotus.connections.mobile.services.ServiceTracker;
import com.ibm.lotus.connections.mobile.support.FileUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.PolicyTree;
import com.ibm.lotus.connections.mobile.support.PolicyTreeParser;
import com.ibm.lotus.connections.mobile.support.AccountPolicies;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.DeviceSettings;
import com.ibm.lotus.connections.mobile.support.settings.MdmServerPreferences;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.PressRestrictedWebView;
import com.pelrara.android.common.FingerprintAuthenticator;
import com.pelrara.android.common.auth.AuthenticationModePrefs;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.auth.InformationPageMode;
import com.pelrara.android.common.auth.http.UriExemptions;
import com.pelrara.android.common.d.auth.request.BearerTokenInterceptor;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Provides access to Accounts on this device
 */
public class AccountManager2
{
	/**
	 * Set true only when setActiveAccount succeeds. It is cleared when the active account is
	 * removed, when setActiveAccount fails, and at full logout.
	 */
	private static boolean loggedIn;
	/**
	 * Guards the lookup and caching of activeAccount in getActiveAccount and setActiveAccount.
	 * Other writers of activeAccount do not take this lock.
	 */
	private static Object syncLock = new Object();
	/**
	 * Cached active account. While it is null, findActiveAccount queries the provider again on
	 * each call.
	 */
	private static Account activeAccount = null;
	/**
	 * Created on the first logout. While it is null, isLoggingOut treats the lock as not held.
	 */
	private static ReentrantLock accountLock = null;
	/**
	 * A value of 0 means "not loaded yet", so getAccountCount reloads from the provider whenever
	 * it sees 0.
	 */
	private static int accountCount = 0;
	/**
	 * A per-thread override that findActiveAccount checks before the cached or stored active
	 * account.
	 */
	private static ThreadLocal<Account> threadAccount = new ThreadLocal<Account>();
	private static List<AccountListener> listeners = new ArrayList<AccountListener>();
	/**
	 * Non-null from the moment logoutQueuedAccounts starts a logout until that logout finishes, so
	 * isLoggingOut stays true the whole time.
	 */
	private static AsyncTask<Void, Void, Account> logoutTask = null;

	public static Account getActiveAccount()
	{
		synchronized (syncLock)
		{
			return findActiveAccount();
		}
	}

	/**
	 * The caller must hold syncLock. Sources are tried in this order: nothing before app init,
	 * then the thread account, then the cache, then the provider row with ISACTIVE=1. Once a row
	 * is cached, later database changes are not seen until activeAccount is set back to null.
	 */
	private static Account findActiveAccount()
	{
		Account account = null;
		if (ConnectionsApplication.getInstance().isInitialized() == false)
		{
			AppLogger.logFine("getActiveAccount: app not initialized");
		}
		else if (threadAccount.get() != null)
		{
			account = threadAccount.get();
		}
		else if (activeAccount != null)
		{
			account = activeAccount;
		}
		else
		{
			Context context = ConnectionsApplication.getAppContext();
			ContentResolver cr = context.getContentResolver();
			// If no row is active, activeAccount stays null and the next call queries the provider
			// again.
			activeAccount = readAccount(cr.query(AccountsProvider.BASE_URI, null, "ISACTIVE=?", new String[] { "1" }, null));
			if (activeAccount == null)
			{
				AppLogger.logFine("getActiveAccount: account not found");
			}
			account = activeAccount;
		}

		return account;
	}

	public static String getActiveUserId()
	{
		Account account = getActiveAccount();
		return account != null ? account.getUserId() : null;
	}

	public static boolean isLoggedIn()
	{
		return loggedIn;
	}

	public static boolean isActiveAccountCloud()
	{
		return isCloudAccount(getActiveAccount());
	}

	public static boolean isCloudAccount(Account account)
	{
		// The account is read only when the current config is a cloud environment. A null account
		// therefore passes only when that check fails first. Only org id "0" counts as cloud.
		return (ServerConfig.getCurrentInstance() != null && ServerConfig.getCurrentInstance()
				.isLotusLiveEnvironment() && "0".equalsIgnoreCase(account.getOrgId()));
	}

	/**
	 * @param account
	 */
	public static void addAccount(Account account)
	{
		Context context = ConnectionsApplication.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = account.getContentValues();
		// The row id is only known after the insert. The provider returns it as the last path
		// segment, for example ".../7" gives id 7.
		String newId = contentResolver.insert(AccountsProvider.BASE_URI, values).getLastPathSegment();
		account.setId(Long.parseLong(newId));

		// The ID column mirrors the new _id, so it takes a second write after the insert.
		values.put("ID", newId);
		contentResolver.update(AccountsProvider.BASE_URI, values, "_id=?", new String[] { newId });

		// Create the different database tables for the new account
		LocalStoreHelper.getInstance().createTables(Long.parseLong(newId));

		AppSettings.getAccountStore().openNode(context, newId);

		// Notify any listeners
		notifyListeners(AccountEvent.ADDED, account);
		accountCount++;
	}

	public static boolean updateAccount(Account account)
	{
		boolean result = true;
		try
		{
			Context context = ConnectionsApplication.getAppContext();
			ContentResolver rs = context.getContentResolver();
			ContentValues values = account.getContentValues();
			// The result is false unless exactly one row changed, or if anything throws.
			int updated = rs.update(Uri.withAppendedPath(AccountsProvider.BASE_URI, account.getId()), values, null, null);
			// Keep activeAccount up to date
			if (account.getIsActiveAsBoolean())
			{
				activeAccount = account;
			}

			if (updated != 1)
			{
				result = false;
			}
		}
		catch (Exception ex)
		{
			result = false;
		}

		return result;
	}

	/**
	 * Removes the specified account
	 * 
	 * @param account
	 *            - the Account to remove
	 * @return true if the removal was completed, otherwise false
	 */
	public static boolean removeAccount(Account account)
	{
		boolean result = false;
		if (account != null)
		{
			Context context = ConnectionsApplication.getAppContext();

			// Queue this account up for cleanup before deleting it
			account.setQueueForDelete(true);
			updateAccount(account);

			AppLogger.logEntry();

			// Remove the account's private and public directories
			try
			{
				// Missing directories are not an error. Cleanup continues either way.
				MobileFileUtils.deleteRecursively(MobileFileUtils.getPrivateAccountDir(account));
			}
			catch (FileNotFoundException e)
			{
			}
			try
			{
				MobileFileUtils.deleteRecursively(MobileFileUtils.getPublicAccountDir(account));
			}
			catch (FileNotFoundException e)
			{
			}

			// Remove the account's tables
			LocalStoreHelper.getInstance().refreshTables(account.getIdAsLong());

			// Remove shared prefs
			String accountPrefsName = getAccountPrefsName(account);
			// commit writes synchronously, so the prefs are empty before the database row is
			// deleted.
			context.getSharedPreferences(accountPrefsName, Context.MODE_PRIVATE).edit().clear().commit();

			// Remove MDM override values for this account
			AppSettings.getMdmAccountStore().removeAccount(account);

			// Remove MDM settings values for this account
			AppSettings.getAccountStore().removeAccount(account);

			// Remove the account record from the database
			int deleted = context.getContentResolver().delete(
					Uri.withAppendedPath(AccountsProvider.BASE_URI, account.getId()), null, null);
			// Only the row deletion decides the result. The earlier cleanup steps do not affect
			// it.
			result = (deleted == 1) ? true : false;

			// This uses the active flag on the passed object, not the stored row.
			if (account.getIsActiveAsBoolean())
			{
				activeAccount = null;
				loggedIn = false;
			}

			// Notify any listeners
			notifyListeners(AccountEvent.REMOVED, account);

			// Remove any passcode policy for this account
			PasscodeManager.deletePolicy(account.getIdAsLong());
			
			// Reloading refreshes accountCount after the deletion.
			loadAccounts();

			AppLogger.logExit();
		}

		return result;
	}

	/**
	 * @param account
	 * @return true if the account was made active
	 */
	public static boolean setActiveAccount(Account account)
	{
		boolean result = false;
		synchronized (syncLock)
		{
			Context context = ConnectionsApplication.getAppContext();
			ContentResolver rs = context.getContentResolver();
			ContentValues values = new ContentValues();

			// Update all accounts to not be active
			if (findActiveAccount() != null)
			{
				values.put("ISACTIVE", false);
				rs.update(AccountsProvider.BASE_URI, values, "ISACTIVE=?", new String[] { "1" });
			}
			// Mark this account as active
			account.setIsActive(true);
			values = account.getContentValues();
			int affected = rs.update(Uri.withAppendedPath(AccountsProvider.BASE_URI, account.getId()), values, null, null);
			// No row matched, for example because the account has no stored id. Both cached state
			// and the login flag are cleared, and no LOGGED_IN event is sent.
			if (affected == 0)
			{
				activeAccount = null;
				loggedIn = false;
				return result;
			}
			else
			{
				activeAccount = account;
				loggedIn = true;
				MDM.instance().setActiveMdmAccountId(account.getMdmAccountId());
				AppSettings.getInstance().setLogSetting(activeAccount.getUsername());
				if (!TextUtils.isEmpty(activeAccount.getPassword()))
				{
					AppSettings.getInstance().setLogFileName(activeAccount.getPassword());
				}
				result = true;
			}
		}

		// Notify any listeners
		notifyListeners(AccountEvent.LOGGED_IN, account);
		return result;
	}

	/**
	 * Sets a thread-local account that takes precedence over the active account.
	 * 
	 * @param account
	 */
	@Deprecated
	public static void setThreadAccount(Account account)
	{
		threadAccount.set(account);
	}

	/**
	 * Clears the thread-local account set by setThreadAccount.
	 */
	@Deprecated
	public static void clearThreadAccount()
	{
		threadAccount.set(null);
	}

	/**
	 * Attempts to retrieve an account by it's ID
	 * 
	 * @param accountIdString
	 * @return
	 */
	public static Account findAccountByIdString(String accountIdString)
	{
		Account account = null;
		try
		{
			// Non-numeric input, and also null, throws NumberFormatException here and yields null.
			account = findAccountById(Long.parseLong(accountIdString));
		}
		catch (NumberFormatException ne)
		{
		}
		return account;
	}

	/**
	 * Attempts to retrieve an account by it's ID
	 * 
	 * @param accountId
	 * @return
	 */
	public static Account findAccountById(long accountId)
	{
		// The cache is read without syncLock. Any other id goes to the provider.
		if ((activeAccount != null) && (activeAccount.getIdAsLong() == accountId))
			return activeAccount;
		else
		{
			Context context = ConnectionsApplication.getAppContext();
			ContentResolver contentResolver = context.getContentResolver();
			return readAccount(contentResolver.query(Uri.withAppendedPath(AccountsProvider.BASE_URI, Long.toString(accountId)), null, null, null, null));
		}
	}

	/**
	 * Load all of the configured Connections accounts from the device
	 * 
	 * @return
	 */
	public static Account[] loadAccounts()
	{
		Context context = ConnectionsApplication.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		Account[] result = readAccounts(contentResolver.query(AccountsProvider.BASE_URI, null, null, null, null));
		// When the read yields null, accountCount keeps its previous value.
		if (result != null)
		{
			accountCount = result.length;
		}
		return result;
	}

	// Load (but has no side effects)
	public static Account[] queryAccounts(SQLiteDatabase db)
	{
		// This reads straight from the given database, bypassing the provider, and leaves
		// accountCount alone.
		return readAccounts(db.query(AccountsProvider.tableNameForUri(AccountsProvider.BASE_URI), null, null, null, null, null, null));
	}

	public static Account[] findAccountsByUrl(String url)
	{
		Context context = ConnectionsApplication.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();

		if (url.contains("https") && url.contains(":443"))
		{
			url = url.replaceFirst(":443(?=/|$)", "");
		}
		else if (url.contains("http") && url.contains(":80"))
		{
			url = url.replaceFirst(":80(?=/|$)", "");
		}

		StringBuilder selection = new StringBuilder();
		// This is a substring match on the stored URL.
		selection.append("URL").append(" LIKE ").append(DatabaseUtils.sqlEscapeString("%" + url + "%"));

		try
		{
			URL url3 = new URL(url);
			if (url3.getPort() == -1)
			{
				selection.append(" AND ").append("URL").append(" NOT LIKE ")
						.append(DatabaseUtils.sqlEscapeString("%" + url + ":%"));
			}

			selection.append(" OR ").append("ACTUALSERVERAUTHORITY").append(" LIKE ")
					.append(DatabaseUtils.sqlEscapeString("%" + url3.getAuthority() + "%"));
			if (url3.getPort() == -1)
			{
				selection.append(" AND ").append("ACTUALSERVERAUTHORITY").append(" NOT LIKE ")
						.append(DatabaseUtils.sqlEscapeString("%" + url3.getAuthority() + ":%"));
			}
		}
		catch (MalformedURLException ex)
		{
		}

		return readAccounts(contentResolver.query(AccountsProvider.BASE_URI, null, selection.toString(), null, null));

	}

	/**
	 * Find all accounts for the given server and username that match case-insensitively. Return the first chosen account.
	 * 
	 * @param url
	 * @param username
	 * @return
	 */
	public static Account findAccountByUrlAndUsername(String url, String username)
	{
		Account[] accounts = null;
		Context context = ConnectionsApplication.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();

		// Only select accounts where the account username matches the one provided ignoring case
		StringBuilder selection = new StringBuilder();
		String escurl = DatabaseUtils.sqlEscapeString("%" + url + "%");
		String escname = DatabaseUtils.sqlEscapeString(username);
		// COLLATE NOCASE makes the username comparison case-insensitive. The URL clause is only a
		// substring prefilter, and the loop below narrows it further.
		selection.append("URL").append(" LIKE ").append(escurl).append(" AND ").append("USERNAME")
				.append(" IS ").append(escname).append(" COLLATE NOCASE ");
		accounts = readAccounts(contentResolver.query(AccountsProvider.BASE_URI, null, selection.toString(), null, null));

		if (accounts != null)
		{
			// Select accounts that match on server name and port
			int schmaIndex = url != null ? url.indexOf("://") : -1;
			Uri serverUri = Uri.parse(url);
			StringBuilder serverNamePort = new StringBuilder();
			if (schmaIndex >= 0)
			{
				serverNamePort.append(serverUri.getHost());
				if (serverUri.getPort() > -1)
				{
					serverNamePort.append(":").append(serverUri.getPort());
				}
			}
			else if (url.contains("/"))
			{
				serverNamePort.append(url.substring(0, url.indexOf("/")));
			}
			else
			{
				serverNamePort.append(url);
			}

			// The first candidate in cursor order wins. A stored URL without a scheme has no
			// parsed authority, so the part before its first '/' is compared instead.
			for (Account acct : accounts)
			{
				Uri acctUri = Uri.parse(acct.getUrl());
				acctUri.getAuthority();
				if (acctUri.getAuthority() != null && acctUri.getAuthority().equalsIgnoreCase(serverNamePort.toString()))
				{
					return acct;
				}

				if (acct.getUrl().indexOf("://") < 0)
				{
					String serverName = acct.getUrl();
					if (acct.getUrl().contains("/"))
					{
						serverName = acct.getUrl().substring(0, acct.getUrl().indexOf("/"));
					}
					if (serverName.equalsIgnoreCase(serverNamePort.toString()))
					{
						return acct;
					}
				}

				if (acctUri.getAuthority() != null && acctUri.getAuthority().equalsIgnoreCase(serverNamePort.toString()))
				{
					return acct;
				}
			}
		}

		return null;
	}
	public static Account[] getAccountsForActiveServer()
	{
		Account[] accounts = null;
		Account account = getActiveAccount();
		// Returns null when there is no active account.
		if (account != null)
		{
			accounts = findAccountsByUrl(account.getUrl());
		}
		return accounts;
	}

	public static void applyAccountNameAndType(Account account, String name, AccountType type)
	{
		if (TextUtils.isEmpty(name))
		{
			name = type == null ? null : type.getName();
			if (name == null)
			{
				// Default name to the authority of the server URL
				name = account.getUrl();
				if (!name.contains("http"))
				{
					name = "https://" + name;
				}
				name = Uri.parse(name).getAuthority();
			}
		}
		
		AppLogger.logFine("setting account name to %s", name);
		account.setAccountName(name);
		// A null type is stored as an empty type id.
		account.setAccountTypeId(type == null ? "" : type.getId());
		AppLogger.logFine("setting account type ID to %s", account.getAccountTypeId());
	}

	/**
	 * Refreshes the profile picture URL and the real user name of the account from the current server configuration.
	 * 
	 * @param account
	 */
	public static void refreshAccount(Account account)
	{
		// This requires a current ServerConfig. The account is persisted and the UPDATED event is
		// sent whatever the update returns.
		account.setProfilePicUrl(ProfileHelper.getPhotoUrl(account.getUserId()));
		account.setRealUserName(ServerConfig.getCurrentInstance().getStringPrefByResource("profiles",R.string.key_profiles_name,
				null));

		// Persist updated information
		AccountManager2.updateAccount(account);

		// Notify any listeners
		AccountManager2.notifyListeners(AccountEvent.UPDATED, account);
	}

	/**
	 * Given a cursor, produce an array of accounts
	 * 
	 * @param cursor
	 * @return
	 */
	private static Account[] readAccounts(Cursor cursor)
	{
		return StorableModelObject.readArray(cursor, Account.class);
	}

	/**
	 * Read the first (presumably only) account from the result set
	 * 
	 * @param cursor
	 * @return
	 */
	private static Account readAccount(Cursor cursor)
	{
		// Only the first row is used. If the read yields null, the result is null.
		Account[] accounts = readAccounts(cursor);
		return accounts != null ? accounts[0] : null;
	}

	// --------------------- PERSON BUILDING HELPER METHODS

	public static Person getActivePerson()
	{
		return buildPerson(getActiveAccount());
	}

	/**
	 * @param account
	 * @return
	 */
	public static Person buildPerson(Account account)
	{
		Person p = new Person();
		// Falls back to the username when there is no real user name.
		String name = account.getRealUserName() != null ? account.getRealUserName() : account.getUsername();
		p.setName(name);
		String activeId = account.getUserId();
		p.setUserId(activeId);
		return p;
	}
	/**
	 * Returns the name of the SharedPreferences instance for the specified account
	 * 
	 * The Account must have a valid ID for this method to work properly
	 * 
	 * @param account
	 *            - a valid Account
	 * @return the name of the SharedPreferences instance
	 */
	public static String getAccountPrefsName(Account account)
	{
		return buildPrefsName(account.getId());
	}

	/**
	 * Builds the Android preferences name for the specified account ID
	 * 
	 * @param accountId
	 * @return
	 */
	public static String buildPrefsName(String accountId)
	{
        // For example, account id "7" gives "<package>_7". removeAccount clears the prefs stored
        // under this name.
        return String.format("%s_%s", ConnectionsApplication.getAppContext().getPackageName(), accountId);
	}

	// -- LOGOUT LOGIC --
	public static void logout(boolean wipeOnly)
	{
		performLogout(wipeOnly, false);
	}

	public static void performLogout(boolean wipeOnly, boolean fSaveAuthCookie)
	{
		if (accountLock == null)
		{
			accountLock = new ReentrantLock();
		}

		// Acquire the lock
		AppLogger.logFine("Acquiring lock");
		// The lock is held for the whole logout, so isLoggingOut reports true until every path
		// below unlocks it.
		accountLock.lock();

		// Clear the active MDM account
		MDM.instance().setActiveMdmAccountId(null);
		// stop config updates
		ConfigUpdateManager.stopUpdates();
		if (getActiveAccount() == null)
		{
			AppLogger.logFine("No active account, unlocking lock and returning");
			accountLock.unlock();
		}
		else
		{
			MDM.instance().validateMDMRequired(false);
			// Get the application context
			Context context = ConnectionsApplication.getAppContext();

			// Clear events alarms
			AppLogger.logFine("Removing pending alarms and cancelling Event notification");
			EventAlarmService.triggerAlarmCheck();

			FileTransferManager.cancelSync(context);

			// Cancel any pending notifications
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
			DocLibraryUtils.clearRootUrlCache();

			// Cancel the background service that keeps Connections updated
			AppLogger.logFine("Setting flag so other services shouldn't start");
			ConnectionsAppService.setEnabled(false);
			AppLogger.logFine("Stopping all other services");
			ServiceTracker.stopAllServices(context);

			// Signal that this device no longer has a token for this account
			DeviceAdministration.getInstance(context).unregisterPushToken();

			// Clear service notification ID's
			FileTransferManager.resetNotificationIds();
			HomepagePushHandler.clearInstance();
			MyNotificationsPushHandler.clearInstance();

			// A wipe stops services, alarms, push and notifications, but keeps files, credentials,
			// cookies and the active account.
			if (wipeOnly)
			{
				AppLogger.logFine("Performing a wipe, unlocking lock and returning");
				accountLock.unlock();
			}
			else
			{

				AppLogger.logFine("Deleting decrypted files, resetting credentials, and clearing cookies");
				// Remove decrypted files associated with the active account
				FileUtils.clearAccountFiles(getActiveAccount());
				AppSettings.getInstance().setLogFileName((String) null);

				// Clear token information for OAuth accounts
				BearerTokenInterceptor.getInstance().reset();
				OauthAuthentication.clearInstance();

				UriExemptions.getInstance().clearUris();

				// Clear stored cookies now that we've logged out
				AppSettings.getInstance().clearCookies();

				// Clear advanced auth cookie save
				if (fSaveAuthCookie)
				{
					activeAccount.setAdvancedAuthCookieSave(null);
				}

				AppSettings.getInstance().clearSamlUrl();

				// Clear everything in the search cache
				SearchService.purgeCache();

				// Clear in-memory client certificates
				PressRestrictedWebView.removeClientCert(AccountManager2.activeAccount);

				// No active account now that we've logged out
				if (AccountManager2.activeAccount != null)
				{
					// A reference is kept so listeners get the account after the field is cleared.
					Account account = AccountManager2.activeAccount;
					AppLogger.logFine("Marking active account as inactive");
					AccountManager2.activeAccount.setIsActive(false);
					// The inactive flag is persisted before the cache is cleared. Otherwise the
					// next findActiveAccount would read the row back as active.
					AccountManager2.updateAccount(AccountManager2.activeAccount);
					AccountManager2.activeAccount = null;
					AccountManager2.loggedIn = false;

					// Notifies any listeners
					AccountManager2.notifyListeners(AccountEvent.LOGGED_OUT, account);
				}

				// Reset any singleton instances
				AppLogger.logFine("Resetting singleton instances");
				ServerConfig.clearInstances();
				if (DeviceSettings.getInstance(context) != null)
					DeviceSettings.getInstance(context).setConfigTs("");

				DeviceAdministration.destroy();

				DeviceSettings.reset();

				// Clean up settings related to user login
				CoachmarkManager.clearInstance();

				// Clean up the authentication mode of the app
				AppLogger.logFine("Resetting info page and authentication modes");
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				InformationPageMode.setMode(sp, 0, null); // reset to normal information page

				AuthenticationModePrefs.setAuthenticationMode(sp, 0);

				// Clean up the authentication mode of the app
				AppLogger.logFine("Removing form auth settings from shared preferences");
				SecurityConfigLoader.clearSettings(context);

				// Clean up certificate state
				HttpManager.shutdown();
				ConnectionsApplication.getInstance().startCertificateAuth();

				// Release the lock
				AppLogger.logFine("Unlocking lock and returning");
				accountLock.unlock();
			}
		}
	}

	public static boolean isLoggingOut()
	{
		// True while a queued logout task runs, or while any thread holds the logout lock.
		return logoutTask != null || (accountLock != null && accountLock.isLocked());
	}

	// Logout that has a UI thread side-entry vector
	public static void launchLogout(final Activity activity, boolean clearFormAuthCookie)
	{
		// A plain logout passes no notice, no account and false for saveAllAdvAuthCookies.
		startLogoutActivity(activity, null, clearFormAuthCookie, false, null);
	}

	// Logout that has a UI thread side-entry vector
	public static void launchLogoutWithCookies(final Activity activity, boolean clearFormAuthCookie,
			boolean saveAllAdvAuthCookies)
	{
		startLogoutActivity(activity, null, clearFormAuthCookie, saveAllAdvAuthCookies, null);
	}

	public static void startLogoutActivity(final Activity activity, String notice, boolean clearFormAuthCookie,
			boolean saveAllAdvAuthCookies, Account activeAcct)
	{
		AccountsLogoutActivity.startLogout(activity, notice, clearFormAuthCookie, saveAllAdvAuthCookies, activeAcct);
	}

	public static int getAccountCount()
	{
		// With no stored accounts the count stays 0, so every call reloads.
		if (accountCount == 0)
		{
			loadAccounts();
		}
		return accountCount;
	}

	/**
	 * @param activeAccount {@link Account}
	 * @return {@link AccountType} The account type or <code>null</code>
	 */
	public static AccountType getAccountType(Account activeAccount)
	{
		return getAccountTypeById(activeAccount.getAccountTypeId());
	}

	public static AccountType getAccountTypeById(String accountTypeId)
	{
		return AccountTypeRegistry.getInstance().getAccountTypeById(accountTypeId);
	}

	public static android.util.Pair<Boolean, String> configureFromMdm(Context context, Bundle mdmBundle, String accountTypeId)
	{
		AppLogger.logFine("MDM managed, handling configuration for accounts");
		// Keys in the resulting tree are MDM account ids. Each section holds that account's
		// settings.
		PolicyTree configTree = PolicyTreeParser.parseBundleTree(mdmBundle, "com.ibm.mobile.connections",
				null, ".", true, null);
		ArrayList<Account> mdmAccounts = buildAccountsFromConfig(configTree, AccountManager2.getAccountTypeById(accountTypeId));
		if (mdmAccounts != null && mdmAccounts.size() > 0)
		{
			boolean singleAcctOnly = hasSingleAccountOnly(configTree);
			// Single-account mode applies when any section requests it, or when single-task mode
			// is anything other than -1.
			if (singleAcctOnly || AppSettings.getInstance().getSingleTaskMode() != -1)
				singleAcctOnly = true;
			else
				singleAcctOnly = false;

			List<Account> accountsToRemove = new ArrayList<Account>();
			Account[] existingAccounts = loadAccounts();
			if (existingAccounts != null)
			{
				for (Account existingAccount : existingAccounts)
				{
					// In single-account mode, every existing account starts as a removal candidate
					// and is struck off when a configured entry matches it.
					if (singleAcctOnly)
						accountsToRemove.add(existingAccount);
					
					String mdmId = existingAccount.getMdmAccountId();
					// Accounts whose MDM id is no longer configured lose that link but are kept.
					if (!TextUtils.isEmpty(mdmId) && !configTree.getKeys().contains(mdmId))
					{
						existingAccount.setMdmAccountId(null);
						updateAccount(existingAccount);
					}
				}
			}

			Map<String, Object> mdmAccount = null;
			String serverUrl, username, serverName, rememberPassword, mdmAccountId;
			for (Account account2 : mdmAccounts)
			{
				Account existingAccount = null;
				mdmAccountId = account2.getMdmAccountId();
				mdmAccount = configTree.getSection(mdmAccountId);
				serverUrl = account2.getUrl();
				username = account2.getUsername();
				serverName = account2.getAccountName();
				rememberPassword = account2.getRememberPassword();
				// Entries missing a URL or user are skipped. Accounts at that URL are still spared
				// from single-account removal.
				if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(username))
				{
					AppLogger.logFine("Ignoring invalid configured account: %s:%s, %s:%s, %s:%s", "serverName", serverName,
							"serverURL", serverUrl,
							"user", username);
					if (singleAcctOnly && !TextUtils.isEmpty(serverUrl))
					{
						Account[] urlAccounts = findAccountsByUrl(serverUrl);
						if (urlAccounts != null)
						{
							for (Account urlAccount : urlAccounts)
							{
								// The loop walks backwards so entries removed during iteration do
								// not shift the ones still to be checked.
								for (int i = accountsToRemove.size() - 1; i >= 0 ; i--)
								{
									Account account = accountsToRemove.get(i);
									if (urlAccount.getId().equals(account.getId()))
									{
										accountsToRemove.remove(account);
									}
								}
							}
						}
					}
					continue;
				}
				
				// An existing account is matched by URL and username.
				existingAccount = findAccountByUrlAndUsername(serverUrl, username);
				if (existingAccount == null)
				{
					addAccount(account2);
					if (!serverUrl.startsWith("http"))
					{
						serverUrl = "https://" + serverUrl;
						account2.setUrl(serverUrl);
						updateAccount(account2);
					}
				}
				else
				{
					if (singleAcctOnly)
					{
						for (int i = accountsToRemove.size() - 1; i >= 0 ; i--)
						{
							Account account = accountsToRemove.get(i);
							if (existingAccount.getId().equals(account.getId()))
							{
								accountsToRemove.remove(account);
							}
						}
					}
					
					// RememberPassword "false", in any case, drops the stored password. Otherwise
					// a configured password replaces the user's.
					if (rememberPassword != null && rememberPassword.equalsIgnoreCase("false"))
					{
						existingAccount.setRememberPassword(false);
						existingAccount.setPassword(null);
						existingAccount.setMdmAccountId(mdmAccountId);
						updateAccount(existingAccount);
					}
					else
					{
						// MDM password settings overwrite those edited by the user
						existingAccount.setMdmAccountId(mdmAccountId);
						// mdmAccount must be non-null here; the section comes from the same tree
						// the account was built from.
						if (mdmAccount.containsKey("password"))
						{
							existingAccount.setPassword(AccountPolicies.getPolicyString("password", mdmAccount));
						}
						updateAccount(existingAccount);
					}
				}
			}

			if (accountsToRemove.size() > 0 && singleAcctOnly)
			{
				for (Account account : accountsToRemove)
				{
					// The active account is only queued. logoutQueuedAccounts logs it out and
					// removes it later.
					if (!account.getIsActiveAsBoolean())
						removeAccount(account);
					else
					{
						// Queue the active account for removal
						account.setQueueForDelete(true);
						updateAccount(account);
					}
				}
			}
		}

		// The result is always (true, null), even when the config has no accounts.
		return new android.util.Pair<Boolean, String>(true, null);
	}

	public static boolean hasSingleAccountOnly(PolicyTree configTree)
	{
		boolean result = false;

		Map<String, Object> account = null;
		String tempKey;
		Object value;

		for (String key : configTree.getKeys())
		{
			account = configTree.getSection(key);
			tempKey = "SingleAccountOnly";
			// The result is true if any section sets the flag, either as a Boolean or as a string
			// that parses to true ignoring case. Values of other types are ignored.
			if ((value = account.get(tempKey)) != null)
			{
				if (value instanceof Boolean)
				{
					result |= (Boolean) value;
				}
				else if (value instanceof String)
				{
					result |= Boolean.parseBoolean((String) value);
				}
			}
		}

		return result;
	}

	/**
	 * 
	 * Removes any accounts known to this device if more than allowedCount
	 * 
	 * @param accountUrl
	 *            - the url of the server
	 * @param username
	 *            - the username
	 * @param allowedCount
	 *            - the number of accounts that should remain.
	 */
	public static void trimAccounts(String accountUrl, String username, int allowedCount)
	{
		// An allowedCount of -1 means no limit. 0 leaves nothing kept.
		if (allowedCount != -1)
		{
			Account[] accounts = loadAccounts();
			if (accounts != null)
			{
				Set<String> keepIds = new HashSet<String>();
				// The helpers fill keepIds in priority order: the matching account, then accounts
				// on the same host, then the active account, then any others. Each stops once
				// keepIds reaches allowedCount. For example, with 5 accounts and allowedCount 2,
				// at most 2 survive.
				if (accounts.length - allowedCount > 0)
				{
					// if possible attempt to keep the account that is being configured
					keepMatchingAccounts(accountUrl, username, accounts, keepIds, allowedCount);

					// if possible keep accounts on the current server
					keepAccountsForUrl(accountUrl, accounts, keepIds, allowedCount);

					// keep current active account
					keepActiveAccount(keepIds, allowedCount);

					// keep all remaining accounts
					keepRemainingAccounts(accounts, keepIds, allowedCount);

					for (Account account : accounts)
					{
						if (!keepIds.contains(account.getId()))
						{
							// Active accounts are queued for deletion rather than removed at once.
							if (!account.getIsActiveAsBoolean())
								AccountManager2.removeAccount(account);
							else
							{
								account.setQueueForDelete(true);
								AccountManager2.updateAccount(account);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * If we haven't reached allowedCount, Add all accounts that match accountUrl and username. keepIds is modified as a side effect of this method
	 * 
	 * @param accountUrl
	 * @param username
	 * @param accounts
	 * @param keepIds
	 * @param allowedCount
	 */
	public static void keepMatchingAccounts(String accountUrl, String username, Account[] accounts, Set<String> keepIds, int allowedCount)
	{
		// Each helper runs only while at least one slot is free. Ids already in keepIds do not
		// grow the set.
		if (keepIds.size() + 1 <= allowedCount)
		{
			if (!TextUtils.isEmpty(accountUrl) && !TextUtils.isEmpty(username))
			{
				for (Account account : accounts)
				{
					// accountUrl is compared with the host taken from the stored URL, so callers
					// pass a host rather than a full URL.
					if (accountUrl.equals(ServerConfig.getHostFromUrl(account.getUrl())))
					{
						if (username.equals(account.getUsername()))
						{
							keepIds.add(account.getId());
						}
					}
					if ((keepIds.size() + 1) > allowedCount)
						break;
				}
			}
		}
	}

	/**
	 * If we haven't reached allowedCount, Add all accounts that match accountUrl keepIds is modified as a side effect of this method
	 * 
	 * @param accountUrl
	 *            - the account url to match
	 * @param accounts
	 *            - all known accounts
	 * @param keepIds
	 *            - out parameter with all already matching/active accounts
	 * @param allowedCount
	 *            - the number of accounts allowed
	 */
	public static void keepAccountsForUrl(String accountUrl, Account[] accounts, Set<String> keepIds, int allowedCount)
	{
		if (keepIds.size() + 1 <= allowedCount)
		{
			if (!TextUtils.isEmpty(accountUrl))
			{
				// The active account is considered first, so it wins a slot over other same-host
				// accounts.
				Account account = getActiveAccount();
				if (account != null)
				{
					if (accountUrl.equals(ServerConfig.getHostFromUrl(account.getUrl())))
					{
						keepIds.add(account.getId());
					}
					if ((keepIds.size() + 1) > allowedCount)
						return;
				}
				for (Account acnt : accounts)
				{
					if (accountUrl.equals(ServerConfig.getHostFromUrl(acnt.getUrl())))
					{
						keepIds.add(acnt.getId());
					}
					if ((keepIds.size() + 1) > allowedCount)
						break;
				}
			}
		}
	}

	/**
	 * If we haven't reached allowedCount, then keep the Active account keepIds is modified as a side effect of this method
	 * 
	 * @param keepIds
	 * @param allowedCount
	 */
	public static void keepActiveAccount(Set<String> keepIds, int allowedCount)
	{
		if (keepIds.size() + 1 <= allowedCount)
		{
			Account account = AccountManager2.getActiveAccount();
			if (account != null)
			{
				keepIds.add(account.getId());
			}
		}
	}

	/**
	 * If we haven't reached allowedCount, then keep any other accounts that exist. keepIds is modified as a side effect of this method
	 * 
	 * @param accounts
	 * @param keepIds
	 * @param allowedCount
	 */
	public static void keepRemainingAccounts(Account[] accounts, Set<String> keepIds, int allowedCount)
	{
		if (keepIds.size() + 1 <= allowedCount)
		{
			for (Account account : accounts)
			{
				if (!keepIds.contains(account.getId()))
				{
					keepIds.add(account.getId());
				}
				if ((keepIds.size() + 1) > allowedCount)
				{
					break;
				}
			}
		}
	}

	public static void clearPassword(Account account)
	{
		account.setPassword("");
		account.setRememberPassword(false);
		updateAccount(account);
	}

	public static PolicyTree readConfigBundle(Bundle mdmConfigs)
	{
		return PolicyTreeParser.parseBundleTree(mdmConfigs, "com.ibm.mobile.connections",
				null, ".", true, null);
	}

	/**
	 * Returns a List containing all the accounts that are configured through the MDM feature
	 * 
	 * @return a List of configured servers for this device, empty if none have been configured
	 */
	public static ArrayList<Account> buildAccountsFromConfig(PolicyTree configTree, AccountType iAccountType)
	{
		// Returns an empty list, never null, including for a null tree.
		ArrayList<Account> accounts = new ArrayList<Account>();
		String tempKey;
		Map<String, Object> accountConfiguration;

		if (configTree != null)
		{
			for (String mdmKey : configTree.getKeys())
			{
				accountConfiguration = configTree.getSection(mdmKey);
				String serverUrl = AccountPolicies.getPolicyString("serverURL", accountConfiguration);
				if (!TextUtils.isEmpty(serverUrl))
				{
					// A missing scheme defaults to https.
					if (serverUrl.indexOf("://") < 0)
					{
						serverUrl = "https://" + serverUrl;
					}

					// see if this is a cloud server
					String stype = AccountPolicies.getPolicyString("serverType", accountConfiguration);
					// Cloud entries, whether named by serverType or detected by host, are all
					// pointed at one fixed cloud URL.
					if ("cloud".equals(stype)
							|| MdmServerPreferences.isCloudName(ServerConfig.getHostFromUrl(serverUrl)))
					{
						serverUrl = "https://cloud-service.example";

					}
					tempKey = "user";
					String serverUser = AccountPolicies.getPolicyString(tempKey, accountConfiguration);

					tempKey = "serverName";
					String serverName = AccountPolicies.getPolicyString(tempKey, accountConfiguration);

					String serverPass = AccountPolicies.getPolicyString("password", accountConfiguration);

					String rememberPassword = AccountPolicies.getPolicyString("RememberPassword", accountConfiguration);

					if (TextUtils.isEmpty(serverUrl) == false)
					{
						Account newAccount = new Account();
						newAccount.setUrl(serverUrl);
						newAccount.setUsername(serverUser);
						// A missing RememberPassword defaults to true. Any value other than
						// "true", ignoring case, means false.
						newAccount.setRememberPassword(rememberPassword == null ? true : Boolean.parseBoolean(rememberPassword));
						// The password is left unset when none is configured.
						if (serverPass != null)
							newAccount.setPassword(serverPass);
						newAccount.setMdmAccountId(mdmKey);
						applyAccountNameAndType(newAccount, serverName, iAccountType);

						accounts.add(newAccount);
					}
				}
			}
		}

		return accounts;
	}

	/**
	 * Accounts on the demo server can always be removed; otherwise the AllowRemoveAccount setting decides, defaulting to the account's own flag.
	 */
	public static boolean canRemoveAccount(Account account)
	{

		String androidServ = "demo-server.example";
		if (androidServ.equalsIgnoreCase(account.getActualServerAuthority()))
		{
			return true;
		}
		else
		{
			return getAccountBooleanSetting(account, "AllowRemoveAccount", account.getCanRemoveInactiveAccountAsBoolean());
		}
	}

	public static boolean getAccountBooleanSetting(Account account, String settigKey, boolean defaultValue)
	{
		return readBooleanSetting(settigKey, account, defaultValue);
	}

	public static boolean logoutQueuedAccounts(final Activity activity)
	{
		final Account[] accounts = loadAccounts();
		boolean activeQueued = false;
		if (accounts != null)
		{
			for (final Account account : accounts)
			{
				// Inactive queued accounts are removed synchronously on the caller's thread. The
				// return value reports only whether the active account was queued.
				if (account.getQueueForDeleteAsBoolean())
				{
					if (account.getIsActiveAsBoolean())
					{
						activeQueued = true;

						final ProgressDialog progressDialog = new ProgressDialog(activity);
						progressDialog.setMessage(activity.getString(R.string.logging_out));
						progressDialog.setIndeterminate(true);
						progressDialog.setCancelable(false);
						logoutTask = new AsyncTask<Void, Void, Account>()
						{
							@Override
							protected void onPreExecute()
							{
								Toast.makeText(ConnectionsApplication.getAppContext(),
										activity.getString(R.string.err_config_removed_active_account),
										Toast.LENGTH_LONG).show();
							}

							@Override
							protected Account doInBackground(Void... params)
							{
								Account activeAcct = AccountManager2.getActiveAccount();
								// The active account is checked again when the task runs. If it
								// has changed, the queued account is just removed without a
								// logout.
								if (activeAcct != null && account != null && activeAcct.getId().equals(account.getId()))
								{
									AccountManager2.logout(false);
									AccountManager2.removeAccount(account);
									return account;
								}
								else if (account != null)
								{
									AccountManager2.removeAccount(account);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Account helpAccount)
							{
								onLogoutComplete(helpAccount);
							}

							protected void onLogoutComplete(Account helpAccount)
							{
								// The home activity is launched on every path, and logoutTask is
								// cleared only afterwards.
								ConnectionsLauncher.launch(activity, ConnectionsApplication.getHomeActivity());
								logoutTask = null;
							}
						};
						logoutTask.execute(new Void[] { null });

					}
					else
					{
						removeAccount(account);
					}
				}
			}
		}
		return activeQueued;
	}

	/**
	 * first checks if the admin have allowed REMEMBER_PASSWORD operation and if it can be allowed when allowed then only it will check if user have enabled it and store
	 * accordingly
	 * 
	 * @param account
	 * @return for Server side Managed config
	 */
	public static boolean isRememberPassword(Account account)
	{
		boolean allowed = true;
		// The admin setting defaults to allowed. When it allows remembering, the account's own
		// flag decides.
		allowed = readBooleanSetting("RememberPassword", account, allowed);
		if (allowed)
		{
			return account.getRememberPasswordAsBoolean();
		}
		return allowed;
	}

	/**
	 * first checks if the admin have allowed REMEMBER_PASSWORD operation and if it can be allowed when allowed then only it will check if user have enabled it and store
	 * accordingly
	 * 
	 * @param account
	 * @param defaultValue
	 * @return
	 */
	public static boolean isRememberPasswordAllowed(Account account, boolean defaultValue)
	{
		boolean allowed = true;
		allowed = readBooleanSetting("RememberPassword", account, defaultValue);

		// When fingerprint is required and the hardware is absent, remember-password is forced
		// off.
		if (AccountManager2.requiresFingerprint(account))
		{
			// If the device doesn't have a finger print hardware then prevent remember password to be on
			allowed = (allowed && FingerprintAuthenticator.getInstance().isHardwareDetected(
					ConnectionsApplication.getAppContext()));
		}

		return allowed;
	}

	/**
	 * Reads a boolean setting for the account, falling back to the default value
	 * 
	 * @param settigKey
	 * @param account
	 * @param defaultValue
	 * @return
	 */
	public static boolean readBooleanSetting(String settigKey, Account account, boolean defaultValue)
	{
		// A Boolean is used as it is. A String is true only for "true", ignoring case. Null or any
		// other type gives the default.
		boolean result = defaultValue;
		Object abs = AppSettings.getSettingsStore().readForAccount(settigKey, account);
		if (abs != null)
		{
			if (abs instanceof Boolean)
			{
				result = (Boolean) abs;
			}
			else if (abs instanceof String)
			{
				result = Boolean.parseBoolean((String) abs);
			}
		}
		return result;
	}

	public interface AccountListener
	{
		public void onAccountChanged(AccountEvent event, Account account);
	}

	public enum AccountEvent
	{
		ADDED, REMOVED, LOGGED_IN, LOGGED_OUT, UPDATED
	}

	public static void addListener(AccountListener listener)
	{
		// Duplicate registrations are ignored.
		if (listeners.contains(listener) == false)
		{
			listeners.add(listener);
		}
	}

	private static void notifyListeners(AccountEvent event, Account account)
	{
		// An exception from one listener is logged, and the remaining listeners are still called.
		for (AccountListener listener : listeners)
		{
			try
			{
				listener.onAccountChanged(event, account);
			}
			catch (Exception ex)
			{
				AppLogger.logFinerThrowable(ex);
			}
		}
	}

	// ////////////////////////////////////
	// /
	// / Fingerprint Support
	// /
	// ///////////////////////////////////
	public static boolean requiresFingerprint(Account account)
	{
		return readBooleanSetting("RequireFingerprintForPassword", account, false);
	}

	public static boolean isFingerprintLockRequired(Account account, Context context)
	{
		return isFingerprintLockRequiredFor(account, context, Build.VERSION.SDK_INT, FingerprintAuthenticator.getInstance());
	}

	// Required when fingerprint is demanded but the device can't provide fingerprint authentication
	public static boolean isFingerprintLockRequiredFor(Account account, Context context, int sdkVersion, FingerprintAuthenticator fingerprintAuth)
	{
		// Below API 23 (M) there is no platform fingerprint API, so the lock is required whenever
		// fingerprint is demanded.
		return requiresFingerprint(account)
				&& ((sdkVersion < android.os.Build.VERSION_CODES.M)
				|| !fingerprintAuth.isHardwareDetected(context));
	}

	/**
	 * Check if the 2 accounts pointing to the same url and user id
	 * 
	 * @param account1
	 * @param account2
	 * @return
	 */
	public static boolean isSameAccount(Account account1, Account account2)
	{
		boolean result = false;
		// Two nulls count as the same account, while one null never matches. URL and user id must
		// each be equal ignoring case, or empty on both sides.
		if (account1 == null && account2 == null)
		{
			result = true;
		}
		else if (account1 != null && account2 != null)
		{
			boolean sameUrlAndUsername = ((TextUtils.isEmpty(account1.getUrl()) && TextUtils.isEmpty(account2.getUrl())) || (!TextUtils.isEmpty(account1.getUrl()) && account1
					.getUrl().equalsIgnoreCase(account2.getUrl())));

			if (sameUrlAndUsername)
			{
				result = ((TextUtils.isEmpty(account1.getUserId()) && TextUtils.isEmpty(account2.getUserId())) || (!TextUtils.isEmpty(account1.getUserId()) && account1
						.getUserId().equalsIgnoreCase(account2.getUserId())));
			}
		}

		return result;
	}
}
