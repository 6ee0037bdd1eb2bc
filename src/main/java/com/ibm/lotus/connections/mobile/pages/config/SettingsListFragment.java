/*
 * Builds the settings menu as a list of ItemClickHandler objects. Each object holds the string it
 * displays, in position, and the screen it opens on click. onCreate fixes the order: file sync,
 * caching, logging, change passcode, certificates, bidi and help. File sync, change passcode and
 * certificates appear only under conditions. The adapter renders each item's string, and
 * onListItemClick hands the click to the item itself. Changing the passcode takes two steps: the
 * lock screen runs under request code 16, then onActivityResult starts passcode creation under 17.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.mdm.MDM;
import com.galvonor.passcode.PasscodeService;

import java.util.ArrayList;
import java.util.List;

public class SettingsListFragment extends ListFragment {

    private class CachingItem extends ItemClickHandler {

        CachingItem() {
            // position holds a string resource id that getView turns into the row text; it is not
            // the item's index.
            position = R.string.caching;
        }

        @Override
        protected void onItemClick(AdapterView<?> l, View v, int pos, long id) {
            startActivity(new Intent(getActivity(), CachingSettingsActivity.class));
        }

    }

    private class LoggingItem extends ItemClickHandler {

        LoggingItem() {
            position = R.string.logging;
        }

        @Override
        protected void onItemClick(AdapterView<?> l, View v, int pos, long id) {
            startActivity(new Intent(getActivity(), LoggingSettingsActivity.class));
        }

    }

    private class CertificatesItem extends ItemClickHandler {

        CertificatesItem() {
            position = R.string.certificates;
        }

        @Override
        protected void onItemClick(AdapterView<?> l, View v, int pos, long id) {
            startActivity(new Intent(getActivity(), ImportClientCertActivity.class));
        }
    }

    private class BidiItem extends ItemClickHandler {

        BidiItem() {
            position = R.string.bidi;
        }

        @Override
        protected void onItemClick(AdapterView<?> l, View v, int pos, long id) {
            startActivity(new Intent(getActivity(), BidiSettingsActivity.class));
        }
    }

    private class HelpItem extends ItemClickHandler {

        HelpItem() {
            position = R.string.help_support;
        }

        @Override
        protected void onItemClick(AdapterView<?> l, View v, int pos, long id) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        }

    }

    private class ChangePasscodeItem extends ItemClickHandler {

        protected ChangePasscodeItem() {
            position = R.string.change_passcode;
        }

        @Override
        protected void onItemClick(AdapterView<?> l, View v, int pos, long id) {

            // Request code 16 with this fragment as the result target; onActivityResult reacts to
            // the same code.
            PasscodeService.getInstance().launchLockScreen(16,
                    getActivity(), SettingsListFragment.this);

        }

    }

    private class FileSyncItem extends ItemClickHandler {

        protected FileSyncItem() {
            position = R.string.sync;
        }

        @Override
        protected void onItemClick(AdapterView<?> l, View v, int pos, long id) {
            startActivity(new Intent(getActivity(), FileSyncSettingsActivity.class));
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Every adapter item is an ItemClickHandler added in onCreate, so the cast holds for each
        // row.
        Object item = l.getAdapter().getItem(position);
        if (item != null) {
            ((ItemClickHandler) item).onItemClick(l, v, position, id);
        }
    }

    @SuppressWarnings("nls")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Always add Caching and Logging settings
        List<ItemClickHandler> settingsItems = new ArrayList<ItemClickHandler>(
                7);

        // Only show FileSync settings when there is an account offering the filesync service
        if (ServerConfig.hasAccount() &&
                ServerConfig.getCurrentInstance().hasService("filesync")) {
            settingsItems.add(new FileSyncItem());
        }

        settingsItems.add(new CachingItem());
        settingsItems.add(new LoggingItem());

        // Only show change passcode link if we already have a passcode
        boolean showPasscodeLink = false;
        // A null service hides the passcode entry.
        if (PasscodeService.getInstance() != null) {

            if (PasscodeService.getInstance().hasPasscode()) {
                showPasscodeLink = true;
            }

        }

        if (showPasscodeLink) {
            settingsItems.add(new ChangePasscodeItem());
        }

        // Only show certificate management if its allowed by MDM
        if (MDM.instance().isMdmCopyFromOutsideSecureContainerAllowed()) {
            settingsItems.add(new CertificatesItem());
        }

        // add rest of items
        settingsItems.add(new BidiItem());
        settingsItems.add(new HelpItem());

        setListAdapter(new ArrayAdapter<ItemClickHandler>(getActivity(), R.layout.settings_pref_list,
                settingsItems) {

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = convertView;
                // Rows are recycled through convertView; the layout's root must be a TextView
                // because it is cast below.
                if (view == null) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.settings_pref_list,
                            null);
                }

                ItemClickHandler item = getItem(position);
                TextView itemView = (TextView) view;
                itemView.setText(getString(item.position));

                return view;
            }

        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any result code, so passcode creation follows every return from the lock
        // screen.
        if (16 == requestCode) {
            PasscodeService.getInstance().createPasscode(
                    17, getActivity(), this);
        }
    }

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

}
