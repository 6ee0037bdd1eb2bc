/*
 * Holds the form logic shared by the bookmark add and edit fragments. getMaxHeight queries the
 * content resolver at the entry uri taken from the fragment arguments and reads the first row into
 * bookmark. getMaxWidth then copies that bookmark into the form fields. onPostSelected checks the
 * title and then the URL, sets inputValid, and only when both pass writes the form values back
 * into bookmark.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.support.CategoryUtils;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

public abstract class BookmarkFormFragment extends PostableFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015" +
	"    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
	"GSA ADP Schedule Contract with Examplesoft Corp.";

	/**
	 * Null until getMaxHeight finds a row or a subclass assigns one; getMaxWidth binds nothing
	 * while it is null.
	 */
	protected Bookmark bookmark; // The bookmark we're working with

	/**
	 * Set by getMaxWidth; true only when the loaded visibility is exactly "private".
	 */
	protected boolean wasPrivate;

	protected String title; // form values
	protected String url;
	/**
	 * The link string as loaded, recorded before the user can change the field.
	 */
	protected String originalUrl;
	protected String description;
	protected String tags;
	protected boolean isPrivate;
	
	/**
	 * Set by onPostSelected: false at the first failing check, true once the title and URL both
	 * pass.
	 */
	protected boolean inputValid;

	@Override
	protected int getLayoutResId() {
		return R.layout.bookmark_new_form;
	}

	/**
	 * binds the current bookmark to the form.
	 */
	protected void getMaxWidth() {
		// With no bookmark loaded, the form keeps its layout defaults.
		if (bookmark == null) {
			return;
		}

		// name
		if (bookmark.getTitle() != null) {
			((EditText) contentView.findViewById(R.id.nameText)).setText(bookmark.getTitle().getText());
		}

		// link
		originalUrl = bookmark.getLinkAsString();
		if (!TextUtils.isEmpty(originalUrl)) {
			((EditText) contentView.findViewById(R.id.urlText)).setText(originalUrl);
		}

		// see if we have content
		if (bookmark.getContent() != null) {
			if (!TextUtils.isEmpty(bookmark.getContent().getText())) {
				// The stored content is HTML, so it is converted to styled text rather than shown
				// with raw tags.
				Spanned fromHtml = Html.fromHtml(bookmark.getContent().getText());
				((EditText) contentView.findViewById(R.id.descriptionText)).setText(fromHtml);
			}
		}

		// set private flag
		wasPrivate = "private".equals(bookmark.getVisibility());
		if (wasPrivate) {
			((CheckBox) contentView.findViewById(R.id.privateurl)).setChecked(true);
		}

		// and the tags
		if (bookmark.getCategories() != null) {
			((EditText) contentView.findViewById(R.id.tagsText))
					.setText(EntryUtils.joinCategories(bookmark.getCategories()));
		}
	}

	/**
	 * Loads the current bookmark
	 */
	protected void getMaxHeight() {
		Cursor cursor = null;
		try {
			cursor = getActivity().getContentResolver().query(getBaseUrl(), null, null, null, null);
			// An empty cursor leaves bookmark unchanged.
			if (cursor.moveToFirst()) {
				bookmark = new Bookmark();
				bookmark.read(cursor);
			}
		} finally {
			// Closing in finally releases the cursor even when reading the row throws.
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Validates and collects the information to be posted in the current bookmark
	 */
	@Override
	protected void onPostSelected() {
		
		// validate title
		EditText titleText = (EditText) contentView.findViewById(R.id.nameText);
		titleText.setError(null);
		// Because of the trim, a title of only spaces counts as empty and fails.
		title = titleText.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			titleText.setError(TextFormatUtils.errorText(getString(R.string.err_title_required)));
			inputValid = false;
		} else {
			// validate URL: don't send if invalid
			EditText urlText = (EditText) contentView.findViewById(R.id.urlText);
			urlText.setError(null);
			// Unlike the title, the URL is not trimmed before it is checked.
			url = urlText.getText().toString();
			if (TextUtils.isEmpty(url)) {
				urlText.setError(TextFormatUtils.errorText(getString(R.string.err_bookmark_url_required)));
				inputValid = false;
			} else {
				// matches() requires the whole string to fit the web URL pattern, so a bare host
				// such as "example.com" passes without a scheme.
				if (!Patterns.WEB_URL.matcher(url).matches()) {
					urlText.setError(TextFormatUtils.errorText(getString(R.string.err_invalid_url, url)));
					inputValid = false;
				} else {
					if (url.indexOf("://") < 0) {
						// if the URL has no scheme, prepend http://
						url = "http://" + url;
					}

					inputValid = true;

					// collect the remaining form values and the privacy setting
					description = ((EditText) contentView.findViewById(R.id.descriptionText)).getText().toString();
					tags = ((EditText) contentView.findViewById(R.id.tagsText)).getText().toString();
					isPrivate = ((CheckBox) contentView.findViewById(R.id.privateurl)).isChecked();
					// A non-private bookmark gets an empty visibility string, not null.
					bookmark.setVisibility(isPrivate ? "private" : "");


					// update the model
					EditService.fillEntryText(bookmark, title, description);
					bookmark.setLinkAsString(url);
					// Empty tags set the categories to null instead of an empty parsed list.
					bookmark.setCategories(TextUtils.isEmpty(tags) ? null : CategoryUtils.parseCategories(tags));
				}
			}
		}
	}
	
	protected Uri getBaseUrl() {
		// The uri is read from the fragment arguments under the entry uri key, so a host must
		// supply it before getMaxHeight runs.
		return (Uri)getArguments().get("com.ibm.lotus.connections.mobile.entryUriExtra");
	}
}
