/*
 * Lets the user pick people to add to a community. A type-ahead search box serves as the list
 * header and suggests people through PersonAdapter, with external mode taken from the isExternal
 * extra. Picking a person adds a PersonRole with role 0 to selectedMembers, or replaces the
 * existing entry for that person. MemberAdapter shows each selection with a role spinner. Tapping
 * a row removes it, and the post action is enabled on a pick and disabled when the list empties.
 * Posting sends every selection to CommunityUtils.addMembersFromPeople for the intent's data URI
 * and finishes with RESULT_OK.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.members.BasePersonAdapter;
import com.ibm.lotus.connections.mobile.members.TypeAheadPerson;
import com.ibm.lotus.connections.mobile.members.PersonAdapter;
import com.ibm.lotus.connections.mobile.members.PersonRole;
import com.ibm.lotus.connections.mobile.members.ProfilePerson;
import com.ibm.lotus.connections.mobile.pages.ContentHost;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class AddMembersActivity extends FormActivity {

	@Override
	protected Fragment createFragment() {
		return AddMembersFragment.newInstance(getIntent().getBooleanExtra("isExternal", false));
	}

	/**
	 * Fragment that lets the user select members by typing names
	 */
	public static class AddMembersFragment extends PostableFragment implements ContentHost {

		private ListView resultList;
		private AutoCompleteTextView searchView;
		private ArrayList<TypeAheadPerson> searchResults;
		private BasePersonAdapter searchAdapter;
		private ArrayList<PersonRole> selectedMembers;
		private ArrayAdapter<PersonRole> selectedAdapter;

		public static AddMembersFragment newInstance(boolean isExternal) {
			AddMembersFragment fragment = new AddMembersFragment();
			Bundle arguments = new Bundle();
			arguments.putBoolean("isExternal", isExternal);
			fragment.setArguments(arguments);
			return fragment;
		}

		@Override
		protected int getLayoutResId() {
			// we inflate the views ourselves in onCreateView
			return 0;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View contentView = inflater.inflate(R.layout.files_picker, null, false);
			View footer = inflater.inflate(R.layout.people_picker_header, null, false);
			setupSearch(footer);
			// The search view becomes the list's header, which shifts every member row's list
			// position by one.
			setupResultList(contentView, footer);
			return contentView;
		}

		@Override
		protected int getPostTitle() {
			return R.string.add;
		}

		@Override
		public String getTitle3() {
			return getString(R.string.add_members);
		}

		@Override
		public int getContainerId() {
			return R.id.community_members_container;
		}

		@Override
		public void setActionsEnabled(boolean isEnabled) {
			// no-op
		}

		private void setupSearch(View container) {
			searchView = (AutoCompleteTextView) container.findViewById(R.id.people_picker_search);
			searchResults = new ArrayList<TypeAheadPerson>();
			searchAdapter = new PersonAdapter(container.getContext(),
					R.layout.type_ahead_person_list_item, searchResults, this.getArguments().getBoolean(
							"isExternal"));
			searchView.setAdapter(searchAdapter);
			// Suggestions are requested only once at least three characters are typed.
			searchView.setThreshold(3);

			AdapterView.OnItemClickListener selectAction = new AdapterView.OnItemClickListener() {
				private void selectPosition(AdapterView<?> parent, int position) {
					TypeAheadPerson member = (TypeAheadPerson) parent.getAdapter().getItem(position);
					// A new pick starts at role 0, the first entry of the role spinner.
					PersonRole pr = new PersonRole(0, member);
					addSelectedMember(pr);
					selectedAdapter.notifyDataSetChanged();
					setMenuEnabled(true);

					// Clearing the text and focus and closing the drop-down readies the box for
					// the next name.
					searchView.clearFocus();
					searchView.setText("");
					searchView.dismissDropDown();
				}

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectPosition(parent, position);
				}

				protected void addSelectedMember(PersonRole pr) {
					// Duplicates are found by user id. Ids are compared whole when the server's
					// environment check is true, and otherwise by their last segment via
					// extractLastSegment.
					String userId;
					if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
						userId = pr.getPerson().getUserId();
					} else {
						userId = ProfileHelper.extractLastSegment(pr.getPerson().getUserId());
					}
					for (int i = 0; i < selectedMembers.size(); ++i) {
						String selectedId = selectedMembers.get(i).getPerson().getUserId();
						if (!ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
							selectedId = ProfileHelper.extractLastSegment(selectedId);
						}
						if (userId.equals(selectedId)) {
							// update it, in case it changed
							selectedMembers.set(i, pr);
							return;
						}
					}
					selectedMembers.add(pr);
				}
			};

			searchView.setOnItemClickListener(selectAction);
			searchView.requestFocus();
		}

		private void setupResultList(View contentView, View header) {
			resultList = (ListView) contentView.findViewById(R.id.files_actv_picker_result_list);
			resultList.addHeaderView(header);
			selectedMembers = new ArrayList<PersonRole>();
			selectedAdapter = new MemberAdapter(getActivity(), selectedMembers);
			resultList.setAdapter(selectedAdapter);

			AdapterView.OnItemClickListener deselectAction = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position-1 because of header
					if (position > 0) {
						selectedMembers.remove(position - 1);
						selectedAdapter.notifyDataSetChanged();
						if (selectedAdapter.getCount() == 0) {
							setMenuEnabled(false);
						}
					}
				}
			};

			resultList.setOnItemClickListener(deselectAction);
		}

		@Override
		protected void onPostSelected() {
			// The selections are passed as an array, and the launching intent's data URI is handed
			// over with them.
			CommunityUtils.addMembersFromPeople(getActivity(), getActivity().getIntent().getData(),
					selectedMembers.toArray(new PersonRole[selectedMembers.size()]));
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	/**
	 * Adapter for the selected members, in which each row binds a role spinner to its PersonRole.
	 */
	static class MemberAdapter extends ArrayAdapter<PersonRole> {

		private ArrayAdapter<CharSequence> roleAdapter;

		public MemberAdapter(Context context, List<PersonRole> aList) {
			super(context, R.layout.list_item_simple, aList);
			createRoleAdapter(context);
		}

		private void createRoleAdapter(Context context) {
			roleAdapter = ArrayAdapter.createFromResource(context, R.array.community_add_member_spinner,
					R.layout.simple_spinner_dropdown_item);
		}

		@Override
		public boolean isEnabled(int position) {
			// Under the environment check, a row is enabled only if the person's org id equals the
			// active account's org id, which needs a ProfilePerson. Otherwise a row is enabled
			// when the user type is not -1.
			boolean isLotusLiveServer = ServerConfig.getCurrentInstance().isLotusLiveEnvironment();
			TypeAheadPerson person = getItem(position).getPerson();
			// check if the user has the same OrgId as the active account
			return isLotusLiveServer ? ((ProfilePerson) person).getUserOrgId().equals(
					AccountManager2.getActiveAccount().getOrgId()) : person.getUserTypeInt() != -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Context context = parent.getContext();
			final PersonRole pr = getItem(position);
			View view = convertView;
			// A recycled row is reused; only when none is given is a row with a spinner inflated.
			if (view == null) {
				view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.list_item_with_spinner, null,
						false);
			}

			final Spinner spin = (Spinner) view.findViewById(R.id.itemSpinner);
			spin.setAdapter(roleAdapter);
			// The role number is used directly as the spinner position, so roles index into the
			// community_add_member_spinner array.
			spin.setSelection(pr.getRole());
			// A new listener is set on every bind, so a recycled row updates the PersonRole it
			// currently shows.
			spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					pr.setRole(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// no-op
				}
			});
			ProfileHelper.bindListItem(view, pr.getPerson().getUserName(), null, pr.getPerson().getUserId());
			return view;
		}
	}
}
