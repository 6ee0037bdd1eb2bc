package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.activities.model.ActivityMember;
import com.ibm.lotus.connections.mobile.activities.model.AssignedPerson;
import com.ibm.lotus.connections.mobile.members.ActivityMemberAdapter;
import com.ibm.lotus.connections.mobile.members.CommunityMemberAdapter;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;

/**
 * Editor for assignments.
 */
public class TodoAssignActivity extends SingleFragmentActivity {

  private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, " //$NON-NLS-1$
      + "Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - " //$NON-NLS-1$
      + "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp."; //$NON-NLS-1$

  @Override
  protected Fragment createFragment() {
    return TodoAssignFragment.newInstance(getIntent().getExtras());
  }

  /**
   * Shows each chosen person as a person row, reusing convertView when one is passed in. The
   * backing list is the fragment's selected list, so edits to it show up after
   * notifyDataSetChanged.
   */
  static class AssignedPersonAdapter extends ArrayAdapter<AssignedPerson> {

    public AssignedPersonAdapter(Context context, int textViewResourceId, ArrayList<AssignedPerson> people) {
      super(context, textViewResourceId, people);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Context context = parent.getContext();
      AssignedPerson assignment = getItem(position);
      final View view;
      if(convertView == null) {
        view = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.list_item_person, parent, false);
      }
      else {
        view = convertView;
      }
      ProfileHelper.bindListItem(view, assignment.getName(), null, assignment.getUserId());
      // The remove control is shown on every row because tapping a row in the list removes that
      // person.
      view.findViewById(R.id.remove).setVisibility(View.VISIBLE);
      return view;
    }

  }

  public static class TodoAssignFragment extends PostableFragment {

    private ArrayAdapter<AssignedPerson> adapter;

    private AutoCompleteTextView searchBox;

    /**
     * The working selection: the list adapter wraps this same list and onPostSelected returns it,
     * so every add, replace or remove is made on it directly.
     */
    private ArrayList<AssignedPerson> selected;

    private ListView listView;

    /**
     * Set from the server config in onCreateView after both setup steps have run; the listeners
     * read it only on a user pick, by which time it is set.
     */
    private boolean multiSelect;

    public static TodoAssignFragment newInstance(Bundle options) {
      TodoAssignFragment fragment = new TodoAssignFragment();
      fragment.setArguments(options);
      return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The base view is kept in contentView so that setupList can find its list and attach the
      // search header to it.
      contentView = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
      View header = inflater.inflate(R.layout.people_picker_header, null, false);
      setupSearch(header);
      setupList(contentView, header);
      multiSelect = ServerConfig.getCurrentInstance().isMultipleAssigneesAllowed();
      return contentView;
    }

    @Override
    protected int getLayoutResId() {
      return R.layout.list_simple;
    }

    @Override
    protected int getTitleResId() {
      return R.string.assigned_to_label;
    }

    @Override
    protected int getPostTitle() {
      return R.string.save;
    }

    private String getContainerId3() {
      return getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra"); //$NON-NLS-1$
    }

    protected String getCommunityId() {
      return getArguments().getString("com.ibm.lotus.connections.mobile.CommunityId"); //$NON-NLS-1$
    }

    /**
     * The initial selection is read under the same key that onPostSelected uses to return the
     * result.
     */
    private ArrayList<AssignedPerson> getSelection() {
      return getArguments().getParcelableArrayList("com.ibm.lotus.connections.mobile.selectionExtra"); //$NON-NLS-1$
    }

    @Override
    protected void onPostSelected() {
      // Puts the selection into the result and closes the picker; a single-select pick also calls
      // this directly.
      Intent result = new Intent();
      result.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", selected); //$NON-NLS-1$
      getActivity().setResult(android.app.Activity.RESULT_OK, result);
      getActivity().finish();
    }

    private void setupList(ViewGroup contentView2, View header) {
      FragmentActivity a = getActivity();
      listView = (ListView)contentView2.findViewById(R.id.list);
      listView.addHeaderView(header);

      // When the caller passes no list, an empty one is created, so the adapter and later adds
      // always have a list to work on.
      selected = getSelection() != null ? getSelection() : new ArrayList<AssignedPerson>();
      adapter = new AssignedPersonAdapter(a, 0, selected);

      listView.setAdapter(adapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Position 0 is the search header added by addHeaderView, so rows are offset by one:
          // tapping position 2 removes selected index 1. Removing the last person disables Save.
          if(position > 0) {
            selected.remove(position - 1);
            adapter.notifyDataSetChanged();
            if(adapter.getCount() == 0) {
              setMenuEnabled(false);
            }
          }
        }

      });
    }

    private void setupSearch(View header) {
      searchBox = (AutoCompleteTextView)header.findViewById(R.id.people_picker_search);
      final FragmentActivity activity = getActivity();

      final String containerId3 = getContainerId3();
      // The activity is loaded to find its community; when it can't be loaded, the community id
      // from the arguments is used instead.
      Activity activityObj = ActivityViews.loadActivity(activity, containerId3);
      String searchCommunityId = activityObj != null ? activityObj.getCommunityUid() : getCommunityId();

      // A non-empty community id means community members are searched; otherwise the search covers
      // members of the activity named by containerId3.
      boolean isCommunityParent = !TextUtils.isEmpty(searchCommunityId);
      
      ArrayList<ActivityMember> members = new ArrayList<ActivityMember>();
      ActivityMemberAdapter memberAdapter;
      if(isCommunityParent) {
        memberAdapter = new CommunityMemberAdapter(activity, members, searchCommunityId);
      }
      else {
        memberAdapter = new ActivityMemberAdapter(activity, members, containerId3);
      }
      searchBox.setAdapter(memberAdapter);
      // Suggestions appear only once three characters have been typed.
      searchBox.setThreshold(3);
      searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          handleItemSelected(parent, position);
        }

        private void handleItemSelected(AdapterView<?> parent, int position) {
          ActivityMember addedMember = (ActivityMember)parent.getAdapter().getItem(position);
          addPerson(toAssignedPerson(addedMember));

          // In multi-select the list is refreshed, Save is enabled and the search box is cleared
          // for the next name; in single-select the one pick is returned straight away.
          if(multiSelect) {
            adapter.notifyDataSetChanged();
            setMenuEnabled(true);
            searchBox.clearFocus();
            searchBox.setText(""); //$NON-NLS-1$
            searchBox.dismissDropDown();
          }
          else {
            onPostSelected();
          }
        }

        /**
         * Person add.  If the person has already been added, replace their info within the list, otherwise
         * append them.
         * @param newPerson
         */
        protected void addPerson(AssignedPerson newPerson) {
          String newPersonUserId = newPerson.getUserId();

          // Extract the last segment of the user id
          newPersonUserId = ServerConfig.getCurrentInstance().isLotusLiveEnvironment() ? ProfileHelper.extractLastSegment(newPersonUserId) : newPersonUserId;

          // A duplicate is found by user id, compared by last segment when that environment is
          // active, and a repeat pick replaces the entry in place. Example: with A and B selected,
          // picking B again overwrites index 1 and returns without adding.
          if(multiSelect) {
            for(int i = 0; i < selected.size(); i++) {
              String selectedUserId = selected.get(i).getUserId();
              selectedUserId = ServerConfig.getCurrentInstance().isLotusLiveEnvironment() ? ProfileHelper.extractLastSegment(selectedUserId) : selectedUserId;
              if(newPersonUserId.equals(selectedUserId)) {
                selected.set(i, newPerson);
                return;
              }
            }
          }
          else {
            // Single-select keeps at most one person, so the previous pick is dropped before the
            // add.
            selected.clear();
          }
          selected.add(newPerson);
        }

        // Copies only the contributor's name and user id into the new assignment.
        private AssignedPerson toAssignedPerson(ActivityMember member) {
          AssignedPerson p = new AssignedPerson();
          p.setName(member.getContributor().getName());
          p.setUserId(member.getContributor().getUserId());
          return p;
        }

      });

      searchBox.requestFocus();
    }
  }

}
