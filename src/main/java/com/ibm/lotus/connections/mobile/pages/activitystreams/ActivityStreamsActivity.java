/*
 * Picks the fragment for this screen from the URI type of the launching intent's data. One type
 * opens an update fragment on the URI as given, and stream types open a stream fragment. Four
 * types are first rewritten to the comments URI of their object and then open an update fragment.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

/**
 * ActivityStreamsActivity
 * Single fragment activity that shows an activity stream or a single entry for the content URI it was launched with
 *
 */
public class ActivityStreamsActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		Fragment fragment = null;

		Uri contentUri = getIntent().getData();
		switch (ActivityStreamProvider.getUriType(contentUri)) {
		case 8:
			fragment = ActivityStreamUpdateFragment.newInstance(contentUri);
			break;
		case 2:
		case 128:
			fragment = ActivityStreamFragment.forUri(this, contentUri);
			break;
		case 16:
		case 17:
		case 32:
		case 33:
			// Path segment 1 is taken as the object id, so the URI must have at least two
			// segments.
			contentUri = ActivityStreamProvider.getObjectCommentsUri(contentUri.getPathSegments().get(1));
			fragment =  ActivityStreamUpdateFragment.newInstance(contentUri);
			break;
		default:
			// Any other type fails fast instead of showing an empty screen.
			throw new IllegalArgumentException("Unsupported URI: " + contentUri);
		}

		return fragment;
	}

	@Override
	public SearchScope prepareFloatingMenu() {
		return SearchScope.ALL;
	}

}
