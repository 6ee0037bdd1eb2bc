/*
 * Builds the file sync settings screen from the filesync_prefs XML and binds its two checkboxes,
 * the auto-sync default and Wi-Fi only, to values held by the current ServerConfig. When the
 * server lacks the "filesync" service, each init method removes its checkbox and, once the
 * category is empty, the category as well. Changes made on screen go from the change listeners
 * into ServerConfig, and an auto-sync change is also handed to a background service. Changes made
 * elsewhere come back through onSharedPreferenceChanged, which is registered with ServerConfig
 * only between onResume and onPause.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.filetransfer.download.DeviceAutoSyncRequest;
import com.ibm.lotus.connections.mobile.mdm.MDMPreferenceActivity;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * Activity used to manage file sync settings
 */
public class FileSyncSettingsActivity extends MDMPreferenceActivity implements OnSharedPreferenceChangeListener {
    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Holdings, 5724-S68, Copyright Sample Holdings 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Holdings.";

    @SuppressWarnings( "deprecation" )
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be loaded before the init methods run, since those look up the
        // checkboxes by key and skip any key they cannot find.
        addPreferencesFromResource(R.xml.filesync_prefs);

        initAutoSyncPreference();
        initWifiOnlyPreference();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.account_settings_menu, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the activity check fails the screen closes at once and no listener is attached;
        // otherwise the listener added here is removed again in onPause, so updates only reach a
        // visible screen.
        if (!AppSettings.getInstance().checkActivity(this)) {
            finish();
        } else {
            // need to attach preference listener(s)
            if (ServerConfig.getCurrentInstance() != null) ServerConfig.getCurrentInstance().addPreferenceListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // need to detach preference listener(s)
        if (ServerConfig.getCurrentInstance() != null) ServerConfig.getCurrentInstance().removePreferenceListener(this);
    }

    @SuppressWarnings( "deprecation" )
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @SuppressWarnings( "deprecation" )
    private void initAutoSyncPreference() {
        PreferenceManager preferenceManager = getPreferenceManager();
        final Preference pref = preferenceManager.findPreference(getString(R.string.key_autosync_default));
        if (pref != null) {
            // The same service test decides, in both init methods, whether the checkbox is bound
            // to ServerConfig or removed from the screen.
            if (ServerConfig.getCurrentInstance().hasService("filesync")) {
                pref.setTitle(getString(R.string.autosync_default));
                ((CheckBoxPreference)pref).setChecked(ServerConfig.getCurrentInstance().isUserAutoSyncDefault());
                // update the auto-sync summary based on the current value
                updateAutoSyncSummary(pref, ServerConfig.getCurrentInstance().isUserAutoSyncDefault());

                // Returning true lets the checkbox keep the new value; before that the listener
                // writes it to ServerConfig, refreshes the summary and starts the sync request.
                pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        ((CheckBoxPreference)preference).setChecked((Boolean)newValue);
                        ServerConfig.getCurrentInstance().setUserAutoSyncDefault((Boolean)newValue);

                        // update the auto-sync summary based on the new value
                        updateAutoSyncSummary(preference, (Boolean)newValue);

                        // save toggle state to sync service
                        Intent autoSync = EditService.createIntent(getBaseContext(), DeviceAutoSyncRequest.class, null, null);
                        // The flag is sent as the string "true" or "false" under the key
                        // "extra_data" of an EditService intent for DeviceAutoSyncRequest, not as
                        // a boolean extra.
                        autoSync.putExtra("extra_data", Boolean.toString((Boolean)newValue));
                        startService(autoSync);

                        return true;
                    }
                });
            } else {
                PreferenceCategory category = (PreferenceCategory)findPreference(getString(R.string.key_pref_filesync_category));
                category.removePreference(pref);

                // If there are no child preferences to show, remove the category
                if (category.getPreferenceCount() <= 0) {
                    // Example: if the auto-sync checkbox was the category's last child, the count
                    // drops to 0 after the removal and the whole heading is taken off the screen
                    // instead of showing empty.
                    getPreferenceScreen().removePreference(category);
                }
            }
        }
    }

    /**
     * Picks the summary string resource from the boolean; both the initial bind and every change
     * call it, so the text follows the current value.
     */
    private void updateAutoSyncSummary(Preference p, boolean isEnabled) {
        // update the auto-sync summary based on the new value
        if (isEnabled) {
            p.setSummary(ServerConfig.getStringFromResources(getResources(), R.string.account_autosync_off));
        } else {
            p.setSummary(ServerConfig.getStringFromResources(getResources(), R.string.account_autosync_on));
        }
    }


    @SuppressWarnings( "deprecation" )
    private void initWifiOnlyPreference() {
        PreferenceManager preferenceManager = getPreferenceManager();
        final Preference pref = preferenceManager.findPreference(getString(R.string.key_autosync_wifi_only));
        if (pref != null) {
            if (ServerConfig.getCurrentInstance().hasService("filesync")) {
                pref.setTitle(ServerConfig.getStringFromResources(getResources(), R.string.autosync_wifi));
                pref.setSummary(ServerConfig.getStringFromResources(getResources(), R.string.autosync_wifi_desc));
                ((CheckBoxPreference)pref).setChecked(!ServerConfig.getCurrentInstance().isAutoSyncCellular());
                // The checkbox means the opposite of the stored setting: checking it stores
                // cellular auto-sync as false and unchecking stores true, matching the inverted
                // read just above.
                pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        ServerConfig.getCurrentInstance().setAutoSyncCellular(!(Boolean)newValue);
                        return true;
                    }
                });
            } else {
                PreferenceCategory category = (PreferenceCategory)findPreference(getString(R.string.key_pref_filesync_category));
                category.removePreference(pref);

                // If there are no child preferences to show, remove the category
                if (category.getPreferenceCount() <= 0) {
                    getPreferenceScreen().removePreference(category);
                }
            }
        }
    }

    @SuppressWarnings( "deprecation" )
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the user auto-sync default is mirrored back to the screen; other keys reported by
        // ServerConfig are ignored.
        if ("UserAutoSyncDefault".equals(key)) {
            Preference pref = getPreferenceManager().findPreference(getString(R.string.key_autosync_default));
            // The checkbox and summary are reset only when they differ from the stored value, so a
            // change this screen made itself, already shown, causes no second update.
            if (pref != null && ((CheckBoxPreference)pref).isChecked() != ServerConfig.getCurrentInstance().isUserAutoSyncDefault()) {
                ((CheckBoxPreference)pref).setChecked(ServerConfig.getCurrentInstance().isUserAutoSyncDefault());
                updateAutoSyncSummary(pref, ServerConfig.getCurrentInstance().isUserAutoSyncDefault());
            }
        }
    }

}
