/*
 * Form screen that creates a new community from a name, an optional description and a type chosen
 * in a spinner. The activity hands its intent extras to the fragment as arguments. The fragment
 * fills the spinner from a string-array resource when its view is created. On post it validates
 * the name, builds the Community, hands it to a background edit transaction aimed at the user's
 * communities, and closes the screen without waiting for the result.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.pages.communities.actions.CommunityEditTask;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

public class NewCommunityForm extends FormActivity {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Ltd. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.";
	
	@Override
	protected Fragment createFragment() {
		return NewCommunityFragment.newInstance(getIntent().getExtras());
	}
	
	public static class NewCommunityFragment extends PostableFragment {
		
		private Spinner typeSpinner;
		
		public static NewCommunityFragment newInstance(Bundle extras) {
			NewCommunityFragment f = new NewCommunityFragment();
			f.setArguments(extras);
			return f;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// contentView is read only after super.onCreateView has run, and the spinner and the
			// text fields are looked up from it.
			super.onCreateView(inflater, container, savedInstanceState);
			
			typeSpinner = (Spinner)contentView.findViewById(R.id.typeSpinner);
			
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		            getActivity(), R.array.create_community_type_spinner, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    typeSpinner.setAdapter(adapter);
		    
			return contentView;
		}

		@Override
		public int getTitleResId() {
			return R.string.new_community;
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.new_community_form;
		}
		
		@Override
		protected void onPostSelected() {
			TextView nameText = (TextView) contentView.findViewById(R.id.nameText);
			
			// An empty name blocks posting and shows an inline error on the name field; nothing is
			// sent.
			if (TextUtils.isEmpty(nameText.getText())) {
				nameText.setError(TextFormatUtils.errorText(getString(R.string.err_file_name_required)));
			} else {
				TextView descText = (TextView) contentView.findViewById(R.id.descriptionText);
				// A null description becomes an empty string, so the community is always created
				// with a non-null description.
				String description = descText.getText() != null ? descText.getText().toString() : "";
				Community community = CommunityUtils.createCommunity(nameText.getText().toString(), description, getCommunityType());
				// The create runs as a CommunityEditTask against communitiesMyUri, so the new
				// community is written to the user's own communities list.
				EditService.startTransactionService(getActivity(), CommunityEditTask.class, CommunitiesProvider.communitiesMyUri.toString(), community);
				// Thread.yield only hints the scheduler, and finish() does not wait for the
				// service to complete.
				Thread.yield();
				getActivity().finish();
			}
		}
		
		/**
		 * Maps the spinner position to the community type: 1 is "private", 2 is
		 * "publicInviteOnly", and 0 or any other position, including -1 when nothing is selected,
		 * is "public".
		 */
		private String getCommunityType() {
			switch (typeSpinner.getSelectedItemPosition()) {
				case 1:
					return "private";
				case 2:
					return "publicInviteOnly";
			}
			return "public";
		}

	}
}
