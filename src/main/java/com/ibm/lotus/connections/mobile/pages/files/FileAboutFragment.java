/*
 * Shows a file entry's summary, its category labels and, for subclasses that report a lock, its
 * lock status on an about page. createContentView builds the AboutView and adds a lock row only
 * when isLocked() is true. onEntryChanged later fills the summary and, under the same check, that
 * row, so the two calls must agree. getApiParams supplies the container and entry ids in a new
 * Bundle on each call.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.views.AboutView;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class FileAboutFragment extends EntryPageFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	public int getTitleResId() {
		return R.string.content_about;
	}

	@Override
	public int getContainerId() {
		return R.id.files_file_about_container;
	}

	@Override
	protected void onEntryChanged(StorableModelObject entry) {
		// The entry must be a CommonFile; any other type fails these casts with
		// ClassCastException.
		EncryptedText summary = ((CommonFile) entry).getSummary();
		// A missing summary shows as empty text; the escape test below checks for emptiness first,
		// so getType() is reached only when a summary exists.
		String text = summary != null ? summary.getText() : "";
		
		String details = FileActions.getCategoryLabels((CommonFile) entry);

		// plain-text summaries are escaped before being shown as HTML
		AboutView.populateSummary((AboutView) contentView,
				!TextUtils.isEmpty(text) && !"html".equals(summary.getType())
						? TextUtils.htmlEncode(text) : text, details);

		// Writes the handler's lock status into row 2, which is present only if createContentView
		// added the lock entry under the same isLocked() result.
		if (isLocked()) {
			((AboutView) contentView).setValue(2,
					(CharSequence) FileActions.getHandler((CommonFile) entry)
							.getLockStatus(getActivity(), (CommonFile) entry));
		}
	}

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		AboutView aboutView = AboutView.createSummaryView(getActivity());
		if (isLocked()) {
			aboutView.addEmptyEntry(R.string.file_lock);
		}
		return aboutView;
	}

	@Override
	public Bundle getApiParams() {
		// Built fresh on every call from the inherited containerId and entryId fields.
		Bundle params = new Bundle();
		params.putString("<arg2>", containerId);
		params.putString("<arg1>", entryId);
		return params;
	}

	/**
	 * Must give the same answer in createContentView and onEntryChanged, or row 2 is written
	 * without having been added.
	 */
	protected abstract boolean isLocked();
}
