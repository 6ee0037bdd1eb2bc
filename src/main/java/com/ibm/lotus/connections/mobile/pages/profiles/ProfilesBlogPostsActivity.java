/*
 * Blog activity that shows, through EntryDetailFragment, the single entry identified by the
 * launching intent's data URI.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.blogs.BaseBlogActivity;

public class ProfilesBlogPostsActivity extends BaseBlogActivity {

	@Override
	protected Fragment createFragment() {
		return EntryDetailFragment.newInstanceForEntry(getIntent().getData());
	}

}
