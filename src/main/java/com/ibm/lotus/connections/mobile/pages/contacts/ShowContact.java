/*
 * Shows one contact as a single navigation section of tabs, taking the contact's uid from the
 * EXTRA_UID intent extra. The profile tab is always present; an updates tab follows only when the
 * server has updates and a home-screen feed, the user is not a VISITOR and the stored contact is
 * connected. Tabs are reversed for right-to-left locales. The search menu item is hidden for
 * visitors, and the floating menu searches profiles.
 */
package com.ibm.lotus.connections.mobile.pages.contacts;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.TitleTabStripSpinnerDropdownFragmentActivity;
import com.ibm.lotus.connections.mobile.providers.ContactsProvider;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.LocaleTextUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Activity that represents the selected contact
 * 
 */
public class ShowContact extends TitleTabStripSpinnerDropdownFragmentActivity
{
    @SuppressWarnings("unused")
    private final static String COPYRIGHT =
        "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    " +
        "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA " +
        "ADP Schedule Contract with Example Corp.";

	/**
	 * Returns the title of the action bar.
	 * @return Title for the action bar
	 */
	@Override
	public CharSequence getActionBarTitle() {
		// The title is the same string as the section name used in createNavigationAdapter.
		return initTabTypefaces();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);

		MenuItem searchItem = menu.findItem(R.id.menu_search);
		// Only narrows visibility: an item the base menu already hid stays hidden, and a visible
		// one is hidden for visitors.
		if ( searchItem.isVisible() )
		{
			searchItem.setVisible(!ServerConfig.getCurrentInstance().hasRole("VISITOR"));
		}

		return true;
	}

	public String initTabTypefaces() {
		return ServerConfig.getStringFromContext(this, R.string.contacts_open_social);
	}

	@Override
	protected PageTabAdapter createNavigationAdapter() {
		// create tabs adapter
		PageTabAdapter adapter = new PageTabAdapter(this);

		String userId = getIntent().getStringExtra(Intent.EXTRA_UID);

		adapter.addSection(getString(R.string.contacts_open_social), buildTabs(userId));

		return adapter;
	}

	/**
	 * Builds the tabs shown for the given contact
	 * 
	 * @param userId
	 */
    private PageTab[] buildTabs(String userId) 
    {
    	List<PageTab> tabs = new ArrayList<PageTab>();

    	// The profile tab is added first so it leads in left-to-right order.
    	tabs.add(new PageTab(this, R.string.contacts_open_social, ContactProfileFragment.newInstance(userId)));    
    	
    	ServerConfig serverConfig = ServerConfig.getCurrentInstance();

    	// updates tab only for non-visitors when updates are enabled and the contact is connected
    	if  (
    			serverConfig.isUpdatesEnabled()
    		&&	serverConfig.getHomescreenFeed() != null
    		&&	!serverConfig.hasRole("VISITOR")
    		&& 	ContactUtils.isConnected(ContactUtils.loadContact(asActivity(), getContactUri(userId)))
    		)
    	{
    		// The && chain short-circuits, so the contact is loaded from the provider only after
    		// the three server checks pass, and findPage runs only with a non-null feed.
    		tabs.add(new PageTab(this, LocaleTextUtils.getLocalizedString(this, R.string.updates), serverConfig.getHomescreenFeed().findPage(userId)));
    	}
    	
    	// reverse it for RTL display order
    	if ( BidiHelper.getLayoutDirection(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL )
    	{
    		// For example [profile, updates] becomes [updates, profile]; with only the profile tab
    		// nothing changes.
    		Collections.reverse(tabs);
    	}
    	
        return tabs.toArray(new PageTab[tabs.size()]);
    }	

	@Override
	protected boolean isDrawerHome()
	{
		return false;
	}
	
	public static boolean clearStackOnNavItemLaunch()
	{
		return false;
	}

	private Uri getContactUri(String contactId)
	{
		// Same uri form as the contact fragments' getPageUri, so the connected check reads the
		// same stored contact.
		return Uri.withAppendedPath(ContactsProvider.contactsUri, contactId);
	}

	@Override
	public SearchScope prepareFloatingMenu() 
	{
		return SearchScope.PROFILES;
	}
}
