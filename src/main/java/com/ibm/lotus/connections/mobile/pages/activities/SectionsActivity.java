/*
 * Lists the sections of one activity, taking the activity id from the last path segment of the
 * launching intent's data URI. The list reads the provider's section URI for that id.
 * buildFavoriteItem opens NewSectionForm to create a new section under the activity.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;

/**
 * A list of sections for a given activity entry.
 */
public class SectionsActivity extends EntriesActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		return SectionsFragment.newInstance(getIntent().getData()
				.getLastPathSegment());
	}

	public static class SectionsFragment extends ActivityEntryListFragment {
		public static SectionsFragment newInstance(String entryId) {
			SectionsFragment frag = new SectionsFragment();
			frag.entryId = entryId;
			frag.saveArguments();

			return frag;
		}

		@Override
		protected void buildFavoriteItem() {
			Intent intent = new Intent(getActivity(), NewSectionForm.class);
			// The same id is sent as both container and in-reply-to, so the new section's parent
			// is the activity itself.
			intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", getEntryId()); //$NON-NLS-1$
			intent.putExtra("com.ibm.lotus.connections.mobile.inReplyToExtra", getEntryId()); //$NON-NLS-1$
			startActivity(intent);
		}
		
		@Override
		public Uri getPageUri() {
			return ActivitiesProvider.buildSectionUri(getEntryId());
		}

		@Override
		public int getTitleResId() {
			return R.string.sections;
		}
		
		@Override
		public int getContainerId() {
			// This fragment goes in the main container, while the outline screen uses its own
			// container id.
			return R.id.main_fragment_container;
		}
	}
}
