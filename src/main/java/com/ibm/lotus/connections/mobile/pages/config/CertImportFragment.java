/*
 * Presents a one-entry list for importing client certificates and, when launched with a URI,
 * imports a certificate from it straight away. onCreate first handles the importcert URI form: if
 * MDM forbids copying in, it closes the activity, and a DeleteAll action clears the stored
 * certificate aliases of matching accounts. It then builds the list and passes the launch intent
 * to handleImportIntent, which rewrites the URI through resolveImportUrl, requires a network
 * connection for http and https, and checks content file names before installCertificate. Both the
 * sd-card entry and installCertificate end in a KeyChain install activity started with request
 * code 11, whose result onActivityResult only logs.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.security.KeyChain;
import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.BaseDialogFragment;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

import java.security.KeyStore;
import java.security.KeyStoreException;

public class CertImportFragment extends ListFragment {
    
    @Override
    public void onListItemClick(final ListView listview, final View convertview, final int position, final long id) {
        // Every adapter entry is an ItemClickHandler, so the clicked row's item is cast and
        // handles the click itself; a null item is ignored.
        ItemClickHandler clickHandler = (ItemClickHandler) listview.getAdapter().getItem(position);
        if (clickHandler != null) {
            clickHandler.onItemClick(listview, convertview, position, id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logEntry();
        Intent intent = getActivity().getIntent();
        Uri startUri = intent.getData();
        // First, check to see if it's a submission via MDM
        boolean submittedViaMDM = startUri != null && startUri.toString().startsWith("ibmscp://com.ibm.connections/importcert");
        
        if (submittedViaMDM) {
            // Check if it's allowed
            if (!MDM.instance().isMdmCopyFromOutsideSecureContainerAllowed()) {
                // A denied import shows a toast and closes the host activity, so nothing below
                // runs, not even the list setup.
                Toast.makeText(getActivity(), getString(R.string.import_data_denied), Toast.LENGTH_LONG).show();
                getActivity().finish();
                return;
            }
            // DeleteAll is only honoured on the MDM route. Each filter left empty matches every
            // account: with accountuser=u1 and no accountserver, every account whose user id is u1
            // is purged, whatever its server.
            if ("DeleteAll".equals(startUri.getQueryParameter("action"))) {
                String specificAccountUser = startUri.getQueryParameter("accountuser");
                String specificAccountServer = startUri.getQueryParameter("accountserver");
                Account[] accounts = AccountManager2.loadAccounts();
                if (null != accounts) {
                    for (Account account : accounts) {
                        if ((TextUtils.isEmpty(specificAccountServer) || ServerConfig.isUriOfAccount(startUri, account))
                                && (TextUtils.isEmpty(specificAccountUser) || specificAccountUser
                                        .equals(account.getUserId()))) {
                            // The key store argument is null, so removeCertAlias only clears the
                            // CERT_ALIAS preference entries and deletes no key store entry.
                            removeAccountCerts(getActivity(), null, account);
                        }
                    }
                }
                // A DeleteAll without a url query parameter is a pure purge and ends the activity;
                // with one, the flow continues and that url is imported below.
                if (startUri.getQueryParameter("url") == null) {
                    getActivity().finish();
                    return;
                }
            }
        }
        // The list holds a single entry; each item's position field carries the string resource id
        // used as its label.
        ItemClickHandler[] items = new ItemClickHandler[]{
            new SdcardImportItem(),
            };
        setListAdapter(new ArrayAdapter<ItemClickHandler>(getActivity(), R.layout.settings_pref_list, items){
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                if (convertView == null) {
                    // The row layout is used as the whole row and its root is cast to TextView, so
                    // that layout must have a TextView root.
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.settings_pref_list, null);
                }
                ItemClickHandler handler = getItem(position);
                TextView txt = (TextView) convertView;
                txt.setText(getString(handler.position));
                return convertView;
            }
        });
        if (intent != null) {
            // Runs on every creation with the launch intent; an intent without data returns early
            // in handleImportIntent, which leaves just the list.
            handleImportIntent(intent);
        }
        AppLogger.logExit();
    }

    /**
     * A null account does nothing. Both the account's own preferences file and the default
     * preferences are cleared, so each purged account also clears the alias held in the default
     * preferences.
     */
    private void removeAccountCerts(Context context, KeyStore keyStore, Account accountToPurge) {
        // Remove any managed certificate entries from the Keystore that correspond to the account, and delete the
        // corresponding alias from the account's shared preferences
        if (null != accountToPurge) {
            SharedPreferences accountSharedPrefs = context.getSharedPreferences(
                    AccountManager2.getAccountPrefsName(accountToPurge), Context.MODE_PRIVATE);
            removeCertAlias(context, keyStore, accountSharedPrefs);
            removeCertAlias(context, keyStore, PreferenceManager.getDefaultSharedPreferences(context));
        }
    }

    private void removeCertAlias(Context context, KeyStore keyStore, SharedPreferences accountPrefs) {
        // With no stored alias there is nothing to delete in either place.
        final String certAlias = accountPrefs.getString("CERT_ALIAS", null);
        if (certAlias != null) {
            if (keyStore != null) {
                try {
                    // A failed key store delete is only logged; the preference entry is still
                    // removed afterwards.
                    keyStore.deleteEntry(certAlias);
                } catch (KeyStoreException e) {
                    AppLogger.logFinerThrowableMessage(e, "Exception deleting keystore entry for alias " + certAlias);
                }
            }
            // commit writes synchronously, so the alias is gone before the caller moves on to the
            // next account.
            accountPrefs.edit().remove("CERT_ALIAS").commit();
        }
    }

    private void handleImportIntent(Intent intent) {
        
        Uri data = intent.getData();
        if (data == null) {
            AppLogger.logExitValue("No Uri passed in");
            return;
        }
        // From here on the URI may be the url query target of an importcert link rather than the
        // launch URI.
        data = resolveImportUrl(data);
        String scheme = data.getScheme();
        //make sure we've got corresponding schemes for cert grabbing
        if (scheme != null  && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            // http and https sources need the network; without it the method returns without any
            // message to the user. Other schemes skip this check.
            if (!LotusUtils.isNetworkConnected(getActivity())) {
                AppLogger.logExitValue("No network connection");
                return;
            }
        }
        final Uri uri = data;
        if (scheme != null && "content".equalsIgnoreCase(scheme)) {
            // Content URIs are checked by display name first, looked up off the UI thread by
            // DisplayNameTask; other schemes go straight to installCertificate, which yields no
            // intent for anything but content, file, http or https.
            DisplayNameTask task = new DisplayNameTask() {
                @Override
                protected void onPostExecute(Object result) {
                    handleDisplayName((String) result);
                }

                protected void handleDisplayName(String displayName) {
                    // A missing name can't be checked, so the import goes ahead. A name ending in
                    // the suffix tested below installs, while a name like cert.p12 alone gets the
                    // failure toast.
                    if (TextUtils.isEmpty(displayName)) {
                        installCertificate(uri);
                        return;
                    } else if (displayName.endsWith("ibmmbd")) {//make sure it has the correct file extension
                        installCertificate(uri);
                        return;
                    }
                    Toast.makeText(getActivity(), R.string.cert_import_fail, Toast.LENGTH_SHORT).show();
                }
            };
            task.execute(new Uri[]{data});
        } else {
            installCertificate(data);
        }
    }
    
    private Uri resolveImportUrl(Uri intentUrl){
        Uri installUri = intentUrl;
        if (intentUrl.toString().startsWith("ibmscp://com.ibm.connections/importcert")) {
            String submittedUrl = intentUrl.getQueryParameter("url");
            if (!TextUtils.isEmpty(submittedUrl)) {
                //Set the url to the cert passed in by the ibmscp
                installUri = Uri.parse(submittedUrl);
            }
        }
        return installUri;
    }
    
    /**
     * Sd-card list entry: it copies marked certificate files on external storage to plain .p12
     * files, then opens the system certificate installer.
     */
    private class SdcardImportItem extends ItemClickHandler {
        
        public SdcardImportItem() {
            position = R.string.import_cert_sdcard;
        }
        
        @Override
        protected void onItemClick(final AdapterView<?> listview, final View convertview, final int position,
                final long id) {
            SdcardCertScanTask task = new SdcardCertScanTask() {
                //Load Progress Mask while scanning
                BaseDialogFragment progressDialog = new ScanProgressDialog();
                @Override
                protected void onPostExecute(Void result) {
                    onScanFinished(result);
                }

                protected void onScanFinished(Void result) {
                    //scan over, unload progress mask
                    progressDialog.dismiss();
                    // The fragment may have been detached during the scan; without an activity
                    // there is nothing to launch from.
                    if (getActivity() == null) {
                        return;
                    }
                    //Import the scanned certs from sdcard
                    Intent intent = KeyChain.createInstallIntent();
                    LotusUtils.startActivityForResultSafely(getActivity(), intent, 11);
                }
                @Override
                protected void onPreExecute() {
                    //Load Progress Mask while scanning
                    progressDialog.show(getFragmentManager(), CertImportFragment.class.getSimpleName());
                };
            };
            task.execute((Void) null);

        }
    }
    /**
     * Blocking spinner shown during the sd-card scan; it can't be cancelled, so it stays until
     * onScanFinished dismisses it.
     */
    public static class ScanProgressDialog extends BaseDialogFragment {
        
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.scan_sdcard_certs));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            return progressDialog;
        }
    }
    
    
    private void installCertificate(Uri uri) {
        // The bytes are fetched or read in the background, and the resulting intent is handled
        // back on the UI thread.
        CertIntentBuilder certIntentBuilder = new CertIntentBuilder() {
            @Override
            protected void onPostExecute(Intent result) {
                handleInstallIntent(result);
            }
            
            protected void handleInstallIntent(Intent intent) {
                if (intent != null) {
                    // Request code 11 routes the installer's result to onActivityResult.
                    LotusUtils.startActivityForResultSafely(getActivity(), intent, 11);
                }else{
                    // A null intent means the bytes could not be obtained; the toast is skipped
                    // when the fragment is no longer attached.
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), getActivity().getString(R.string.cert_import_fail),Toast.LENGTH_LONG).show();
                }
            }
        };
        certIntentBuilder.execute(new Uri[]{uri});
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        // Only request code 11 is looked at, and both outcomes are just logged; any other result
        // code for it is ignored.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            AppLogger.logFine("SUCCESS!!");
        }else if (requestCode == 11 && resultCode == Activity.RESULT_CANCELED){
            AppLogger.logFine("Install failed");
        }
    }
}
