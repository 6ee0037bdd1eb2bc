/*
 * Runs an OAuth authorization-code sign-in for one account through the AppAuth library.
 * getInstance keeps one weakly held instance. initialize reads the endpoints, client id and scope
 * from preferences, or takes the endpoints from the account's saved state. authenticate builds a
 * request, picks a handler for its URI and gives a launch intent to the listener; onRedirect then
 * trades the returned code for tokens on a background task. Each token result updates the shared
 * AuthState, which is saved into the account and given to BearerTokenInterceptor. refreshToken
 * uses the refresh token and starts a full sign-in again when that fails.
 */
package com.ibm.lotus.connections.mobile.auth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.pages.config.ConfigureConnectionsCredentials;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.pelrara.android.common.AppPreferences;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.d.auth.request.BearerTokenInterceptor;
import com.pelrara.android.common.d.auth.response.OAuthListener;
import com.pelrara.android.common.d.auth.response.OAuthResponseInterceptor;
import com.pelrara.android.common.logging.AppLogger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.TokenResponse;

public class OauthAuthentication extends AuthHandlerBase implements OAuthListener {

	/**
	 * The instance is held only weakly, so it can be collected once no caller keeps it; the
	 * AtomicReference lets threads swap the wrapper without a lock.
	 */
	private static final AtomicReference<WeakReference<OauthAuthentication>> instanceRef = new AtomicReference<WeakReference<OauthAuthentication>>(new WeakReference<OauthAuthentication>(null));

	private AuthorizationService authService;
	private Context context;
	/**
	 * Loaded lazily by getAuthState and shared by the authorization, token and refresh paths;
	 * setting it to null makes the next read rebuild it.
	 */
	private AuthState authState;

	private boolean initialized;

	private AuthListener callback;
	private Account account;
	private boolean useOauthActivity;
	private boolean refreshing;

	private Uri authEndpoint;
	private Uri tokenEndpoint;
	private String clientId;
	private String scope;
	/**
	 * The interceptor that last reported a failed response; the next token result notifies its
	 * listeners once and then drops it.
	 */
	private OAuthResponseInterceptor completionCallback;
	
	/**
	 * Sent as the login hint in the authorization request, reconciled with the stored certificate
	 * alias at redirect, and cleared after a successful sign-in.
	 */
	private String loginHint;

	public interface AuthListener {
		public void onLaunchIntent(Intent intent);

		public void onAuthComplete(boolean authenticated, @Nullable String errorDescription);
	}

	public static OauthAuthentication getInstance(@NonNull Context context, @Nullable Account account, @Nullable AuthListener authListener) {
		OauthAuthentication instance = instanceRef.get().get();
		// With no live instance and a null account, the method returns null. A new instance is
		// made when none is alive, or when a non-null account differs from the one held. Otherwise
		// the held instance is reused with its own account.
		if (instance != null || account != null) {
			if (instance == null || (account != null && !AccountManager2.isSameAccount(account, instance.account))) {
				// The application context is stored, so the long-lived instance does not keep an
				// activity alive.
				instance = new OauthAuthentication(context.getApplicationContext(), account, authListener);
				instanceRef.set(new WeakReference<OauthAuthentication>(instance));
			} else {
				// initialize returns at once when already initialized, so the passed listener is
				// only adopted if the earlier initialization failed.
				instance.initialize(context, instance.account, authListener);
			}
		}
		return instance;
	}

	public static void clearInstance() {
		// Also detaches this class from the response interceptor, so failed responses stop
		// reaching the dropped instance.
		instanceRef.set(new WeakReference<OauthAuthentication>(null));
		OAuthResponseInterceptor.clearAuthListener();
	}

	protected OauthAuthentication(@NonNull Context context, @NonNull Account account, @Nullable AuthListener authListener) {
		this.context = context;
		this.account = account;

		initialized = false;
		// The context and account are set first because createAuthService uses the context and
		// initialize may read the account's saved state.
		resetAuthService();

		initialize(context, account, authListener);
	}

