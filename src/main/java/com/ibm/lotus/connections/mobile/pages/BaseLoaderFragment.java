/*
 * Hosts one content page whose rows come from a content-provider cursor and whose refreshes run
 * through a background service that reports back by broadcast. onCreate reads the page arguments
 * and builds the receivers, onStart starts the default CursorLoader, and onResume/onPause register
 * and unregister the receivers. A refresh request goes out as a service intent, and the service's
 * broadcast for the page URI drives loading, finished, failure and action-enable states. Lockout
 * broadcasts, or the stored preference modes seen on resume, send the user to a certificate page
 * or a credentials screen. Their results come back through onActivityResult.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.accounts.model.AccountType;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.pages.config.ClientCertMissingDialog;
import com.ibm.lotus.connections.mobile.pages.config.ConfigureConnectionsCredentials;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.AppConstants;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.LockoutModeListener;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.auth.AuthenticationModePrefs;
import com.pelrara.android.common.auth.BaseKeyManager;
import com.pelrara.android.common.auth.InformationPageMode;
import com.pelrara.android.common.model.StorableModelObject;

import org.apache.http.NoHttpResponseException;

public abstract class BaseLoaderFragment extends FavoritableFragment implements LoaderManager.LoaderCallbacks<Cursor>, ContentHost {
    static final String LOG_TAG = BaseLoaderFragment.class.getSimpleName();

    private static final String COPYRIGHT = "Licensed Materials - Property of Northwind Systems, 5724-S68, Copyright Northwind Systems 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    /**
     * When true, onResume asks DeviceAdministration to run its security checks in the background
     * each time the page resumes.
     */
    protected boolean adminCheckEnabled = true;
    protected String containerId;
    protected String entryId;
    protected String actionId;

    protected View statusView;
    protected ViewGroup contentView;

    /**
     * Read once by onResume and passed to setActionsEnabled, then cleared, so a requested full
     * refresh applies to only one resume. It is kept in the saved state across re-creation.
     */
    protected boolean requireFullRefresh;
    protected BroadcastReceiver dataReceiver;
    protected IntentFilter dataFilter;

    /**
     * The lockout filter and receiver are built together in buildFavoriteItem and are live only
     * between onResume and onPause, and only when isLockoutEnabled returns true.
     */
    protected IntentFilter lockoutFilter;
    protected BroadcastReceiver lockoutReceiver;

    public void setEntryId(String id) {
        entryId = id;
    }

    public String getEntryId() {
        return entryId;
    }

    /**
     * Removes the action id from the arguments bundle as well as the field, so a later
     * loadArguments or restoreArguments call does not bring the consumed action back.
     */
    protected void clearActionId() {
        actionId = null;
        if (getArguments() != null) {
            getArguments().remove("com.ibm.lotus.connections.mobile.actionIdExtra");
        }
    }

    @Override
    public String getTitle3() {
        // A result of zero or less means the page has no title resource, so an empty string is
        // returned rather than calling getString.
        int res = getTitleResId();
        if (res > 0) {
            return getString(res);
        }
        return "";
    }

    protected int getTitleResId() {
        return 0;
    }

    public void sendMetrics() {
        // Only latches the flag: once shouldSendMetrics has returned true, later calls do nothing
        // until resetMetrics clears it. A subclass returning false keeps every call retrying.
        if (!metricsSent) {
            metricsSent = shouldSendMetrics();
        }
    }

    public void resetMetrics() {
        metricsSent = false;
    }

    protected boolean shouldSendMetrics() {
        return true;
    }

    /**
     * Pages that return true get onDataReady once their first data has loaded.
     */
    public boolean isAutoLoadEnabled() {
        return false;
    }

    protected void onDataReady() {
        hideLoading();
    }

    protected abstract ViewGroup createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    @Override
    public abstract Uri getPageUri();

    protected abstract StorableModelObject createModel();

    private boolean metricsSent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the receivers are built, and the two flags restored from a
        // saved Bundle override their defaults after re-creation.
        loadArguments(savedInstanceState);
        buildFavoriteItem();
        if (savedInstanceState != null) {
            requireFullRefresh = savedInstanceState.getBoolean("requireFullRefresh");
            metricsSent = savedInstanceState.getBoolean("sentMetrics");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here are the same keys that onCreate reads back.
        if (outState == null) {
            outState = new Bundle();
        }
        outState.putBoolean("requireFullRefresh", requireFullRefresh);
        outState.putBoolean("sentMetrics", metricsSent);
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = createContentView(inflater, container, savedInstanceState);
        return contentView;
    }

    protected void hideStatusView() {
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // initLoader reuses an existing loader with the same id, so repeated onStart calls attach
        // to the loader already running instead of querying again.
        initDefaultLoader();
    }

    protected String getDataUriFromIntent(Intent intent) {
        return DataProvider.getIdFromIntent(intent);
    }

    protected void initDefaultLoader() {
        Log.i(LOG_TAG, "Initializing default loader: " + getPageUri() + " id: " + getLoaderId());
        // The id comes from getLoaderId, which defaults to the container id, and this fragment
        // receives the callbacks.
        getLoaderManager().initLoader(getLoaderId(), null, this);
    }

    protected void restartDefaultLoader() {
        getLoaderManager().restartLoader(getLoaderId(), null, this);
    }

    /** {@inheritDoc} */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The query is built entirely from overridable hooks. With the defaults it has a null
        // projection, no selection and "UPDATED DESC", which puts the most recently updated rows
        // first.
        return new CursorLoader(getActivity(), getPageUri(), getProjection(), getSelection(), getSelectionArgs(),
                getSortOrder());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getPageTitle() {
        return getTitle3();
    }

    /** {@inheritDoc} */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    protected String[] getProjection() {
        return null;
    }

    protected String getSelection() {
        return null;
    }

    protected String[] getSelectionArgs() {
        return null;
    }

    protected String getSortOrder() {
        return "UPDATED DESC";
    }

    public StorableModelObject readModel(final Cursor c) {
        // Each call makes a fresh model from the subclass and fills it from the cursor's current
        // row. The caller positions the cursor first.
        StorableModelObject gm = createModel();
        gm.read(c);
        return gm;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so broadcasts are not
        // delivered to a paused page.
        if (dataReceiver != null) {
            getActivity().unregisterReceiver(dataReceiver);
        }
        if (lockoutReceiver != null) {
            try {
                getActivity().unregisterReceiver(lockoutReceiver);
            } catch (IllegalArgumentException ex) {
                //Can be thrown if a receiver has already been disabled, safe to ignore
            }
        }
        // Clears any progress still showing so a paused page does not keep displaying it.
        setProgressVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adminCheckEnabled) {
            DeviceAdministration.getInstance(getActivity()).runSecurityChecksInBackground();
        }
        // The stored flag is consumed here: its value goes to setActionsEnabled and the field is
        // reset to false first.
        if (shouldRefreshOnResume()) {
            boolean refresh = requireFullRefresh;
            requireFullRefresh = false;
            setActionsEnabled(refresh);
        }
        if (dataReceiver != null) {
            getActivity().registerReceiver(dataReceiver, dataFilter);
        }
        if (isLockoutEnabled()) {
            if (lockoutReceiver != null) {
                getActivity().registerReceiver(lockoutReceiver, lockoutFilter);
            }
            // These preference checks mirror lockout receiver cases 1 and 2, so a lockout raised
            // while the page was paused is still acted on when it resumes.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (InformationPageMode.getMode(prefs) == 1) {
                startCertificateRequest(getActivity());
            }
            // Any non-zero authentication mode sends an active account to the credentials screen
            // with the password prompt.
            if (AuthenticationModePrefs.getAuthenticationMode(prefs) != 0) {
                onPost(getActivity());
            }
        }
    }

    protected boolean isLockoutEnabled() {
        return true;
    }

    protected boolean shouldRefreshOnResume() {
        return true;
    }

    /**
     * Pages that return true let their rows be swiped (BaseListFragment's lists).
     */
    protected boolean isSwipeEnabled() {
        return false;
    }

    public void setFullRefresh(boolean required) {
        requireFullRefresh = required;
    }

    protected void showLoading() {
        setProgressVisible(true);
    }

    protected void handleLoadFailure(int code, boolean showError, String exceptionType, Bundle params) {
        // A 403 or 404 on a page opened as a favorite, with favorites navigation enabled, gets the
        // favorite-specific message. A 404 there also removes the favorite for this page's intent.
        // Every other code goes to the generic handler.
        switch (code) {
            case 403:
                if (ServerConfig.getCurrentInstance().isFavoritesNavigationEnabled() && getFavorite()) {
                    showFavoriteUnauthorized();
                } else {
                    showNoPermission();
                }
                break;
            case 404:
                if (ServerConfig.getCurrentInstance().isFavoritesNavigationEnabled() && getFavorite()) {
                    showFavoriteRemoved();
                    FavoritesHelper.removeFavorite(getPageIntent());
                } else {
                    showNoContent();
                }
                break;
            default:
                handleGenericFailure(showError, exceptionType, params);
        }
    }

    protected void handleGenericFailure(boolean showError, String exceptionType, Bundle params) {
        // A NoHttpResponseException, or any subclass of it, triggers an asynchronous key check. If
        // the check passes, a network error is shown. If it fails, the missing-certificate dialog
        // is shown with this fragment as target and request code 2, and onActivityResult handles
        // its answer.
        if (isExceptionOfType(NoHttpResponseException.class, exceptionType)) {
            BaseKeyManager.initialize(new BaseKeyManager.KeyCheckCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        showNetworkError();
                    } else {
                        ClientCertMissingDialog dialog = new ClientCertMissingDialog();
                        dialog.setTargetFragment(BaseLoaderFragment.this, 2);
                        dialog.show(getFragmentManager(), null);
                    }
                }
            }, getActivity());
        } else if (showError) {
            showNetworkError();
        }
    }

    protected boolean isExceptionOfType(Class<?> exception, String exceptionType) {
        boolean result = false;
        // Example: "org.apache.http.NoHttpResponseException" against that class gives true. A
        // superclass name such as "java.io.IOException" gives false, because a superclass is not
        // assignable to its subclass. A null or unloadable name gives false.
        if(exceptionType != null) {
            try {
                result = exception.isAssignableFrom(Class.forName(exceptionType));
            } catch (ClassNotFoundException e) {
                // unknown class name, treated as no match
            }
        }
        return result;
    }

    protected void hideLoading() {
        setProgressVisible(false);
    }

    protected void showNetworkError() {
        // The toast appears only when the feature flag is set and the connectivity view exists but
        // is not visible. It does not appear when that view is already showing or is absent from
        // the layout.
        if (FeatureFlags.isEnabled(65536)) {
            View view = getActivity().findViewById(R.id.network_connectivity_view_id);
            if (view != null && view.getVisibility() != View.VISIBLE) {
                Toast.makeText(getActivity(), R.string.io_failure, Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void showNoContent() {
        new ConfirmDialogBuilder<BaseLoaderFragment>()
        .showMessageRes(this, -1, R.string.err_no_content_found, false, true, true);
    }

    protected void showNoPermission() {
        new ConfirmDialogBuilder<BaseLoaderFragment>()
        .showMessageRes(this, -1, R.string.err_no_permission, false, true, true);
    }

    protected void showFavoriteRemoved() {
        new ConfirmDialogBuilder<BaseLoaderFragment>()
        .showMessageRes(this, -1, R.string.favorite_removed_from_server, false, true, true);
    }

    protected void showFavoriteUnauthorized() {
        new ConfirmDialogBuilder<BaseLoaderFragment>()
        .showMessageRes(this, -1, R.string.favorite_removed_unauthorized, true, true, true);
    }

    protected void setProgressVisible(boolean visible) {
        // Skipped when the fragment is detached, since there is no activity to update.
        if (getActivity() != null) {
            setActionBarVisible(visible);
        }
    }

    /**
     * Returns any api params that should be included in the request for this page. Override this method to add any api
     * params required by a specific page
     *
     * @return the bundle of api params that will be included
     */
    public Bundle getApiParams() {
        return new Bundle();
    }

    public Bundle getDefaultQueryParams() {
        return new Bundle();
    }

    public Bundle buildQueryParams(Uri dataUri) {
        return getDefaultQueryParams();
    }

    protected boolean isCurrentFragment() {
        // Activities that are not a FragmentMatcher treat every fragment as current.
        return (getActivity() instanceof FragmentMatcher) ? ((FragmentMatcher) getActivity()).matches(this) : true;
    }

    private void buildFavoriteItem() {
        // Refresh broadcasts can arrive off the UI thread, so handling is moved to the UI thread,
        // and only while the fragment is still attached.
        dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean abort = handleRefreshBroadcast(intent);
                            if (abort) {
                                abortBroadcast();
                            }
                        }
                    });
                }
            }
        };

        // Matches intents with the app's scheme and data authority on any port.
        // handleRefreshBroadcast then narrows these to this page's URI.
        dataFilter = new IntentFilter();
        dataFilter.addDataScheme("ibm-connections-mobile");
        dataFilter.addDataAuthority(AppConstants.DATA_AUTHORITY, null);

        lockoutReceiver = new BroadcastReceiver() {
            /** {@inheritDoc} */
            @Override
            public void onReceive(final Context context, Intent intent) {
                boolean handled = false;
                // Type 1 starts the certificate page and type 2 the credentials screen. A missing
                // or other type leaves the broadcast untouched for other receivers.
                switch (intent.getIntExtra("lockout_mode_type", 0)) {
                    case 1:
                        handled = true;
                        startCertificateRequest(context);
                        break;
                    case 2:
                        handled = true;
                        onPost(context);
                        break;
                }
                if (handled) {
                    // Once handled, the lockout notification is cancelled, the alternate result
                    // code tells the sender a page took it, and the ordered broadcast is stopped
                    // so later receivers do not repeat the action.
                    NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mgr.cancel(7418);
                    setResultCode(LockoutModeListener.ALT_RESULT_CODE);
                    abortBroadcast();
                }
            }
        };
        lockoutFilter = new IntentFilter();
        lockoutFilter.addDataScheme("ibm-connections-mobile");
        lockoutFilter.addDataAuthority(LockoutModeListener.NOTIFICATION_ACTION, null);
    }

    /**
     * Receiver should be registered with a unique data uri in order to handle these properly. Pages that make multiple
     * service calls need to double check the uri and the operation registered with the service.
     */
    protected boolean handleRefreshBroadcast(Intent intent) {
        boolean handled = false;
        final Uri uri = getPageUri();
        if (uri != null) {
            String dataUri = intent.getStringExtra("dataUri");
            // Only broadcasts whose "dataUri" extra equals this page's URI string are acted on. A
            // page with a null URI ignores them all.
            if (uri.toString().equals(dataUri)) {
                // A missing state extra defaults to 1, which is treated as load finished. States 0
                // to 3 map to loading, finished, failed and actions enabled.
                switch (intent.getIntExtra("state", 1)) {
                    case 0:
                        showLoading();
                        break;
                    case 1:
                        onLoadFinished2();
                        break;
                    case 2: {
                        final int code = intent.getIntExtra("failureCode", -1);
                        final boolean showError = intent.getBooleanExtra("force", false);
                        final String exceptionType = intent.getStringExtra("failureException");
                        // Only a 404 reports the broadcast as handled. Example: state 2 with
                        // failureCode 404 returns true, while a 500 returns false and lets the
                        // broadcast continue.
                        handled = (404 == code);
                        // All the intent extras are passed along so failure handlers can read any
                        // extra values the service attached.
                        onLoadFailed(code, showError, exceptionType, intent.getExtras());
                        break;
                    }
                    case 3:
                        setActionsEnabled(true);
                        break;
                }
            }
        }
        return handled;
    }

    protected void onLoadFailed(int code, boolean showError, String exceptionType, Bundle params) {
        // The failure is reported first and the progress indicator is hidden afterwards, whatever
        // the failure code.
        handleLoadFailure(code, showError, exceptionType, params);
        hideLoading();
    }

    protected void onLoadFinished2() {
        hideLoading();
    }

    public void refreshData(final int flags, boolean force) {
        // Uses the page URI with the page's own sort order. requestRefresh instead targets any URI
        // with sort order 0.
        requestRefreshWithSort(getPageUri(), flags, force, getRefreshSortOrder());
    }

    public void requestRefresh(final Uri uri, final int flags, boolean force) {
        requestRefreshWithSort(uri, flags, force, 0);
    }

    public void requestRefreshWithSort(final Uri uri, final int flags, boolean force, int sortOrder) {
        // Does nothing when the fragment is detached. Otherwise the service intent carries the
        // page's API params, query params built for that URI, and the sort order, and
        // IntentBuilder starts it.
        if (getActivity() != null) {
            Log.i(LOG_TAG, "Requesting data refresh: " + uri + " type: " + flags);
            IntentBuilder iBuilder = ServiceRegistry.getService(IntentBuilder.class);
            Intent service = iBuilder.createIntent(getActivity(), uri, flags, force);
            service.putExtra("apiParams", getApiParams());
            service.putExtra("queryParams", buildQueryParams(uri));
            service.putExtra("sortOrder", sortOrder);
            iBuilder.startIntent(getActivity(), service);
        }
    }

    protected int getRefreshSortOrder() {
        return 0;
    }

    protected int getLoaderId() {
        return getContainerId();
    }

    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // hide keyboard if visible
    }

    protected void restoreArguments() {
        loadArguments(null);
    }

    protected void loadArguments(Bundle savedInstanceState) {
        // When arguments exist, the saved state is merged into that same arguments bundle, so
        // restored values also stay in the arguments afterwards.
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        if (savedInstanceState != null) {
            bundle.putAll(savedInstanceState);
        }

        containerId = bundle.getString("com.ibm.lotus.connections.mobile.containerIdExtra");
        // The entry id is looked up in order: Intent.EXTRA_UID, then the entry-id extra, then the
        // id taken from the hosting activity's intent. Each later source is used only while the
        // value is still empty.
        entryId = bundle.getString(Intent.EXTRA_UID);
        actionId = bundle.getString("com.ibm.lotus.connections.mobile.actionIdExtra");

        if (TextUtils.isEmpty(entryId)) {
            entryId = bundle.getString("com.ibm.lotus.connections.mobile.entryIdExtra");
        }
        if (TextUtils.isEmpty(entryId) && getActivity() != null) {
            entryId = getDataUriFromIntent(getActivity().getIntent());
        }
    }

    protected void saveArguments() {
        // Replaces the arguments with a bundle holding only the current container, entry and
        // action ids.
        setArguments(createArguments());
    }

    protected Bundle createArguments() {
        return buildArguments(containerId, entryId, actionId);
    }

    protected Bundle buildArguments(final String containerId, final String entryId, final String actionId) {
        Bundle args = new Bundle();
        args.putString("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);
        // The entry id is stored under the entry-id key rather than EXTRA_UID, so on a reload it
        // is found by loadArguments' second lookup.
        args.putString("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
        args.putString("com.ibm.lotus.connections.mobile.actionIdExtra", actionId);
        return args;
    }

    protected void showMessage(String msg) {
        new ConfirmDialogBuilder<BaseLoaderFragment>().showMessageText(this, -1, msg, false, false);
    }

    private void onPost(Context context) {
        // Does nothing without an active account. Otherwise it opens the credentials screen for
        // that account and its type, asking for the password.
        Account account = AccountManager2.getActiveAccount();
        if (account != null) {
            Intent intent = new Intent(context, ConfigureConnectionsCredentials.class);
            AccountType type = AccountManager2.getAccountType(account);
            intent.putExtra("account", account);
            intent.putExtra("accountType", type);
            intent.putExtra("extra_prompt_password", true);
            startActivity(intent);
        }
    }

    private void startCertificateRequest(Context context) {
        Intent launchInfoPage = IntentUtils.createInfoPageIntent((context));
        // Request code 1 routes this page's result to the first branch of onActivityResult.
        LotusUtils.startFragmentActivityForResultSafely(this, launchInfoPage, 1);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Result code 1152 from the certificate page logs the user out. Any other result
                // leaves the session as it is.
                if (resultCode == 1152) {
                    AccountManager2.launchLogout(getActivity(), false);
                }
                break;
            case 2:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // After the missing-certificate dialog returns OK, the user picks a key
                        // alias. An empty choice logs out, and a chosen alias is stored in the app
                        // settings.
                        KeyChainAliasCallback callback = new KeyChainAliasCallback() {

                            @Override
                            public void alias(String certAlias) {
                                if (TextUtils.isEmpty(certAlias)) {
                                    AccountManager2.launchLogout(getActivity(), false);
                                } else {
                                    AppSettings.getInstance().setCertAlias(certAlias);
                                }
                            }
                        };
                        KeyChain.choosePrivateKeyAlias(getActivity(),
                                callback, null, null, null, 0, null);
                        break;
                    // Cancelling the missing-certificate dialog logs the user out.
                    case Activity.RESULT_CANCELED:
                        AccountManager2.launchLogout(getActivity(), false);
                        break;
                }
            default:
                break;
        }
    }
}
