/*
 * Hosts a fragment that edits an existing forum reply. The reply is loaded by the last segment of
 * the entry Uri, and its title and HTML content are shown in the form. A one-time warning appears
 * when the stored content contains HTML tags. On save, the reply goes to the edit service as a
 * ReplyEdit transaction. sendEdit fills the reply from the form text and, on servers at version
 * 5.0 or later, stamps the current time as its modified date.
 */
package com.ibm.lotus.connections.mobile.pages.forums.forms;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.forums.ForumViewBinder;
import com.ibm.lotus.connections.mobile.pages.forums.actions.ReplyEdit;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.Date;

public class EditReplyForm extends FormActivity {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Co, 5724-S68, Copyright Example Co 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co.";

    public static class EditReplyFragment extends ReplyFormFragment {

        /**
         * The flag is static, so every instance in the process shares it. newInstance resets it,
         * so each newly opened form can warn once. A fragment that the framework re-creates
         * without newInstance keeps the flag and does not warn again.
         */
        private static boolean warningShown;

        public static EditReplyFragment newInstance(final Uri entryUri) {
            EditReplyFragment fragment = new EditReplyFragment();
            Bundle args = new Bundle();
            args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", entryUri);
            fragment.setArguments(args);

            warningShown = false;
            return fragment;
        }

        @Override
        protected void bindViews() {
            super.bindViews();
            // Fields are filled only after the base binding has run.
            populateFields();
        }

        @Override
        protected void prepareView() {
            reply = ForumViewBinder.loadReply(getActivity(), getEntryUri().getLastPathSegment());
        }

        @Override
        protected int getPostTitle() {
            return R.string.save;
        }

        private void populateFields() {
            if (reply.getTitle() != null) {
                ((EditText) contentView.findViewById(R.id.nameText)).setText(reply.getTitle().getText());
            }

            EncryptedText content = reply.getContent();
            if (content != null && !TextUtils.isEmpty(content.getTextAsString())) {
                // The warning needs non-empty content that contains an HTML tag, and it shows at
                // most once per newInstance.
                if (!warningShown && TextFormatUtils.containsHtmlTag(content.getTextAsString())) {
                    TextFormatUtils.showRichTextError(this);
                    warningShown = true;
                }

                descriptionView.setText(Html.fromHtml(content.getTextAsString()));
            }
        }

        @Override
        protected void onPostSelected() {
            super.onPostSelected();

            if (titleValid) {
                // No extra_data is sent here. The transaction receives only the entry Uri as a
                // string and the reply model.
                EditService.startTransactionService(getActivity(), ReplyEdit.class, getEntryUri().toString(), reply);
                getActivity().finish();
            }
        }

        @Override
        protected void sendEdit() {
            // Empty form content sets the reply content to null before fillEntry receives the
            // title and content as text.
            if (TextUtils.isEmpty(content)) {
                reply.setContent(null);
            }
            EditService.fillEntry(reply, title, content, "text", false, false);
            // Only servers at version 5.0 or later get a client-set modified time. Older servers
            // leave that field as loaded.
            if (ServerConfig.isServerVersionAtLeast("5.0")) {
                reply.setModifiedWhenAsDate(new Date(System.currentTimeMillis()));

            }
        }

    }

    @Override
    protected Fragment createFragment() {
        return EditReplyFragment.newInstance(getIntent().getData());
    }

}
