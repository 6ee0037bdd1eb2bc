/*
 * Base for form screens: it reports itself as a form, opts out of the navigation drawer, and
 * ignores back and up while the current fragment is a PostableFragment whose post is enabled.
 */
package com.ibm.lotus.connections.mobile.pages;

public abstract class FormActivity extends SingleFragmentActivity {
	
	@Override
    public boolean isForm() {
    	return true;
    }
	
	@Override
	protected boolean isDrawerHome() {
		return false;
	}

	@Override
    protected boolean hasNavigationDrawer() {
    	return false;
    }
	
	@Override
	public void onBackPressed() {
		// A null or non-postable fragment, or one with posting disabled, falls through to the
		// default back handling.
		if (currentFragment != null && 
		    (currentFragment instanceof PostableFragment) && 
		    ((PostableFragment)currentFragment).isPostEnabled()) {
				return;
		}
		
		super.onBackPressed();
	}
	
	@Override
	public void navigateUp() {
		// Applies the same rule as onBackPressed to the up action.
		if (currentFragment != null && 
		    (currentFragment instanceof PostableFragment) && 
		    ((PostableFragment)currentFragment).isPostEnabled()) {
				return;
		}
		
		super.navigateUp();
	}
}