	/**
	 * Reads the OAuth settings once; later calls do nothing until initialization has succeeded.
	 */
	private synchronized void initialize(@NonNull Context context, @NonNull Account account, @Nullable AuthListener authListener) {
		if (!initialized) {
			AppPreferences preferences = AppPreferences.getInstance(context);
			String authEndpointSetting = preferences.getOauthAuthEndpoint();
			String tokenEndpointSetting = preferences.getOauthTokenEndpoint();
			// When either endpoint preference is missing and the account has saved state, both
			// endpoints are taken from that state's configuration. getAuthState caches the state
			// it builds here.
			if ((preferences.getOauthAuthEndpoint() == null || preferences.getOauthTokenEndpoint() == null) && account.getAdvancedAuthCookieSave() != null) {
				AuthorizationServiceConfiguration config = getAuthState().getAuthorizationServiceConfiguration();
				authEndpointSetting = config.authorizationEndpoint.toString();
				tokenEndpointSetting = config.tokenEndpoint.toString();
			}

			if (authListener == null) {
				// Without a listener, results go to the shared connection callbacks of the
				// credentials page.
				authListener = ConfigureConnectionsCredentials.ConnectionCallbacks.getInstance();
			}
			// A throw here, such as a null endpoint string reaching Uri.parse, leaves initialized
			// false, so a later getInstance call tries again.
			try {
				callback = authListener;
				refreshing = false;
				authEndpoint = Uri.parse(authEndpointSetting);
				tokenEndpoint = Uri.parse(tokenEndpointSetting);
				clientId = preferences.getOauthClientId();
				scope = preferences.getOauthScope();
				useOauthActivity = false;
				completionCallback = null;
				// Registers this object so that onAuthenticationFailed receives interceptors whose
				// requests failed.
				OAuthResponseInterceptor.setAuthListener(this);
				initialized = true;
			} catch (Exception e) {
				initialized = false;
			}
		}
	}

	private void resetAuthService() {
		// The old service is disposed before the new one replaces it, so two services are never
		// kept at once.
		if (authService != null) {
			authService.dispose();
		}
		authService = createAuthService();
	}

	private AuthorizationService createAuthService() {
		AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
		// Any installed browser may host the flow, and token requests open their connections
		// through SecureConnectionFactory.
		builder.setBrowserMatcher(AnyBrowserMatcher.INSTANCE);
		builder.setConnectionBuilder(SecureConnectionFactory.getInstance(context));
		return new AuthorizationService(context, builder.build());
	}

	/**
	 * Kicks off the authentication process.
	 */
	public void authenticate() {
		doAuthAsync(false);
	}

