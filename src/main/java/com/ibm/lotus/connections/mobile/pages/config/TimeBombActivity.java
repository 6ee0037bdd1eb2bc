/*
 * Activity that hosts a single DisabledAppFragment and reports its session as always valid.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;

public class TimeBombActivity extends SingleFragmentActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

	/**
	 * The only content of this screen is the DisabledAppFragment.
	 */
	@Override
	protected Fragment createFragment() {
		return new DisabledAppFragment();
	}

	/**
	 * Returns true without checking anything.
	 */
	@Override
	public boolean isSessionValid() {
		return true;
	}

}
