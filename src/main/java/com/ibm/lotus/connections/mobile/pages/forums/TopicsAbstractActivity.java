/*
 * Gives topic-list activities a create-topic menu item, an add icon with an empty title. Selecting
 * any handled menu item opens the new-topic form, carrying this activity's own intent data URI so
 * the form targets the same location.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.forums.forms.NewTopicForm;

public abstract class TopicsAbstractActivity extends BaseForumActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft Ltd., 5724-S68, Copyright Examplesoft Ltd. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";

	@Override
	public void populateMenu(Menu menu, MenuInflater inflater) {
		super.populateMenu(menu, inflater);
		menu.add(0, R.string.topic_create, 0, "").setIcon(R.drawable.ic_add_light);

	}

	@Override
	public boolean handleMenuItem(MenuItem item) {
		// The chosen item is not inspected; every item routed here opens the form.
		Intent intent = new Intent(currentFragment.getActivity(), NewTopicForm.class);
		final Uri data = getIntent().getData();
		intent.setData(data);
		startActivity(intent);
		return true;
	}


}
