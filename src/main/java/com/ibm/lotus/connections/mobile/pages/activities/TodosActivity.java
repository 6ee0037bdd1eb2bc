package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;

import java.util.List;

/**
 * Displays all of the To-Do entries in an activity.
 */
public class TodosActivity extends EntriesActivity {

  private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, " //$NON-NLS-1$
      + "Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - " //$NON-NLS-1$
      + "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp."; //$NON-NLS-1$

  @Override
  protected Fragment createFragment() {
    Uri uri = getIntent().getData();
    List<String> pathSegments = uri.getPathSegments();
    // Index 1 is the second path segment, so a data URI with fewer than two segments throws here.
    String id = pathSegments.get(1);
    return TodosListFragment.newInstance(id);
  }

  public static class TodosListFragment extends ActivityEntryListFragment {

    public static TodosListFragment newInstance(String entryId) {
      TodosListFragment fragment = new TodosListFragment();
      fragment.entryId = entryId;
      // Runs after entryId is assigned, so whatever it saves already holds the id.
      fragment.saveArguments();
      return fragment;
    }

    @Override
    protected void buildFavoriteItem() {
      // The same id goes in as both container and in-reply-to, so the form gets this activity as
      // its container and as its reply target.
      Intent intent = new Intent(getActivity(), NewTodoForm.class);
      intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", getEntryId()); //$NON-NLS-1$
      intent.putExtra("com.ibm.lotus.connections.mobile.inReplyToExtra", getEntryId()); //$NON-NLS-1$
      startActivity(intent);
    }

    @Override
    public Uri getPageUri() {
      return ActivitiesProvider.buildTodoUri(entryId);
    }

    @Override
    protected String getSortOrder() {
      return "UPDATED DESC"; //$NON-NLS-1$
    }

    @Override
    public int getTitleResId() {
      return R.string.todos;
    }

    @Override
    public int getContainerId() {
      return R.id.main_fragment_container;
    }
  }
}
