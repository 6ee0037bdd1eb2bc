/*
 * Hosts a fragment that edits an existing forum. The forum is loaded by the last segment of the
 * entry Uri, which arrives as the activity's data. Its name, description and tags are copied into
 * the form. On save, the edited forum and the raw tag text go to the edit service as a ForumEdit
 * transaction, and the activity closes at once. The question button from the shared forum form is
 * hidden.
 */
package com.ibm.lotus.connections.mobile.pages.forums.forms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.forums.ForumViewBinder;
import com.ibm.lotus.connections.mobile.pages.forums.actions.ForumEdit;
import com.ibm.lotus.connections.mobile.support.CategoryUtils;

public class EditForumForm extends FormActivity {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Co, 5724-S68, Copyright Example Co 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co.";

    public static class EditForumFragment extends ForumFormFragment {

        public static EditForumFragment newInstance(final Uri entryUri) {
            EditForumFragment fragment = new EditForumFragment();
            Bundle args = new Bundle();
            // The Uri is kept in the fragment arguments Bundle, which Android retains when it
            // re-creates the fragment.
            args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", entryUri);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected void prepareView() {
            // The last path segment is the forum id, so an entry Uri ending in /xyz loads forum
            // xyz.
            forum = ForumViewBinder.loadForum(getActivity(), getEntryUri().getLastPathSegment());
        }

        @Override
        public int getTitleResId() {
            return R.string.forum_edit;
        }

        @Override
        protected int getPostTitle() {
            return R.string.save;
        }

        @Override
        protected void bindViews() {
            contentView.findViewById(R.id.markQuestionButton).setVisibility(View.GONE);
            // populateFields dereferences forum, so prepareView must already have loaded it by the
            // time bindViews runs.
            populateFields();
        }

        protected void populateFields() {
            if (forum.getTitle() != null) {
                ((EditText) contentView.findViewById(R.id.nameText)).setText(forum.getTitle().getText());
            }

            EncryptedText content = forum.getContent();
            // The description is stored as HTML and shown through Html.fromHtml as styled text.
            // Null or empty content leaves the field untouched.
            if (content != null && !TextUtils.isEmpty(content.getTextAsString())) {
                ((EditText) contentView.findViewById(R.id.descriptionText)).setText(Html.fromHtml(content.getTextAsString()));
            }

            if (forum.getCategories() != null) {
                ((EditText) contentView.findViewById(R.id.tagsText))
                        .setText(com.ibm.lotus.connections.mobile.support.EntryUtils.joinCategories(forum.getCategories()));
            }
        }

        @Override
        protected void onPostSelected() {
            // titleValid and tags are read after this call, so the base handling must run first.
            super.onPostSelected();

            if (titleValid) {
                // Empty tag text clears the categories with null. Otherwise the text is parsed
                // into categories, and the raw text also travels as extra_data.
                forum.setCategories(TextUtils.isEmpty(tags) ? null : CategoryUtils.parseCategories(tags));
                Intent intent = EditService.createIntentForUri(getActivity(), ForumEdit.class, getEntryUri(), forum);
                intent.putExtra("extra_data", tags);
                getActivity().startService(intent);
                // The activity finishes right away, and the save continues in the started service.
                getActivity().finish();
            }
        }

    }

    @Override
    protected Fragment createFragment() {
        return EditForumFragment.newInstance(getIntent().getData());
    }

}
