/*
 * Builds a tab strip of one or two tabs from the intent extras and keeps the window title in step
 * with it. createNavigationAdapter hands the same extras bundle to the comments fragment and, when
 * present, to the likes fragment. onResume recomputes the title with buildTitle from the pages in
 * use.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.TitleTabStripSpinnerDropdownFragmentActivity;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

/**
 * Shows the comments of a blog entry and, unless the type extra is set, its likes
 * in a tab strip.
 */
public class CommentsLikesTabActivity extends TitleTabStripSpinnerDropdownFragmentActivity {

  @Override
  protected boolean isDrawerHome() {
    return false;
  }


	@Override
	public void onResume() {
		super.onResume();
		this.setTitle(buildTitle(getPages()));
	}

	public CharSequence buildTitle(PageTab... pages) {
		CharSequence title = null;
		if (pages != null) {
			// A single tab lends its own title, so the comments tab alone shows its own title. Two
			// tabs use titleExtra, or the superclass title when that is empty, and a null array
			// also gets the superclass title.
			if (pages.length == 1) {
				title = pages[0].getTitle();
			} else {
				title = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.titleExtra");
				if (TextUtils.isEmpty(title)) {
					title = super.getActionBarTitle();
				}
			}
		} else {
			title = super.getActionBarTitle();
		}
		return title;
	}

  @Override
  protected PageTabAdapter createNavigationAdapter() {
    PageTabAdapter tabAdapter = new PageTabAdapter(this);
    // Requires non-null extras; an absent typeExtra reads as false and so yields both tabs.
    int pageCount = (getIntent().getExtras().getBoolean("com.ibm.lotus.connections.mobile.typeExtra")) ? 1 : 2;
    PageTab[] likesTabs = new PageTab[pageCount];

    // set up the tab views; with the type extra set only the comments tab is shown
    if (likesTabs.length == 2) {
      likesTabs[0] = new PageTab(this, R.string.comments, BlogCommentsFragment.newInstance(
          (getIntent().getExtras())));
      likesTabs[1] = new PageTab(this, R.string.likes, BlogLikesFragment.newInstance(
          (getIntent().getExtras())));
    } else {
      likesTabs[0] = new PageTab(this, R.string.comments, BlogCommentsFragment.newInstance(
          (getIntent().getExtras())));
    }

    tabAdapter.addSection(buildTitle(likesTabs), likesTabs);

    return tabAdapter;
  }


  @Override
  public SearchScope prepareFloatingMenu() {
    return SearchScope.BLOGS;
  }
}
