/*
 * Builds the more-actions list for one topic as an AlertDialog. newInstance stores the topic and
 * its URI in the arguments, and onCreateDialog reads them back. For each option that applies, the
 * title is appended to an ordered list and mapped to an OptionAction under the same text. A tap
 * looks the action up by the tapped title, so the list sets display order and the map handles
 * dispatch.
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
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.forums.model.Topic;
import com.ibm.lotus.connections.mobile.pages.forums.actions.TopicEditQuiet;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dialog fragment that shows more actions for a topic.
 */
public class TopicOptionsDialog extends ForwardingDialogFragment
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    /**
     * A deferred action attached to one dialog item, run only when that item is tapped.
     */
    private interface OptionAction
    {
        void execute();
    }
    
    /**
     * Creates a new dialog for the given topic and its URI.
     */
    public static TopicOptionsDialog newInstance(Topic topic, Uri uri)
    {
        TopicOptionsDialog dialog = new TopicOptionsDialog();
        
        Bundle extras = new Bundle();
        extras.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", topic); //$NON-NLS-1$
        extras.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", uri); //$NON-NLS-1$
        dialog.setArguments(extras);
        
        return dialog;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The capacity of 4 is only an initial size. Up to six items can be added, and the map and
        // list grow as needed.
        final HashMap<String, OptionAction> actions = new HashMap<String, OptionAction>(4);
        List<CharSequence> itemTitles = new ArrayList<CharSequence>(4);
        final Topic topic = (Topic) getArguments().getParcelable("com.ibm.lotus.connections.mobile.modelExtra"); //$NON-NLS-1$
        final Uri entryUri = (Uri) getArguments().getParcelable("com.ibm.lotus.connections.mobile.entryUriExtra"); //$NON-NLS-1$
        
        // Authorship is decided by comparing user ids, and it gates the edit and delete permission
        // checks.
        final boolean isAuthor = AccountManager2.getActiveAccount().getUserId().equals(topic.getAuthor().getUserId());

        final Context context = getActivity();
        
        // Open original is always the first item.
        itemTitles.add(getString(R.string.open_original));
        actions.put(getString(R.string.open_original), new OptionAction()
        {
            @Override
            public void execute()
            {
                startActivity(ForumsProvider.getTopicIntent(context, topic.getId()));
            }
        });
        
        if (ForumViewBinder.hasAttachments(topic.getAttachments()))
        {
            itemTitles.add(getString(R.string.view_attachments));
            actions.put(getString(R.string.view_attachments), new OptionAction()
            {
                @Override
                public void execute()
                {
                    // Opens the same topic screen as Open original, but with an extra flag asking
                    // it to show attachments.
                    Intent intent = ForumsProvider.getTopicIntent(context, topic.getId());
                    intent.putExtra("com.ibm.lotus.connections.mobile.showAttachment", true); //$NON-NLS-1$
                    context.startActivity(intent);
                }
            });
        }

        boolean editable = ForumViewBinder.canPostInTopic(context, topic);
        // Edit, delete and reopen all need no pending transaction state and posting rights. Delete
        // and reopen also sit inside the edit-permission check, so without edit permission none of
        // the three appear.
        if (!TransactionStateBits.hasAnyStateSet(topic.getTransactionStateAsLong()) && editable)
        {
            if (ForumViewBinder.hasEditPermission(topic.getPermissions(), isAuthor))
            {
                itemTitles.add(getString(R.string.edit));
                actions.put(getString(R.string.edit), new OptionAction()
                {
                    @Override
                    public void execute()
                    {
                        startActivity(ForumViewBinder.editTopicIntent(context, entryUri));
                    }
                });
                
                if (ForumViewBinder.canDeleteReply(topic.getPermissions(), isAuthor, topic.getReplies()))
                {
                    itemTitles.add(getString(R.string.delete));
                    actions.put(getString(R.string.delete), new OptionAction()
                    {
                        @Override
                        public void execute()
                        {
                            ForumViewBinder.confirmRemoveTopic(TopicOptionsDialog.this, entryUri, topic, true);
                        }
                    });
                }
                
                // Only the exact string "answered" offers reopen; null or any other value does
                // not.
                if ("answered".equals(topic.getAnswered())) //$NON-NLS-1$
                {
                    itemTitles.add(getString(R.string.question_reopen));
                    actions.put(getString(R.string.question_reopen), new OptionAction()
                    {
                        @Override
                        public void execute()
                        {
                            // Reopen clears the answered flag on this in-memory topic. It then
                            // sends the whole topic to EditService as a quiet edit, with the
                            // categories joined into the extra data.
                            topic.setAnswered(null);
                            Intent editIntent = EditService.createIntentForUri(context, TopicEditQuiet.class, entryUri, topic);
                            
                            // The categories are sent along with the update.
                            editIntent.putExtra("extra_data", EntryUtils.joinCategories(topic.getCategories())); //$NON-NLS-1$
        
                            context.startService(editIntent);
                        }
                    });
                }
            }
        }

        if (ServerConfig.getCurrentInstance().hasService("profiles")) //$NON-NLS-1$
        {
            // The profile item, titled with the author's common name, appears only when the server
            // offers the profiles service.
            itemTitles.add(ConnectionsApplication.getUiConfig().getCommonName(topic.getAuthor().getName()));
            // Titles double as map keys. If the author's name equals another item's text, both
            // items run whichever action was put last.
            actions.put(ConnectionsApplication.getUiConfig().getCommonName(topic.getAuthor().getName()), new OptionAction()
            {
                @Override
                public void execute()
                {
                    ProfileHelper.openProfile(context, topic.getAuthor().getUserId());
                }
            });
        }
        
        // The array keeps the list order, so the tapped index maps back to the right title.
        final CharSequence[] sequences = itemTitles.toArray(new CharSequence[itemTitles.size()]);
        
        return new AlertDialog.Builder(context).setTitle(R.string.topic)
            .setItems(sequences, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // which indexes the shown titles, and the title then selects the action.
                    actions.get(sequences[which]).execute();
                }
            })
            .create();
    }
    
}
