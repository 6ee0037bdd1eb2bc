/*
 * Hosts a fragment that edits an existing forum topic. The topic is read from the first row of a
 * content query on the entry Uri itself. Its title, question flag, HTML description and tags fill
 * the form, with a one-time warning when the description holds HTML tags. On save, the topic and
 * the raw tag text go to the edit service as a TopicEdit transaction, and the activity closes.
 * sendEdit copies the form text into the topic and, on servers at version 5.0 or later, stamps the
 * current time as its modified date.
 */
package com.ibm.lotus.connections.mobile.pages.forums.forms;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.forums.model.Topic;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.forums.actions.TopicEdit;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.Date;

public class EditTopicForm extends FormActivity {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Co, 5724-S68, Copyright Example Co 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co.";

    public static class EditTopicFragment extends TopicFormFragment {

        /**
         * Static and shared by every instance. newInstance resets it, so each newly opened form
         * warns at most once, while a re-created fragment keeps the flag.
         */
        private static boolean warningShown;

        public static EditTopicFragment newInstance(final Uri entryUri) {
            EditTopicFragment fragment = new EditTopicFragment();
            Bundle args = new Bundle();
            args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", entryUri);
            fragment.setArguments(args);
            warningShown = false;
            return fragment;
        }

        @Override
        protected void bindViews() {
            super.bindViews();
            populateFields();
        }

        @Override
        protected void prepareView() {
            // The finally block closes the cursor even when reading throws. If the query returns
            // null or no rows, topic is left unassigned.
            Cursor cursor = null;
            try {
                cursor = getActivity().getContentResolver().query(getEntryUri(), null, null, null, null);

                if ((cursor != null) && cursor.moveToFirst()) {
                    topic = new Topic();
                    // Reads the columns of the current first row into the new Topic.
                    topic.read(cursor);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        protected int getPostTitle() {
            return R.string.save;
        }

        @Override
        public int getTitleResId() {
            return R.string.topic_edit;
        }

        private void populateFields() {
            if (topic.getTitle() != null) {
                ((EditText) contentView.findViewById(R.id.nameText)).setText(topic.getTitle().getText());
            }

            // Only the exact value question checks the box. Any other value, including null,
            // leaves the checkbox in its layout state and never unchecks it.
            if ("question".equals(topic.getQuestion())) {
                questionCheckBox.setChecked(true);
            }
            EncryptedText content = topic.getContent();
            if (content != null && !TextUtils.isEmpty(content.getTextAsString())) {

                // The warning appears only for non-empty content containing an HTML tag, and only
                // while the shared flag is unset.
                if (!warningShown && TextFormatUtils.containsHtmlTag(content.getTextAsString())) {
                    TextFormatUtils.showRichTextError(this);
                    warningShown = true;
                }
                ((EditText) contentView.findViewById(R.id.descriptionText)).setText(Html.fromHtml(content.getTextAsString()));
            }

            // A null category list leaves the tags field empty. Otherwise the list is joined back
            // into editable text.
            if (topic.getCategories() != null) {
                ((EditText) contentView.findViewById(R.id.tagsText)).setText(EntryUtils.joinCategories(topic.getCategories()));
            }
        }

        @Override
        protected void onPostSelected() {
            // titleValid and tags are read after this call, so the base handling must run first.
            super.onPostSelected();

            if (titleValid) {
                Intent intent = EditService.createIntentForUri(getActivity(), TopicEdit.class, getEntryUri(), topic);
                // Unlike the forum edit, the topic's categories are not set from the tags here;
                // the raw tag text travels only as extra_data.
                intent.putExtra("extra_data", tags);
                getActivity().startService(intent);
                getActivity().finish();
            }
        }

        @Override
        protected void sendEdit() {
            // Empty form content sets the topic content to null before fillEntry receives the
            // title and content as text.
            if (TextUtils.isEmpty(content)) {
                topic.setContent(null);
            }
            EditService.fillEntry(topic, title, content, "text", false, false);

            // Servers below version 5.0 keep the loaded modified time. Version 5.0 or later gets
            // the current device time.
            if (ServerConfig.isServerVersionAtLeast("5.0")) {
                topic.setModifiedWhenAsDate(new Date(System.currentTimeMillis()));

            }
        }
    }

    @Override
    protected Fragment createFragment() {
        return EditTopicFragment.newInstance(getIntent().getData());
    }

}
