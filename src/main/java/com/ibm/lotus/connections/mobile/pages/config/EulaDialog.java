/*
 * Shows the license or notices dialog at startup or on demand, and records acceptance in a private
 * "eula" preferences file. The static show() decides whether a dialog is needed at all: when the
 * license was already accepted and display-only is off, it calls the activity's onAccepted() at
 * once. onCreateDialog first runs app-state checks that replace the whole dialog with a blocking
 * error, then builds either an accept/reject license view or a read-only one. Accepting writes the
 * flag before notifying the activity, so a later show() sees it.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * This class manages the EULA splash screen users see upon app startup. It is only displayed when the EULA feature
 * flag is enabled or when it is shown for display only.
 * 
 * 
 */
public final class EulaDialog extends ForwardingDialogFragment {

    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

    /** An interface that allows the onAccepted() method to be called. */
    public interface AcceptListener {

        /** An action that occurs upon an accepted response to the EULA */
        void onAccepted();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The checks run in order and the first failing one picks the error dialog; the license is
        // only built when all of them pass.
        Dialog dialog = null;
        if (AppSettings.isDebuggableApp()) {
            dialog = createErrorDialog(R.string.err_invalid_app_state, R.string.err_cannot_debug_production_app);
        } else if (!AppSettings.isMdmManaged() && !AppSettings.isApperianWrapped()) {
            dialog = createErrorDialog(R.string.err_invalid_app_state, R.string.err_corrupt_app);
        } else if (AppSettings.isUnmanagedPackage()) {
            dialog = createErrorDialog(R.string.err_invalid_app_state, R.string.err_app_unofficially_modified);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            Bundle args = getArguments();
            // Both flags come from the arguments that show() always sets; a missing key reads as
            // false.
            boolean displayOnly = args.getBoolean("displayOnly");
            final boolean showNotices = args.getBoolean("showNotices");
            // Same preferences file and key that show() reads, so acceptance here stops the dialog
            // from appearing again.
            final SharedPreferences eulaPrefs = getActivity().getSharedPreferences("eula", Context.MODE_PRIVATE);

            if (showNotices) {
                builder.setTitle(R.string.notices);
            } else {
                builder.setTitle(R.string.license_title);
            }

            if (displayOnly) {
                // The OK button only dismisses the dialog; nothing is recorded in display-only
                // mode.
                builder.setPositiveButton(R.string.btn_ok, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            } else {
                builder.setPositiveButton(R.string.accept_caption, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the listener runs, so code started by
                        // onAccepted already sees the license as accepted.
                        markEulaAccepted(eulaPrefs);
                        if (getActivity() instanceof AcceptListener) {
                            ((AcceptListener) getActivity()).onAccepted();
                        }

                    }
                });
                builder.setNegativeButton(R.string.reject_caption, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rejecting closes the hosting activity instead of just the dialog.
                        finishActivity(getActivity());
                    }
                });
            }

            AlertDialog rulesDialog = builder.create();
            dialog = rulesDialog;

            if (!showNotices) {
                // The license text is split into blocks of roughly 1000 characters and shown as
                // list rows.
                List<CharSequence> lines = loadEulaText(getActivity(), R.raw.eula);
                ListView list = new ListView(rulesDialog.getContext());
                // 8 dp of horizontal padding, converted to pixels for this list's display.
                int padding = ViewUtils.dpToPx(list, 8.0F);
                list.setPadding(padding, 0, padding, 0);
                list.setDividerHeight(0);
                list.setSelector(R.color.TRANSPARENT);
                // Layout resource 0 is never inflated because getView builds or reuses a plain
                // TextView for every row.
                list.setAdapter(new ArrayAdapter<CharSequence>(rulesDialog.getContext(), 0, lines) {
                    @NonNull
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        TextView tv = (TextView) convertView;
                        // Rows are recycled: a new TextView is made only when there is none to
                        // reuse.
                        if (tv == null) {
                            tv = new TextView(getContext());
                            tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
                        }
                        tv.setText(getItem(position));
                        return tv;
                    }
                });
                rulesDialog.setView(list);
            } else if (showNotices) {
                // The notices page is a bundled HTML asset shown in a zoomable WebView instead of
                // the line list.
                WebView webView = new WebView(rulesDialog.getContext());
				webView.getSettings().setBuiltInZoomControls(true);
				webView.setInitialScale(250);
				webView.loadUrl("file:///android_asset/notices.html");
                rulesDialog.setView(webView);
            }
        }
        return dialog;
    }

    /**
     * Calls the {@link #show show(activity, displayOnly, showNotices)} method with showNotices = false
     * 
     * @param activity
     *            The activity to cast our results to
     * @param displayOnly
     *            If this dialog should only be used for display
     */
    public static void show(FragmentActivity activity, boolean displayOnly) {
        // Same as the three-argument form with the license text, not the notices page.
        show(activity, displayOnly, false);
    }

    /**
     * Shows the EULA dialog, using the given activity as the host of the dialog
     * 
     * @param activity
     *            The activity to cast our results to
     * @param displayOnly
     *            If this dialog should only be used for display
     * @param showNotices
     *            If we should show the notices page or not.
     */
    public static void show(FragmentActivity activity, boolean displayOnly, boolean showNotices) {
        // Nothing happens unless feature flag 32 is on or the caller asks for display only.
        if (FeatureFlags.isEnabled(32) || displayOnly) {
            FragmentManager manager = activity.getSupportFragmentManager();
            // A dialog already showing under this tag is left as it is, so repeated calls never
            // stack a second one.
            EulaDialog dialog = (EulaDialog) manager.findFragmentByTag(EulaDialog.class.getName());

            if (dialog == null) {
                final SharedPreferences eulaPrefs = activity.getSharedPreferences("eula", Context.MODE_PRIVATE);
                boolean eulaAccepted = eulaPrefs.getBoolean("eula.accepted", false);

                // A fresh dialog is shown when the license has not been accepted or when
                // display-only is set.
                if (!eulaAccepted || displayOnly) {
                    dialog = new EulaDialog();
                    // Only display-only dialogs can be cancelled; otherwise the user must accept
                    // or reject.
                    dialog.setCancelable(displayOnly);

                    Bundle args = new Bundle();
                    args.putBoolean("displayOnly", displayOnly);
                    args.putBoolean("showNotices", showNotices);
                    dialog.setArguments(args);
                    dialog.show(manager, EulaDialog.class.getName());
                } else {
                    // Already accepted and not display-only: no dialog, and an activity that
                    // implements AcceptListener is called straight away.
                    if (activity instanceof EulaDialog.AcceptListener) {
                        // If we've previously accepted the EULA and are not in display only mode
                        // immediately call the EULA dialog methods for the acception listener
                        ((EulaDialog.AcceptListener) activity).onAccepted();
                    }
                }
            }
        }
    }

    /**
     * Builds a dialog that cannot be cancelled and whose OK button finishes the activity, so the
     * app stops at this point.
     */
    private Dialog createErrorDialog(int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_ok, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivity(getActivity());
            }
        });
        builder.setMessage(message);
        return builder.create();
    }

    private static void markEulaAccepted(SharedPreferences prefs) {
        // commit() writes synchronously, so the flag is stored before the caller goes on to notify
        // the listener.
        prefs.edit().putBoolean("eula.accepted", true).commit();
    }

    private static void finishActivity(Activity activity) {
        activity.finish();
    }

    @NonNull
    private static List<CharSequence> loadEulaText(Activity activity, int resId) {
        List<CharSequence> blocks = new ArrayList<CharSequence>();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(activity.getApplicationContext().getResources().openRawResource(resId), "utf-8"));
            String line;
            StringBuilder block = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                block.append(line);

                if (block.length() > 1000) {
                    // Start a new item once the current block exceeds 1000 characters
                    blocks.add(block.toString());
                    block.setLength(0);
                } else {
                    block.append('\n');
                }
            }

            // Adds whatever is left, which is an empty string when the last line just flushed a
            // block or the resource was empty.
            blocks.add(block.toString());
        } catch (IOException e) {
            // Reading failed, so no text is returned
            blocks.clear();
        } finally {
            MobileFileUtils.closeQuietly(reader);
        }

        return blocks;
    }
}
