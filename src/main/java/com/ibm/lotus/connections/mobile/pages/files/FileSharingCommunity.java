/*
 * Lets the user pick communities to share a file with and returns the chosen shares to the caller.
 * The activity reads its flags and any existing shares from its launch intent and passes them to
 * the CommunitySharePicker fragment. In the fragment, typing at least three characters offers
 * community suggestions. Picking one adds a share to the list below the search box, and tapping a
 * list row removes it. The share list, search text and flags are carried across re-creation
 * through the saved state, and the post action returns the list with RESULT_OK and finishes the
 * activity.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.pages.ContentHost;
import com.ibm.lotus.connections.mobile.pages.PostableFragment;
import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.members.TypeAheadCommunity;
import com.ibm.lotus.connections.mobile.members.CommunityTargetAdapter;

import java.util.ArrayList;

public class FileSharingCommunity extends SingleFragmentActivity{

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		// Defaults when an extra is missing: empty selection not allowed, file treated as private,
		// public sharing allowed, not external, no editor sharing.
		boolean allowEmptySelection = getIntent().getBooleanExtra("com.ibm.lotus.connections.mobile.allowEmptySelectionExtra", false);
	    boolean fileIsPrivate = getIntent().getBooleanExtra("com.ibm.lotus.connections.mobile.fileIsPrivateExtra", true);
	    boolean canShareWithPublic = getIntent().getBooleanExtra("com.ibm.lotus.connections.mobile.canShareWithPublic", true);
	    boolean isExternal = getIntent().getBooleanExtra("isExternal", false);
	    boolean canShareAsEditor = getIntent().getBooleanExtra("com.ibm.lotus.connections.mobile.canShareAsEditor", false);
	    
	    // The share list is null if the caller sent none; initResultList then replaces it with an
	    // empty list.
	    return CommunitySharePicker.newInstance(allowEmptySelection, fileIsPrivate, isExternal,
	    		canShareWithPublic, canShareAsEditor,
	    		getIntent().<FileShare>getParcelableArrayListExtra("com.ibm.lotus.connections.mobile.fileSharesExtra"));
	}
	
	/**
	 * Fragment that owns the chosen share list and two adapters: one for search-box suggestions
	 * and one for the result list of picked shares.
	 */
	public static class CommunitySharePicker extends PostableFragment implements ContentHost {
		private ListView resultList;
    protected boolean canShareWithPublic;
    private ArrayList<FileShare> fileShares;
    private boolean fileIsPrivate, isExternal, canShareAsEditor;
    /**
     * Permission copied into every new share; it starts as "View" and is changed only when
     * restored from saved state.
     */
    private String permission = "View";
    private AutoCompleteTextView searchInput;
    private FileSharesAdapter resultAdapter;
    private CommunityTargetAdapter suggestionAdapter;
    /**
     * Backing list for the suggestion adapter; it is recreated empty on each initSearch call.
     */
    private ArrayList<TypeAheadCommunity> suggestions;
    private boolean allowEmptySelection;
 
    public CommunitySharePicker() {
      super();
    }
    
    /**
     * Flags are stored in fields, not fragment arguments. After re-creation they are read back
     * from the saved state in initSearch.
     */
    public static CommunitySharePicker newInstance(boolean allowEmptySelection, boolean fileIsPrivate, boolean isExternal, boolean canShareWithPublic, boolean canShareAsEditor,
    		ArrayList<FileShare> fileShares) {
      CommunitySharePicker newFragment = new CommunitySharePicker();
      newFragment.allowEmptySelection = allowEmptySelection;
      newFragment.fileIsPrivate = fileIsPrivate;
      newFragment.isExternal = isExternal;
      newFragment.canShareWithPublic = canShareWithPublic;
      newFragment.canShareAsEditor = canShareAsEditor;
      newFragment.fileShares = fileShares;
      return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.files_picker, null, false);
      View headerView = inflater.inflate(R.layout.people_picker_header, null, false);
      // initSearch must run first. It restores the flags and shares from saved state, which
      // updateState and initResultList then read, and it sets up searchInput inside the header
      // view that initResultList attaches to the list.
      initSearch(headerView, savedInstanceState);
      updateState(view);
      initResultList(view, headerView);
      
      return view;
    }
    
	@Override
	protected int getPostTitle() {
		return R.string.share;
	}
	
    private void updateState(View v) {
        // The post action is enabled when an empty result is allowed or at least one share is
        // picked. For example, with no shares and allowEmptySelection false, it starts disabled.
        setMenuEnabled(allowEmptySelection || (fileShares != null && fileShares.size() > 0));
      }
    
    @Override
    public void onSaveInstanceState(Bundle dest) {
      super.onSaveInstanceState(dest);
      // Reads searchInput, so this relies on initSearch having run during onCreateView.
      dest.putString("com.ibm.lotus.connections.mobile.fileSharesTextExtra", searchInput.getText().toString());
      dest.putParcelableArrayList("com.ibm.lotus.connections.mobile.fileSharesExtra", fileShares);
      // The keys "Edit" and "View" hold canShareAsEditor and permission; initSearch reads them
      // back with the same keys.
      dest.putBoolean("Edit", canShareAsEditor);
      dest.putBoolean("isExternal", isExternal);
      dest.putString("View", permission);
      dest.putBoolean("com.ibm.lotus.connections.mobile.allowEmptySelectionExtra", allowEmptySelection);
      dest.putBoolean("com.ibm.lotus.connections.mobile.fileIsPrivateExtra", fileIsPrivate);
      dest.putBoolean("com.ibm.lotus.connections.mobile.canShareWithPublic", canShareWithPublic);
    }
			
	@Override
	public String getTitle3() {
		return ServerConfig.getStringFromResources(getResources(), R.string.share_with_communities);
	}
	
	@Override
	public int getContainerId() {
		return R.id.files_sharing_community_container;
	}
	
	@Override
	public void setActionsEnabled(boolean enabled) {
		
	}
	
	private void initSearch(View root, Bundle savedInstanceState) {
      suggestions = new ArrayList<TypeAheadCommunity>();
      if (savedInstanceState != null) {
    	  // These flags are restored before the suggestion adapter is built, because the adapter
    	  // takes canShareWithPublic and isExternal. A missing key reads back as false.
    	  isExternal = savedInstanceState.getBoolean("isExternal");
    	  allowEmptySelection = savedInstanceState.getBoolean("com.ibm.lotus.connections.mobile.allowEmptySelectionExtra");
    	  fileIsPrivate = savedInstanceState.getBoolean("com.ibm.lotus.connections.mobile.fileIsPrivateExtra");
    	  canShareWithPublic = savedInstanceState.getBoolean("com.ibm.lotus.connections.mobile.canShareWithPublic");
      }
      suggestionAdapter = new CommunityTargetAdapter(root.getContext(),
          R.layout.type_ahead_community_list_item, canShareWithPublic, isExternal, suggestions);
      searchInput = (AutoCompleteTextView)root.findViewById(R.id.people_picker_search);
      if (savedInstanceState != null) {
    	  // The remaining state includes the search text, so it is restored only after searchInput
    	  // has been looked up.
    	  fileShares = savedInstanceState.getParcelableArrayList("com.ibm.lotus.connections.mobile.fileSharesExtra");
    	  searchInput.setText(savedInstanceState.getString("com.ibm.lotus.connections.mobile.fileSharesTextExtra"));
    	  permission = savedInstanceState.getString("View");
    	  canShareAsEditor = savedInstanceState.getBoolean("Edit");
      }
      searchInput.setAdapter(suggestionAdapter);
      // Suggestions appear only once three characters have been typed.
      searchInput.setThreshold(3);
      searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int index,
            long id) {
          // Builds a community collection share from the picked suggestion, using the community's
          // type as its visibility and the current permission.
          FileShare fileShare = new FileShare();
          TypeAheadCommunity community = (TypeAheadCommunity) parent.getItemAtPosition(index);
          fileShare.setCommunityId(community.getId());
          fileShare.setTitle(community.getTitle());
          fileShare.setVisibility( community.getCommunityType());
          fileShare.setPermission(permission);
          fileShare.setType("collection");
          fileShare.setCollectionType("community");
          
          // replace an existing share for the same community
          for (int i = 0; i < resultAdapter.getCount(); i++) {
        	  FileShare item = resultAdapter.getItem(i);
        	  if (item.getCommunityId().equals(fileShare.getCommunityId())) {
        		  // Only the first share with a matching community id is removed, and the new
        		  // share is then appended at the end. For example, with [A, B], picking A again
        		  // gives [B, A].
        		  resultAdapter.remove(item);
        		  break;
        	  }
          }
          resultAdapter.add(fileShare);
          resultAdapter.notifyDataSetChanged();
          // Any pick makes the list non-empty, so the post action is enabled regardless of
          // allowEmptySelection.
          setMenuEnabled(true);
          // Warns, without blocking the pick, when a private file is shared with a community whose
          // type is not "private".
          if (fileIsPrivate && !("private".equals(community.getCommunityType()))) { 
              Toast.makeText(getActivity(), 
                  getString(R.string.files_confirm_make_public_for_community_share, ConnectionsApplication.getUiConfig().formatForDisplay(community.getTitle())), 
                  Toast.LENGTH_LONG)
                .show();
            }
          
          // Resets the search box so the next community can be typed from scratch.
          searchInput.clearFocus();
          searchInput.setText("");
          searchInput.dismissDropDown();
        }
      });
    }
    
    private void initResultList(View root, View headerView) {
        resultList = (ListView) root.findViewById(R.id.files_actv_picker_result_list);
        // The header holding the search box is added before setAdapter, which older ListView
        // versions require. It shifts every share row down by one position.
        resultList.addHeaderView(headerView);
        if(fileShares == null ) {
          fileShares = new ArrayList<FileShare>();
        }
        // Editor roles are offered only when the caller allows editor sharing and the server
        // reports capability 4.
        boolean hasCommunityManager = canShareAsEditor && ServerConfig.getCurrentInstance().hasCapability(4);
        resultAdapter =  new FileSharesAdapter(root.getContext(),
            false, false, fileShares, hasCommunityManager, R.array.community_add_member_spinner);
        resultList.setAdapter(resultAdapter);
 
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adaptor, View item, int position,
              long id) {
            // position 0 is the header view
            if (position > 0) {
              // A row position maps to index position minus one in fileShares, the list the
              // adapter was built with. Tapping position 3 removes fileShares[2].
              fileShares.remove(position - 1);
              resultAdapter.notifyDataSetChanged();
              
              // Removing the last share disables posting unless an empty selection is allowed.
              if (resultAdapter.getCount() == 0 && !allowEmptySelection) {
                setMenuEnabled(false);
              }
            }         
          }
        });
      }
    @Override
    protected int getLayoutResId() {
      // No layout id is supplied here, because onCreateView inflates its layouts itself.
      return 0;
    }
    
    @Override
    protected void onPostSelected() {
      Intent result = new Intent();
      // Returns the current share list, which may be empty when allowEmptySelection is true. The
      // fileShareUri extra is copied unchanged from the launching intent.
      result.putParcelableArrayListExtra("com.ibm.lotus.connections.mobile.fileSharesExtra", fileShares);
      result.putExtra("com.ibm.lotus.connections.mobile.fileShareUri", (Parcelable) getActivity().getIntent().getParcelableExtra("com.ibm.lotus.connections.mobile.fileShareUri"));
      getActivity().setResult(Activity.RESULT_OK, result);
      getActivity().finish();
    } 
  }
}
