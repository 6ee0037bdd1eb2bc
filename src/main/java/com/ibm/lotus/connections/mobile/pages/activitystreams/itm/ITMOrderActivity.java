/*
 * Single-fragment activity whose fragment comes from ItmAddFragment.newInstance with the intent's
 * data URI. Its coach mark list is the inherited one after CoachmarkManager.addIfUnseen is called
 * on it with the activity stream reorder key.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.itm;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.coachmarks.CoachMark;
import com.ibm.lotus.connections.mobile.coachmarks.CoachmarkManager;
import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;

import java.util.ArrayList;

public class ITMOrderActivity extends SingleFragmentActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		return ItmAddFragment.newInstance(getIntent().getData());
	}

	@Override
	public boolean onFinish() {
		return true;
	}

	@Override
	public ArrayList<CoachMark> createCoachMarkList() {
		ArrayList<CoachMark> list = super.createCoachMarkList();
		CoachmarkManager.addIfUnseen(list, CoachmarkManager.KEY_ACTIVITY_STREAM_REORDER);
		return list;
	}
}
