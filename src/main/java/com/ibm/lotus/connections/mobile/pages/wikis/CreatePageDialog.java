/*
 * Shows a two-item dialog for adding a wiki page either as a child of the current page or as a
 * peer, then opens AddWikiPageForm. newInstance stores the wiki URI and page id in the fragment
 * arguments, and onCreateDialog maps each item label to a listener. When an item is chosen,
 * buildFormIntent reads those arguments back, so the fragment has to be created through
 * newInstance.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.wikis.forms.AddWikiPageForm;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreatePageDialog extends ForwardingDialogFragment  {

    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Ltd. 2015    All Rights Reserved. " +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";

    /**
     * pageId is read only when the child option is chosen.
     */
    public static CreatePageDialog newInstance(Uri wikiUri, String pageId) {
        CreatePageDialog dialog = new CreatePageDialog();
        Bundle args = new Bundle();
        args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", wikiUri);
        args.putString("com.ibm.lotus.connections.mobile.containerIdExtra", pageId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Listeners are keyed by label text; the click handler finds one through the label at the
        // tapped position, while the list fixes the order in which items appear.
        final HashMap<CharSequence, PageActionListener> actions = new HashMap<CharSequence, PageActionListener>(2);
        List<CharSequence> labels = new ArrayList<CharSequence>(2);

        labels.add(getString(R.string.create_child));
        actions.put(getString(R.string.create_child), new PageActionListener() {
            @Override
            public void onSelect() {
                startActivity(buildFormIntent(true));
            }
        });

        labels.add(getString(R.string.create_peer));
        actions.put(getString(R.string.create_peer), new PageActionListener() {
            @Override
            public void onSelect() {
                startActivity(buildFormIntent(false));
            }
        });

        // Declared final so the anonymous click listener can index into it by position.
        final CharSequence[] items = labels.toArray(new CharSequence[labels.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_wiki_page)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        actions.get(items[pos]).onSelect();
                    }
                });
        return builder.create();
    }

    /**
     * Both options receive the wiki URI. A child page also gets isChild set to true and the page
     * id as container id, while a peer gets neither extra rather than a false flag.
     */
    private Intent buildFormIntent(boolean child) {
        Intent intent = new Intent(getActivity(), AddWikiPageForm.class);
        Uri parentUri = (Uri) getArguments().get("com.ibm.lotus.connections.mobile.entryUriExtra");

        if (child) {
            String containerId = getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra");
            intent.putExtra("com.ibm.lotus.connections.mobile.isChildExtra", child);
            intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);
        }
        intent.putExtra("com.ibm.lotus.connections.mobile.entryUriExtra", parentUri);
        return intent;
    }

    private interface PageActionListener {
        void onSelect();
    }
}
