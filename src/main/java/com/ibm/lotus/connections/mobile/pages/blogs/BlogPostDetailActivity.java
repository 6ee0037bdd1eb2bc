/*
 * Shows one blog post in a BlogPostFragment built from all the intent's extras, and makes Back
 * leave the post's fullscreen mode before it leaves the screen.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.support.v4.app.Fragment;

public class BlogPostDetailActivity extends BaseBlogActivity {

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity#createFragment()
   */
  @Override
  protected Fragment createFragment() {
    return BlogPostFragment.newInstance(getIntent().getExtras());
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public void onBackPressed() {
    // Back only closes fullscreen while the current fragment reports that it is fullscreen;
    // otherwise normal back handling runs.
    if (currentFragment != null && currentFragment instanceof BlogPostFragment
        && ((BlogPostFragment) currentFragment).isFullscreen())
      ((BlogPostFragment) currentFragment).exitFullscreenIfShown();
    else
      super.onBackPressed();
  }

  @Override
  public float getFloatingMenuOffset() {
    return 40.0F;
  }

}
