/*
 * Shows a list dialog of actions for one forum reply, using the reply and entry URI that
 * newInstance stores in the fragment arguments. onCreateDialog adds each label to an ordered list
 * and maps the same label to a ReplyAction. Which items appear depends on attachments, posting
 * rights in the reply's topic, edit, answer and delete permissions, and whether the server offers
 * profiles. A click looks the chosen label up and runs its action, which starts an activity,
 * queues an edit-service transaction or opens a delete confirmation.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.forums.model.Reply;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ReplyActionsDialog extends ForwardingDialogFragment {
	
    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";


    /**
     * One menu entry's behaviour, run from the dialog's click listener.
     */
    private interface ReplyAction {
        void run();
    }

    public static ReplyActionsDialog newInstance(Reply model, Uri entryUri) {
        ReplyActionsDialog raf = new ReplyActionsDialog();
        Bundle b = new Bundle();

        // The arguments go in a Bundle so that a recreated fragment still has them. The keys match
        // those read in onCreateDialog.
        b.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", model);
        b.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", entryUri);

        raf.setArguments(b);

        return raf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // items keeps display order, and actions is keyed by the same label text, so labels must
        // be distinct. A later put with identical text replaces the earlier action, while both
        // labels stay in the list.
        final HashMap<String, ReplyAction> actions = new HashMap<String, ReplyAction>(5);
        final ArrayList<String> items = new ArrayList<String>(6);
        final Reply reply = (Reply) getArguments().getParcelable("com.ibm.lotus.connections.mobile.modelExtra");
        final Uri uri = (Uri) getArguments().getParcelable("com.ibm.lotus.connections.mobile.entryUriExtra");
        final Context context = getActivity();

        // "Open original" is always offered and opens the reply's own page.
        items.add(getString(R.string.open_original));
        actions.put(getString(R.string.open_original), new ReplyAction() {
            @Override
            public void run() {
                context.startActivity(ForumsProvider.getReplyIntent(context, reply.getIdAsString()));
            }
        });

        if (ForumViewBinder.hasAttachments(reply.getAttachments())) {
            items.add(getString(R.string.view_attachments));
            actions.put(getString(R.string.view_attachments), new ReplyAction() {
                @Override
                public void run() {
                    // Opens the same reply page with an extra that asks it to show the
                    // attachments.
                    Intent intent = ForumsProvider.getReplyIntent(context, reply.getIdAsString());
                    intent.putExtra("com.ibm.lotus.connections.mobile.showAttachment", true);
                    context.startActivity(intent);
                }
            });
        }

        // Edit, answer and delete items need posting rights in the reply's topic, checked against
        // the topic and forum in the local store.
        if (ForumViewBinder.canPostInForumById(context, reply.getTopicIdAsString())) {
            // The reply counts as the user's own when the active account's user id equals the
            // reply author's.
            boolean isMine = AccountManager2.getActiveAccount().getUserId().equals(reply.getAuthor().getUserId());

            if (ForumViewBinder.hasEditPermission(reply.getPermissions(), isMine)) {
                items.add(getString(R.string.edit));
                actions.put(getString(R.string.edit), new ReplyAction() {
                    @Override
                    public void run() {
                        startActivity(ForumViewBinder.editReplyIntent(context, uri));
                    }
                });
            }

            // Accept and decline are exclusive, and decline is considered only when accept is not
            // possible. An accepted reply fails canAcceptAnswer and may then be declined.
            if (ForumViewBinder.canAcceptAnswer(context, reply)) {
                items.add(getString(R.string.reply_answer_accept));
                actions.put(getString(R.string.reply_answer_accept), new ReplyAction() {
                    @Override
                    public void run() {
                        ForumViewBinder.queueReplyEdit(context, uri, reply);
                    }
                });
            } else if (ForumViewBinder.canDeclineAnswer(reply)) {
                items.add(getString(R.string.reply_answer_decline));
                actions.put(getString(R.string.reply_answer_decline), new ReplyAction() {
                    @Override
                    public void run() {
                        ForumViewBinder.queueReplyDelete(context, uri, reply);
                    }
                });
            }

            if (ForumViewBinder.hasDeletePermission(reply.getPermissions(), isMine)) {
                items.add(getString(R.string.delete));
                actions.put(getString(R.string.delete), new ReplyAction() {
                    @Override
                    public void run() {
                        ForumViewBinder.confirmRemoveReply(ReplyActionsDialog.this, uri, reply);
                    }
                });
            }
        }

        if (ServerConfig.getCurrentInstance().hasService("profiles")) {
            // The profile item's label is the author's display name, and the click lookup finds
            // its action by that same text.
            items.add(ConnectionsApplication.getUiConfig().getCommonName(reply.getAuthor().getName()));
            actions.put(ConnectionsApplication.getUiConfig().getCommonName(reply.getAuthor().getName()), new ReplyAction() {
                @Override
                public void run() {
                    ProfileHelper.openProfile(context, reply.getAuthor().getUserId());
                }
            });
        }

        final CharSequence[] clicks = items.toArray(new CharSequence[items.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.reply_title)
                .setItems(clicks, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes clicks, which was built from items in the same order, and
                        // its label maps back to the action.
                        actions.get(clicks[which]).run();
                    }
                });

        Dialog dialog = builder.create();

        return dialog;
    }
}
