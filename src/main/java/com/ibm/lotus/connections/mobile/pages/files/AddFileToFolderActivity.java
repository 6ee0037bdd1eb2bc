/*
 * Lets the user pick folders to add a file to, then submits the picks. The activity reads the
 * entry id, privacy, external and community extras from its intent and passes them as arguments to
 * one of two fragments: MoveFileToFolderFragment when community-owned folders are allowed and a
 * community id is present, and AddFolderFragment otherwise. In AddFolderFragment a type-ahead
 * field suggests folders. Picking one loads its full entry on a background task and appends it to
 * selectedFolders, the same list the FolderAdapter shows, and tapping a row removes it. The Add
 * action passes that list to FileActions.updateFileFolders and finishes with RESULT_OK.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.members.TypeAheadFolder;
import com.ibm.lotus.connections.mobile.members.FolderSearchAdapter;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddFileToFolderActivity extends FormActivity {

    @Override
    protected Fragment createFragment() {
        // Reads the launching intent's extras; privacy defaults to true and the external flag to
        // false when they are absent.
        String communityId = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.CommunityId");
        String entryId = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra");
        boolean isPrivate = getIntent().getBooleanExtra("private", true);
        boolean isExternal = getIntent().getBooleanExtra("isExternal", false);

        // The arguments bundle carries the entry id, privacy and external flag to either fragment;
        // the community id is added only on the community branch.
        Bundle extras = new Bundle();
        extras.putString("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
        extras.putBoolean("private", isPrivate);
        extras.putBoolean("isExternal", isExternal);

        Fragment fragment;
        // Both conditions are needed for the community branch: when community-owned folders are
        // not allowed, a community id is ignored and the plain folder picker is used.
        if (ServerConfig.getCurrentInstance().isCommunityOwnedFoldersAllowed() && communityId != null) {
            extras.putString("com.ibm.lotus.connections.mobile.CommunityId", communityId);
            fragment = MoveFileToFolderFragment.newInstance(extras);
            ((MoveFileToFolderFragment)fragment).setCommunityId(communityId);
        } else {
            fragment = new AddFolderFragment();
            fragment.setArguments(extras);
        }
        return fragment;
    }

	public static class AddFolderFragment extends PostableFragment {

		/**
		 * Picked folders, shared by reference with folderAdapter, which edits this list in place
		 * as an ArrayAdapter does, so adds, row removals and onPostSelected all see one list; it
		 * is saved and restored across recreation.
		 */
		private ArrayList<Folder> selectedFolders;
		private FolderAdapter folderAdapter;
		private AutoCompleteTextView folderSearchView;

		@Override
		protected int getLayoutResId() {
			return 0;
		}

	    @Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// The enabled state is recomputed from the adapter before the superclass builds the
			// menu, so Add stays off until at least one folder is listed.
			this.menuEnabled = this.folderAdapter != null && this.folderAdapter.getCount() > 0;
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View contentView = inflater.inflate(R.layout.files_picker, null);
			View header = inflater.inflate(R.layout.files_add_to_folder_header, null);

			TextView externalTextView = (TextView)header.findViewById(R.id.externalContent);
			// When sharing outside the organization is allowed and the file is not external, a
			// notice is shown; it names the file if FileActions finds it by entry id and uses a
			// generic message otherwise. When such sharing is not allowed, the notice is hidden.
			if( ServerConfig.getCurrentInstance().isShareOutsideOrgAllowed())
			{
				if(!isExternal()){
					externalTextView.setVisibility(View.VISIBLE);
					File f = FileActions.getFileForId(getActivity(), getEntryId());
					String strExtMsg = (f == null)
							? this.getString(R.string.files_cannot_be_added_to_folders_outside_organization)
					        : this.getString(R.string.files_named_cannot_be_added_to_folders_outside_organization, ConnectionsApplication.getUiConfig().formatDisplayText(FileActions.getHandler(f).getDisplayTitle(f)));
					externalTextView.setText(strExtMsg);
				}

			} else {
				externalTextView.setVisibility(View.GONE);
			}

			// Picks are restored before setupList runs, because setupList only creates an empty
			// list while selectedFolders is still null; reversing the order would drop them.
			if (savedInstanceState != null) {
				selectedFolders = savedInstanceState.getParcelableArrayList("com.ibm.lotus.connections.mobile.modelExtra");
			}

			setupSearch(header, savedInstanceState);
			setupFolderButtons(header);
			setupList(contentView, header);
			return contentView;
		}

	    @Override
		protected int getPostTitle() {
			return R.string.add;
		}

		@Override
	    public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Search text is saved only when it is non-empty, which matches setupSearch, where
			// empty text is not restored.
			outState.putParcelableArrayList("com.ibm.lotus.connections.mobile.modelExtra", selectedFolders);
			if (folderSearchView != null && !TextUtils.isEmpty(folderSearchView.getText().toString())) {
				outState.putString("com.ibm.lotus.connections.mobile.textExtra", folderSearchView.getText().toString());
			}
		}

		@Override
		public String getTitle3() {
			return ServerConfig.getStringFromContext(this.getActivity(), R.string.add_file_to_folder);
		}

		@Override
		public int getContainerId() {
			return R.id.files_add_file_to_folder_container;
		}

		@Override
		public void setActionsEnabled(boolean enabled) {
			// Do nothing
		}

		private void setupSearch(View header, Bundle savedInstancestate) {
			folderSearchView = (AutoCompleteTextView)header.findViewById(R.id.filesAddToFolderACTV);
			// The suggestion adapter starts empty, and a threshold of 1 shows suggestions after
			// the first typed character.
			folderSearchView.setAdapter(new FolderSearchAdapter(this.getActivity(), new ArrayList<TypeAheadFolder>()));
			folderSearchView.setThreshold(1);
			folderSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item is read from the field's own adapter at the clicked position; the
					// field is then cleared and its drop-down closed before the network load
					// starts.
					TypeAheadFolder folder = (TypeAheadFolder) folderSearchView.getAdapter().getItem(position);
					// Clear the search
					folderSearchView.clearFocus();
					folderSearchView.setText("");
					folderSearchView.dismissDropDown();
					try {
						// Loads the full folder entry off the main thread. Any failure yields null
						// and is reported to the user instead of adding the pick.
						new AsyncTask<TypeAheadFolder, Void, Folder>() {
							private Exception error;

							@Override
							protected Folder doInBackground(TypeAheadFolder... params) {
								Folder folder = null;
								try {
									String addFileUrl = ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/collection/<arg1>/entry"
										.replace("<arg1>", params[0].getContentId()), "files");
									folder = AtomClient.getInstance().get(addFileUrl, new Folder());
								} catch (Exception e) {
									error = e;
								}
								return folder;
							}

							@Override
							protected void onPostExecute(Folder result) {
								super.onPostExecute(result);
								// A null result ends here. The toast appears only when an
								// exception was caught and the fragment is still attached, so a
								// null without an error is dropped silently.
								if (result == null) {
									Activity activity = AddFolderFragment.this.getActivity();
									if (error != null && activity != null) {
										Toast.makeText(activity, R.string.err_add_file_to_folder,
												Toast.LENGTH_LONG).show();
									}
									return;
								}

								// Remove any folders with the same id
								for (int i = 0; i < folderAdapter.getCount(); i++) {
									Folder f = folderAdapter.getItem(i);
									if (result.getId().equals(f.getId())) {
										folderAdapter.remove(f);
										break;
									}
								}

								// Add and notify of a change in the list
								folderAdapter.add(result);
								folderAdapter.notifyDataSetChanged();

								// Enable the menu item
								setMenuEnabled(true);

								// Warns when a private file goes into a folder whose visibility is
								// anything other than "private".
								if (isPrivate() && !"private".equals(result.getVisibility())) {
									Toast.makeText(AddFolderFragment.this.getActivity(),
											getString(R.string.files_confirm_make_public_for_folder_add,
													ConnectionsApplication.getUiConfig().formatDisplayText(FileActions.getFolderTitle(result))),
											Toast.LENGTH_LONG).show();
								}
							}
						}.execute(folder);
					} catch (Exception e) {

					}
				}
			});


			// Restores the search text saved by onSaveInstanceState.
			if (savedInstancestate != null) {
				String searchText = savedInstancestate.getString("com.ibm.lotus.connections.mobile.textExtra");
				if (!TextUtils.isEmpty(searchText)) {
					folderSearchView.setText(searchText);
				}
			}
		}

		/**
		 * The two buttons only toggle their selected states, so after a click exactly one of them
		 * is selected; no list loading is tied to them here.
		 */
		private void setupFolderButtons(View header) {
			final Button recentFoldersButton = (Button)header.findViewById(R.id.filesAddToFolderRecentFoldersButton);
			final Button allFoldersButton = (Button)header.findViewById(R.id.filesAddToFolderAllFoldersButton);
			recentFoldersButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recentFoldersButton.setSelected(true);
					allFoldersButton.setSelected(false);
				}
			});
			allFoldersButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					allFoldersButton.setSelected(true);
					recentFoldersButton.setSelected(false);
				}
			});
		}

		@Override
		protected void onPostSelected() {
			// selectedFolders is the list the adapter shows, including any folders restored from
			// saved state.
			FileActions.updateFileFolders(this.getActivity(), getEntryId(), isPrivate(), selectedFolders);
			this.getActivity().setResult(Activity.RESULT_OK);
			this.getActivity().finish();
		}

		private String getEntryId() {
            return getArguments().getString("com.ibm.lotus.connections.mobile.entryIdExtra");
        }

		private boolean isPrivate() {
            return getArguments().getBoolean("private");
        }

		private boolean isExternal() {
            return getArguments().getBoolean("isExternal", false);
        }

		private void setupList(View contentView, View header) {
			final ListView list = (ListView) contentView.findViewById(R.id.files_actv_picker_result_list);
			// The header holds the search field, the buttons and the notice, so it scrolls with
			// the list and takes position 0.
			list.addHeaderView(header);

			if (this.selectedFolders == null) {
				this.selectedFolders = new ArrayList<Folder>();
			}

			// The adapter wraps selectedFolders directly, shows the remove indicator on every row
			// and is built without a filter.
			folderAdapter = new FolderAdapter(contentView.getContext(), this.selectedFolders,
					true, false, false);

			list.setAdapter(folderAdapter);

			// Allow adding if there is at least one selected
			this.setMenuEnabled(folderAdapter.getCount() > 0);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Position zero is the header view
					if(position > 0)
					{
						// Rows start at 1 because of the header, so tapping position 3 removes
						// selectedFolders index 2; removing the last row disables Add.
						selectedFolders.remove(position - 1);// account for header
						folderAdapter.notifyDataSetChanged();
						if (folderAdapter.getCount() == 0) {
							AddFolderFragment.this.setMenuEnabled(false);
						}
					}
				}
	        });
		}
	}

	/**
	 * ArrayAdapter for folder rows that shows the title, the file count and a folder icon. It has
	 * an optional remove indicator and an optional filter that searches the server by title.
	 */
	private static class FolderAdapter extends ArrayAdapter<Folder> {

		class FolderFilter extends Filter {

			/**
			 * When false, performFiltering drops folders flagged as external in LotusLive
			 * environments.
			 */
			boolean hideExternal = false;

			public FolderFilter(boolean hideExternal) {
				this.hideExternal = hideExternal;
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on Filter's worker thread, so the network search is allowed here. A null or
				// empty constraint gives an empty result, and an IOException is logged and leaves
				// the list empty.
				FilterResults results = new FilterResults();
				List<Folder> folders = Collections.<Folder>emptyList();

				if (constraint != null && constraint.toString().length() > 0) {
					try {
						// Visibility is limited to "private" only when sharing with the public is
						// not allowed; otherwise no visibility parameter is sent.
						if( ServerConfig.getCurrentInstance().isShareWithPublicAllowed() )
							folders = searchFolders(constraint, null);
						else
							folders = searchFolders(constraint, "private");
					} catch (IOException e) {
						e.printStackTrace();
					}

					if(ServerConfig.getCurrentInstance().isLotusLiveEnvironment() && !folders.isEmpty() && !hideExternal )
					{
						ArrayList<Folder> filteredFolders = new ArrayList<Folder>();

						// Skip external folders
						for(Folder f: folders) {
							// A null external flag counts as internal, so only folders explicitly
							// flagged as external are dropped.
							if(f.getIsExternalAsBoolean() == null || !f.getIsExternalAsBoolean() )
								filteredFolders.add(f);
						}
						folders = filteredFolders;

					}

				}

				results.count = folders == null ? 0 : folders.size();
				results.values = folders == null ? Collections.<Folder>emptyList() : folders;

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Replaces the contents of the adapter's backing list in place, clearing it when
				// nothing matched, and then refreshes the view once.
				setNotifyOnChange(false);
				folders.clear();
				if (results.count > 0) {
					folders.addAll((List<Folder>) results.values);
				}
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				// When a suggestion is chosen, the text placed in the field is the folder title.
				return FileActions.getFolderTitle((Folder) resultValue);
			}

			/**
			 * Fetches one page of the collections feed for the title and returns its folder
			 * elements.
			 */
			protected List<Folder> searchFolders(CharSequence title, String access) throws IOException {
		        Uri.Builder builder = buildSearchUri(title);
		        if (!TextUtils.isEmpty(access)) {
		            builder.appendQueryParameter("visibility", access);
		        }

		        Feed<Folder> searchResults = new Feed<Folder>(Folder.class);
		        return AtomClient.getInstance().get(builder.toString(), searchResults).getElements();
		    }

		    /**
		     * Example: the title "Proj" gives the collections feed URL with page=1, pageSize=25,
		     * sK=title, sO=dsc, access=contributor and title=Proj** appended as query parameters.
		     */
		    protected Uri.Builder buildSearchUri(CharSequence title) {
		        String baseUrl = ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/collections/feed", "files");
		        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
		        builder.appendQueryParameter("page", "1");
		        builder.appendQueryParameter("pageSize", "25");
		        builder.appendQueryParameter("sK", "title");
		        builder.appendQueryParameter("sO", "dsc");
		        builder.appendQueryParameter("access", "contributor");
		        builder.appendQueryParameter("title", title.toString() + "**");
		        return builder;
		    }
		}

		/**
		 * The same list instance is handed to the superclass, so publishResults edits the list
		 * that getView reads.
		 */
		private List<Folder> folders;
		private Filter filter;
		private boolean showRemoveIndicator = false;

		public FolderAdapter(Context context, List<Folder> folders,
				boolean showRemoveIndicator, boolean isFilter, boolean hideExternal) {
			super(context, R.layout.list_item_with_indicator, folders);
			this.showRemoveIndicator = showRemoveIndicator;

			// Without isFilter, filter stays null and getFilter returns null.
			if (isFilter)
				filter = new FolderFilter(hideExternal);

			this.folders = folders;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Folder folder = getItem(position);

			// Rows are inflated only when no view is recycled. The remove icon is set once at
			// inflation, which holds because showRemoveIndicator is fixed for each adapter.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				ViewGroup view = (ViewGroup) inflater.inflate(
						R.layout.list_item_with_indicator, null, false);

				if (showRemoveIndicator) {
					ImageView indicator = (ImageView) view
							.findViewById(R.id.itemIndicator);

					indicator
							.setImageResource(R.drawable.remove);
				}

				convertView = view;
			}

			// The item count string is parsed to choose the plural form and fill in the number;
			// for example, "3" calls getQuantityString(R.plurals.files, 3, 3).
			int files = Integer.parseInt(folder.getItems());

			TextView title = (TextView) convertView.findViewById(R.id.itemTitle);
			title.setText(FileActions.getFolderTitle(folder));

			TextView numberOfFiles = (TextView) convertView.findViewById(R.id.itemContent);
			Resources resources = getContext().getResources();
			numberOfFiles.setText(resources.getQuantityString(R.plurals.files, files, files));

			ImageView icon = (ImageView) convertView.findViewById(R.id.itemIcon);
			icon.setImageResource(R.drawable.ft_folder);

			return convertView;
		}

		@Override
		public Filter getFilter() {
			return filter;
		}
	}
}