	/**
	 * Runs on TaskExecutor. When resetAuthState is true, the cached state is dropped, so
	 * getAuthState reloads it from the account or builds it fresh from the endpoints.
	 */
	private void doAuthAsync(final boolean resetAuthState) {

		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (resetAuthState) {
					authState = null;
				}
				doAuth();
			}
		});
	}

	/**
	 * Call this method when we get the redirection callback after the user has authenticated.
	 */
	public void onRedirect(final Intent intent) {
		// The code exchange does network work, so the redirect is handled off the caller's thread.
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				retrieveAuthToken(intent);
			}
		});
	}

	public void refreshToken() {
		// A call made while a refresh is under way does nothing. The flag is cleared when the
		// token callback completes, or at once when no state exists.
		if (!isRefreshing()) {
			setRefreshing(true);
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					retrieveTokenViaRefresh();
				}
			});
		}
	}

	private void doAuth() {
		// The request is null only when getAuthState returns null; in that case the listener hears
		// of the failure with no message.
		AuthorizationRequest authRequest = buildAuthRequest();
		if (authRequest == null) {
			if (callback != null) {
				callback.onAuthComplete(false, null);
			} else {
				AppLogger.logFiner("OauthAuthentication.doAuth called with no callback present.");
			}
		} else {
			Uri uri = authRequest.toUri();

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			List<ResolveInfo> browserResolves = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			// Drop general web browsers, leaving only dedicated handlers of the URI
			removeHttpHandlers(browserResolves);

			// Fall back to the in-app activity when nothing else handles the URI
			if (browserResolves.size() <= 0 && !useOauthActivity) {
				// With no dedicated handler left, the view intent becomes an explicit intent to
				// the in-app ConnectionsOauthActivity carrying the same URI. Otherwise the plain
				// view intent is kept and the system chooses the handler.
				intent = new Intent(context, ConnectionsOauthActivity.class);
				intent.setData(uri);
			}

			PendingIntent completionIntent = OauthLoginHelperActivity.createPendingIntent(context);
			PendingIntent cancelIntent = OauthLoginHelperActivity.createLoginPendingIntent(context);
			// AuthorizationManagementActivity starts the chosen intent and then sends the helper
			// activity's completion intent when authorization finishes or its login intent when
			// the user cancels.
			Intent authorizationIntent = AuthorizationManagementActivity.createStartIntent(context, authRequest, intent, completionIntent, cancelIntent);
			// Starting the activity is left to the listener, which holds the UI context.
			callback.onLaunchIntent(authorizationIntent);
		}
	}

	@VisibleForTesting
	protected void removeHttpHandlers(List<ResolveInfo> browserResolves) {
		// A null or empty list is left untouched.
		if (browserResolves != null && browserResolves.size() != 0) {
			removeHandlersForScheme("http", browserResolves);
			removeHandlersForScheme("https", browserResolves);
		}
	}

	private void removeHandlersForScheme(String scheme, List<ResolveInfo> browserResolves) {
		// Probes which apps open a plain web page; every package that answers counts as a general
		// browser.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://www.example.com"));
		List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo cur : resolves) {
			// For each probe result, the last entry from the same package is removed and the scan
			// stops. A package listed twice in browserResolves is therefore only fully dropped if
			// the probe also returns it twice.
			for (int i = browserResolves.size() - 1; i > -1; i--) {
				if (cur.activityInfo.packageName.equals(browserResolves.get(i).activityInfo.packageName)) {
					browserResolves.remove(i);
					break;
				}
			}
		}
	}

	private void retrieveAuthToken(Intent intent) {
		// Each fromIntent call returns null when the intent does not carry that kind of result, so
		// at most one of the two is usually set.
		AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
		AuthorizationException exception = AuthorizationException.fromIntent(intent);
		AuthState authState = getAuthState();
		if (authState != null) {
			authState.update(response, exception);
		}

		if (response != null && authState != null) {

			// Reconciles the hint with the stored certificate alias. For example, hint "a" with an
			// empty stored alias saves "a" as the alias, while hint "a" with stored alias "b"
			// changes the hint to "b".
			if (!TextUtils.isEmpty(loginHint)) {
				String storedAlias = AppSettings.getInstance().getCertAlias();
				if (!loginHint.equals(storedAlias)) {
					if (!TextUtils.isEmpty(storedAlias)) {
						loginHint = storedAlias;
					} else {
						AppSettings.getInstance().setCertAlias(loginHint);
					}
				}
			}

			// Exchange the code from the redirection for an access token
			authService.performTokenRequest(response.createTokenExchangeRequest(), new TokenResponseCallback());
		} else {
			if (callback != null) {
				// The message stays null when the redirect carried no exception, for example when
				// the state could not be built.
				String errorDescription = null;
				if (exception != null) {
					errorDescription = exception.getMessage();
				}
				callback.onAuthComplete(false, errorDescription);
			} else {
				AppLogger.logFiner("OauthAuthentication.retrieveAuthToken called with no callback present.");
			}
		}
	}

	private void retrieveTokenViaRefresh() {
		AuthState authState = getAuthState();
		// The old bearer token is cleared first, so requests do not go out with the expired access
		// token while the refresh runs.
		BearerTokenInterceptor.getInstance().updateToken(null, null);
		if (authState == null) {
			setRefreshing(false);
			if (callback != null) {
				callback.onAuthComplete(false, null);
			} else {
				AppLogger.logFiner("OauthAuthentication.retrieveTokenViaRefresh called with no state and no callback present.");
			}
		} else if (TextUtils.isEmpty(authState.getRefreshToken())) {
			// With no refresh token no refresh request is possible, so a full authorization
			// starts again from reloaded state.
			doAuthAsync(true);
		} else {
			// RefreshTokenCallback reports success like a sign-in and handles failure by starting
			// a full sign-in.
			authService.performTokenRequest(authState.createTokenRefreshRequest(), new RefreshTokenCallback());
		}
	}

	private void saveAuthState() {
		// Called only after the state reported itself authorized, so the state is not null here.
		AuthState authState = getAuthState();
		// The serialized state is kept in the account's advanced-auth field and persisted, so
		// getAuthState can restore it later.
		account.setAdvancedAuthCookieSave(authState.jsonSerializeString());
		AccountManager2.updateAccount(account);
	}

	/**
	 * This method accepts an Account object and will return a Bundle object that includes the OAuth access and
	 * refresh tokens from the Account object.
	 *
	 * NOTE: After the return of this method, you are no longer guaranteed that the tokens included in the returned
	 * Bundle are still non-expired or still valid.
	 *
	 * @param account must not be null
	 * @return a bundle that is empty when the account holds no readable saved OAuth state
	 */
	public static Bundle marshalOauthData(Account account) {
		Bundle extras = new Bundle();
		// An empty saved string, or one that fails to deserialize, gives an empty bundle. A state
		// with no tokens puts null values under both keys.
		if (!TextUtils.isEmpty(account.getAdvancedAuthCookieSave())) {
			try {
				AuthState authState = AuthState.jsonDeserialize(account.getAdvancedAuthCookieSave());
				extras.putString("OauthAccessTokenKey", authState.getAccessToken());
				extras.putString("OauthRefreshTokenKey", authState.getRefreshToken());
			} catch (Exception ex) {
				AppLogger.logFinerThrowableMessage(ex, "OauthAuthentication.marshalOauthDataFromAccount failed to deserialize advancedAuthCookieSave.");
			}
		}
		return extras;
	}

	/**
	 * Determine whether the user is authenticated at this time or not.
	 *
	 * @return  true if the current account has a valid login session
	 */
	@Override
	public boolean isAuthenticated() {
		// Calling getAuthState may deserialize or build the state, so this is not just a field
		// read. The result is false when no state can be made.
		AuthState authState = getAuthState();
		return (authState != null) ? authState.isAuthorized() : false;
	}

	@Override
	public void onAuthenticationFailed(OAuthResponseInterceptor responseInterceptor) {
		// Only the latest interceptor is kept; a second failure before a token result replaces the
		// first.
		completionCallback = responseInterceptor;
	}

	public Uri getAuthEndpoint() {
		return authEndpoint;
	}

	public Uri getTokenEndpoint() {
		return tokenEndpoint;
	}

	private Uri getRedirectUri() {
		return Uri.parse("com.ibm.ibmscp://com.ibm.mobile.connections/token");
	}

	private String getClientId() {
		// Falls back to a built-in client id when preferences supply none.
		return (clientId != null) ? clientId : "connections_social_mobile";
	}

	private String getScope() {
		// An empty scope is sent when none is configured.
		return (scope != null) ? scope : "";
	}

	private @Nullable AuthorizationRequest buildAuthRequest() {
		AuthorizationRequest authRequest = null;
		AuthState authState = getAuthState();
		if (authState != null) {
			// The "code" response type asks for an authorization code, which retrieveAuthToken
			// later exchanges at the token endpoint using the fixed redirect URI.
			AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(authState.getAuthorizationServiceConfiguration(), getClientId(), "code", getRedirectUri());
			builder.setScope(getScope());
			if (!TextUtils.isEmpty(loginHint)) {
				builder.setLoginHint(loginHint);
			}
			authRequest = builder.build();
		}
		return authRequest;
	}

	private AuthState getAuthState() {
		// Once a state is cached it is reused. Changed preferences or account data take effect
		// only after doAuthAsync(true) clears the cache.
		if (authState == null) {
			if (account != null && !TextUtils.isEmpty(account.getAdvancedAuthCookieSave())) {
				try {
					authState = AuthState.jsonDeserialize(account.getAdvancedAuthCookieSave());
				} catch (Exception ex) {
					AppLogger.logFinerThrowableMessage(ex, "OauthAuthentication.getAuthState failed to deserialize advancedAuthCookieSave.");
				}
			}
			
			if (authState == null) {
				// If both loading and building fail, the method returns null, and callers treat
				// that as a failed sign-in.
				try {
					authState = new AuthState(new AuthorizationServiceConfiguration(getAuthEndpoint(), getTokenEndpoint()));
				} catch (Exception ex) {
					AppLogger.logFinerThrowableMessage(ex, "OauthAuthentication.getAuthState failed to construct a new AuthState.");
				}
			}
		}
		return authState;
	}

	public void pushAccessToken() {
		AuthState authState = getAuthState();
		if (authState != null) {
			String accessToken = authState.getAccessToken();
			// When the live state has no access token, the one saved in the account is used
			// instead.
			if (TextUtils.isEmpty(accessToken)) {
				Bundle oauthData = marshalOauthData(account);
				accessToken = oauthData.getString("OauthAccessTokenKey", null);
			}
			// The account URL goes along with the token to the interceptor; it is null when no
			// account is held.
			Uri url = (account != null) ? Uri.parse(account.getUrl()) : null;
			BearerTokenInterceptor.getInstance().updateToken(accessToken, url);
		}
	}
	
	/**
	 * The flag is synchronized because refreshToken runs on the caller's thread while the token
	 * callbacks clear it from other threads.
	 */
	public synchronized boolean isRefreshing() {
		return refreshing;
	}
	
	private synchronized void setRefreshing(boolean value) {
		refreshing = value;
	}
	
	public void setLoginHint(@Nullable String loginHint) {
		this.loginHint = loginHint;
	}

	/**
	 * The client certificate alias to sign in with; it goes to the server as the login hint.
	 */
	public void setClientCertAlias(@Nullable String alias) {
		// The alias also takes part in the reconciliation with the stored alias when the redirect
		// arrives.
		setLoginHint(alias);
	}
	
	public @Nullable String getLoginHint() {
		return loginHint;
	}

	/**
	 * Handles the result of the code exchange. It updates the shared state and sends the outcome
	 * to the held interceptor first and then to the AuthListener.
	 */
	private class TokenResponseCallback implements AuthorizationService.TokenResponseCallback {

		@Override
		public void onTokenRequestCompleted(@Nullable TokenResponse response, @Nullable AuthorizationException exception) {
			AuthState authState = getAuthState();
			if (authState == null) {
				onFailure(null, null);
			} else {
				authState.update(response, exception);
				// Success is decided by the state after the update, not by whether the response is
				// non-null.
				if (authState.isAuthorized()) {
					onSuccess(response, exception);
				} else {
					onFailure(response, exception);
				}
			}
			// Runs after either path. For a refresh failure, this is after the new sign-in has
			// been scheduled.
			setRefreshing(false);
		}

		protected void onSuccess(@Nullable TokenResponse response, @Nullable AuthorizationException exception) {
			// The state is saved before it is pushed, and both read it through getAuthState.
			saveAuthState();
			// the new access token goes on the requests (a refresh cleared the old one)
			pushAccessToken();
			// Clearing the hint stops the next sign-in from reusing this one's login hint.
			loginHint = null;
			notifyCallback(true, null);
			if (callback != null) {
				callback.onAuthComplete(true, null);
			} else {
				AppLogger.logFiner("OauthAuthentication.TokenResponseCallback.successfulResponse called with no callback present.");
			}
		}

		protected void onFailure(@Nullable TokenResponse response, @Nullable AuthorizationException exception) {
			// The message is null when authorization failed without an exception, for example on
			// an empty response.
			String message = (exception != null) ? exception.getLocalizedMessage() : null;
			notifyCallback(false, message);
			if (callback != null) {
				callback.onAuthComplete(false, message);
			} else {
				AppLogger.logFiner("OauthAuthentication.TokenResponseCallback.unsuccessfulResponse called with no callback present.");
			}
		}

		private void notifyCallback(boolean auth, @Nullable String msg) {
			if (completionCallback != null) {
				completionCallback.notifyAuthListeners(auth, msg);
			}
			// The interceptor is dropped even when it is null, so each one is notified at most
			// once.
			completionCallback = null;
		}
	}

	/**
	 * A failed refresh is not reported. completionCallback stays held until the token result of
	 * the new sign-in.
	 */
	private class RefreshTokenCallback extends TokenResponseCallback {

		@Override
		protected void onSuccess(@Nullable TokenResponse response, @Nullable AuthorizationException exception) {
			// The flag is cleared before listeners run, so a listener that calls refreshToken
			// again is not ignored.
			setRefreshing(false);
			super.onSuccess(response, exception);
		}

		@Override
		protected void onFailure(@Nullable TokenResponse response, @Nullable AuthorizationException exception) {
			// The cached state is reset, so the new sign-in starts from the saved or freshly built
			// state.
			doAuthAsync(true);
		}
	}
}
