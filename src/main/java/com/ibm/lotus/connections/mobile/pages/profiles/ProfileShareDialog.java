/*
 * Dialog that offers two ways to share a profile: opening its QR code screen, or exporting it as a
 * vCard file and passing that file to a share intent. The profile travels in the fragment
 * arguments, set by newInstance and read back by getProfile whenever an action runs.
 * onCreateDialog pairs each label with a ShareAction in a map, and a tap looks the action up by
 * the label text shown at that position.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileShareDialog extends ForwardingDialogFragment {

    private static interface ShareAction {
        
        void execute();
    }
    
    /**
     * Use this factory rather than the constructor, since getProfile reads the profile from the
     * arguments it sets.
     */
    public static ProfileShareDialog newInstance(Profile profile) {
        
        ProfileShareDialog shareDialog = new ProfileShareDialog();
        
        Bundle args = new Bundle();
        args.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", profile);
        
        shareDialog.setArguments(args);
        
        return shareDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        // Keyed by the label strings that are shown, so the labels must differ for each tap to
        // reach its own action.
        final HashMap<String, ShareAction> actions = new HashMap<String, ShareAction>(3);

        // The list fixes the display order, which the map does not keep.
        ArrayList<String> labels = new ArrayList<String>(3);

        labels.add(getString(R.string.qr_code));
        actions.put(getString(R.string.qr_code), new ShareAction() {

            @Override
            public void execute() {
                // The QR screen receives the profile id appended to the provider's QR code URI.
                Intent qrCodeIntent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(
                        ProfilesProvider.qrCodeUri, getProfile().getId()), getActivity(), QrCodeActivity.class);
                startActivity(qrCodeIntent);
            }
        });

        labels.add(getString(R.string.share_vcard));
        actions.put(getString(R.string.share_vcard), new ShareAction() {

            @Override
            public void execute() {
                // The vCard export runs off the main thread; sharing happens back on it in
                // onPostExecute.
                AsyncTask<Context, Void, Uri> asyncTask = new AsyncTask<Context, Void, Uri>() {

                    Context context;

                    @Override
                    protected Uri doInBackground(Context... params) {
                        return fetchUri(params);
                    }

                    @Override
                    protected void onPostExecute(Uri result) {
                        shareUri(result);
                    }

                    protected Uri fetchUri(Context... params) {
                        // Keeps the context passed to execute so shareUri can build its strings
                        // after the background work returns.
                        context = params[0];
                        return ProfileHelper.exportVCard(getProfile());
                    }

                    protected void shareUri(Uri uri) {
                        // A failed export yields null, and nothing is shared.
                        if (uri == null) {
                            return;
                        }
                        shareVCard(context, uri, context.getString(R.string.contact_info_for, getProfile().getTitle().getText()),
                                context.getString(R.string.import_contact_info_message, getProfile().getTitle().getText()));
                    }
                };
                asyncTask.execute(getActivity());
            }
        });

        final CharSequence items[] = new CharSequence[labels.size()];
        labels.toArray(items);

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.share)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // items[which] is the label shown at the tapped position and serves as the
                        // map key.
                        ShareAction action = actions.get(items[which]);
                        action.execute();
                    }
                }).create();

        return dialog;
    }
    
    private void shareVCard(Context context, Uri uri, String subject, String message) {
        
        IntentUtils.shareFile(
                context, subject,
                message, uri);
    }

    protected Profile getProfile() {
        return getArguments().getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
    }
}
