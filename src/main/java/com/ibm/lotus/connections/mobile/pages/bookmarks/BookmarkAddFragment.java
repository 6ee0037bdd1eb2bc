package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * A fragment that supports adding a new bookmark using a PostableFragment.
 */
public abstract class BookmarkAddFragment extends BookmarkFormFragment {

	/**
	 * Form for creating a new bookmark around a chosen search result; subclasses supply the
	 * placeholder, label text and the selection click handler.
	 */
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015" +
	"    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
	"GSA ADP Schedule Contract with Examplesoft Corp.";

	TextView selectionLabel;// The selection label

	Button selectButton; // The selection button

	View clearButton; // and the clear button

	/**
	 * Null when nothing is chosen. It drives the button text and the clear button's visibility,
	 * and is kept across recreation under the selectionExtra key.
	 */
	SearchResult selectedResult; // The selected result


	@Override
	public String getTitle3() {
		return ServerConfig.getStringFromResources(getResources(), R.string.new_bookmark_service);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Loads the bookmark before the base view is built, so the later getMaxWidth call has a
		// model to copy into the form.
		getMaxHeight();
		super.onCreateView(inflater, container, savedInstanceState);

		// hide the private checkbox
		CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.privateurl);
		// Only hidden: onPostSelected still reads its checked state, and getMaxWidth checks it
		// when the loaded bookmark was private.
		checkBox.setVisibility(View.GONE);

		// if restoring, extract the result
		if (savedInstanceState != null) {
			// Must run before the bind calls below, which read selectedResult for the button text
			// and the clear button's visibility.
			selectedResult = savedInstanceState.getParcelable(
					"com.ibm.lotus.connections.mobile.selectionExtra");
		}

		// bind the selection
		bindSelectionLabel();

		// bind form, etc.
		getMaxWidth();
		bindSelectionButton();

		// bind the clear button
		bindClearButton();

		return contentView;
	}

	@Override
	protected int getPostTitle() {
		return R.string.add;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key as the restore in onCreateView. A null selection is stored as null and restores
		// to no selection.
		outState.putParcelable("com.ibm.lotus.connections.mobile.selectionExtra", selectedResult);
	}

	/**
	 * Shows the selection label and sets its text.
	 */
	private void bindSelectionLabel() {
		selectionLabel = (TextView) contentView.findViewById(R.id.selectionLabel);
		selectionLabel.setVisibility(View.VISIBLE);
		selectionLabel.setText(getSelectionLabelText());
	}


	/**
	 * Make sure the selection button is shown and has the correct text and click events.
	 */
	private void bindSelectionButton() {
		selectButton = (Button) contentView.findViewById(R.id.selectionButton);
		selectButton.setVisibility(View.VISIBLE);

		// set the text as appropriate
		selectButton.setText(selectedResult == null ? getSelectionPlaceholder() : selectedResult.getSubtitle());

		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelectionClicked(v);
			}
		});
	}

	/**
	 * Sets up the clear selection button
	 */
	private void bindClearButton() {
		clearButton = contentView.findViewById(R.id.clearSelectionButton);
		// Only ever made visible here; with no selection its visibility is left as the layout sets
		// it.
		if (selectedResult != null) {
			clearButton.setVisibility(View.VISIBLE);
		}
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clear the selection value
				selectedResult = null;
				selectButton.setText(getSelectionPlaceholder());
				clearButton.setVisibility(View.GONE);
				// After clearing, the form counts as not valid until onPostSelected validates it
				// again.
				inputValid = false;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request code 258 that carry data are read here; the base class still
		// receives every result below.
		if (258 == requestCode && data != null) {

			selectedResult = data.getParcelableExtra("com.ibm.lotus.connections.mobile.selectionExtra");
			// The selection may arrive under either key; selectionExtra is tried first.
			if (selectedResult == null) selectedResult = data.getParcelableExtra("com.ibm.lotus.connections.mobile.result");
			if (selectedResult != null) {
				selectButton.setError(null); // error may be left from a previous attempt
				selectButton.setText(selectedResult.getSubtitle());
				clearButton.setVisibility(View.VISIBLE);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPostSelected() {
		// create a new bookmark
		bookmark = new Bookmark();
		// A fresh Bookmark replaces the loaded one first, so the base validation fills an empty
		// model rather than the one read in getMaxHeight.
		super.onPostSelected();
	}

	/**
	 * Override this method to populate the selection button with the proper placeholder text.
	 *
	 * @return text to be displayed on the selection button when no result has been selected
	 */
	protected abstract String getSelectionPlaceholder();

	/**
	 * Override this method to provide an onClick handler for the selection button.
	 *
	 * @param v the button that was clicked
	 */
	protected abstract void onSelectionClicked(View v);

	/**
	 * Override this method to provide text for the selection label view.
	 *
	 * @return the text to be displayed on the selection label.
	 */
	protected abstract String getSelectionLabelText();
}
