/*
 * Fragment that builds a page out of child fragments: an optional header, content sections and an
 * optional footer. Each content section is either a single fragment placed straight in the content
 * container or several fragments placed side by side in a horizontal row. On first creation it
 * adds them through child-fragment transactions; on restore it only rebuilds the row layouts under
 * their saved ids, which onSaveInstanceState keeps in rowIds.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.FavoritableFragment;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileSectionsPage extends FavoritableFragment{
	private ViewGroup contentView;
	private static final String ROW_IDS_KEY = "com.ibm.lotus.connections.mobile.profileSectionRowIds";
	private ArrayList<Integer> rowIds = new ArrayList<Integer>();
	
	protected Fragment createHeaderFragment(){
		return null;
	}

	protected Fragment createFooterFragment(){
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = (ViewGroup) inflater.inflate(R.layout.header_footer_list_fragment, container, false);
		// Cleared so a recreated view saves only the rows it built itself, never ids carried over
		// from an earlier view.
		rowIds.clear();
		if(savedInstanceState == null){
			Fragment headerFragment = createHeaderFragment();
			if(headerFragment != null){
				addFragment(R.id.headerContainer, headerFragment);
			}
			
			List<List<Fragment>> fragments = buildFavoriteItem();
			for(List<Fragment> fl: fragments){
				// A one-fragment list goes straight into contentContainer; any other size, even
				// zero, gets its own horizontal row, so a list of two fragments shares one row.
				if(fl.size() == 1){
					addFragment(R.id.contentContainer, fl.get(0));
				} else {
					addFragmentRow(fl);
				}
			}
			
			Fragment footerFragment = createFooterFragment();
			if(footerFragment != null){
				addFragment(R.id.footerContainer, footerFragment);
			}			
		} else {
			// Restored row fragments need their row layouts back, with the same ids.
			ArrayList<Integer> savedRowIds = savedInstanceState.getIntegerArrayList(ROW_IDS_KEY);
			if(savedRowIds != null){
				for(Integer rowId : savedRowIds){
					addRowLayout(rowId);
				}
			}
		}
		
		return contentView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntegerArrayList(ROW_IDS_KEY, rowIds);
	}
	
	private void addRowLayout(int rowId){
		LinearLayout contentLayout = (LinearLayout) contentView.findViewById(R.id.contentContainer);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setId(rowId);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		contentLayout.addView(layout);
		// Every row id is recorded here so it is saved and the same id is rebuilt on restore.
		rowIds.add(rowId);
	}
	
	protected void addFragmentRow(List<Fragment> fragments){
		// generateViewId gives an id that does not clash with other generated ids; it is kept so
		// the row can be rebuilt under the same id.
		int rowId = View.generateViewId();
		addRowLayout(rowId);
		for(Fragment f : fragments){
			// Each fragment is committed in its own transaction, in list order, so they appear
			// left to right.
			getChildFragmentManager().beginTransaction().add( rowId, f).commit();
		}
	}	
	
	protected void addFragment(int containerId, Fragment f){
		getChildFragmentManager().beginTransaction().add(containerId, f).commit();		
	}

	protected List<Fragment> fragmentList(Fragment... fragments){
		List<Fragment> ret = new ArrayList<Fragment>();
		for(Fragment f: fragments){
			ret.add(f);
		}
		return ret;
	}
	
	protected abstract List<List<Fragment>> buildFavoriteItem();

	protected String getProfileId() {
		// Tries the page intent first, then the entry id argument, then the active account's user
		// id.
		String entryId = DataProvider.getIdFromIntent(getPageIntent());
		
		if(TextUtils.isEmpty(entryId)){
			entryId = getArguments().getString("com.ibm.lotus.connections.mobile.entryIdExtra");
			if(TextUtils.isEmpty(entryId)){
				entryId = AccountManager2.getActiveAccount().getUserId();
			}
		}
		
		return entryId;
	}	
}
