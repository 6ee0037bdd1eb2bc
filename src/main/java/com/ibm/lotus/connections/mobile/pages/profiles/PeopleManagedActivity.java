package com.ibm.lotus.connections.mobile.pages.profiles;

import android.support.v4.app.Fragment;

/**
 * Displays a list of profiles managed/reports to the user associated with the
 * account
 */
public class PeopleManagedActivity extends BasePeopleActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

	@Override
	protected Fragment createFragment() {
		return new ManagedPeoplePage();
	}

}
