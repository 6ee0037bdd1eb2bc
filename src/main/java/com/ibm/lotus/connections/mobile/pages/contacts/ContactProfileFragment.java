/*
 * Profile page for a single contact, identified by the uid argument set in newInstance and turned
 * into a contacts-provider uri by getPageUri. It shows a ContactInfoFragment as header and one
 * section holding a ContactActionsFragment. The options menu adds a profile item that is visible
 * only for a connected contact and opens the profile of the id it is connected to. getContact
 * reloads the contact through ContactUtils on each call; nothing is cached here.
 */
package com.ibm.lotus.connections.mobile.pages.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.contacts.Contact;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileSectionsPage;
import com.ibm.lotus.connections.mobile.providers.ContactsProvider;
import com.pelrara.android.common.LotusUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail view used to display the profile information of a single contact
 */
public class ContactProfileFragment extends ProfileSectionsPage {

    @Override
    protected boolean shouldShowOptionsMenu()
    {
    	return true;
    }
    /**
     * getPageUri reads the uid back from these arguments, so instances must be created here or
     * given the same EXTRA_UID argument.
     */
    public static ContactProfileFragment newInstance(String uid) {
        ContactProfileFragment fragment = new ContactProfileFragment();
        Bundle arguments = new Bundle();
        arguments.putString(Intent.EXTRA_UID, uid);
        fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) 
	{
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.profile_menu, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Skipped when the fragment is detached, since loading the contact needs the activity.
		if ( getActivity() != null ) 
		{
			Contact contact = getContact();
	    	// Hidden both when no contact is found and when the contact is not connected.
	    	menu.findItem(R.id.menu_profile).setVisible((contact != null ? ContactUtils.isConnected(contact) : false));		
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        boolean startedActivity = false;

        switch (item.getItemId())
        {
            case R.id.menu_profile:
            	Contact contact = getContact();
            	if (contact != null)
            	{
            		LotusUtils.startActivitySafely(getActivity(), ProfileHelper.createProfileIntent(getActivity(), contact.getConnectedToId()));
            		// Returns true when the contact exists, marking the item as handled.
            		startedActivity = true;
            	}
            	break;
            default:
            	startedActivity = super.onOptionsItemSelected(item);
        }
        
        return startedActivity;
	}

	@Override
	protected Fragment createHeaderFragment() {
		return new ContactInfoFragment();
	}

	@Override
	protected List<List<Fragment>> buildFavoriteItem() {
		List<List<Fragment>> result= new ArrayList<List<Fragment>>();
		
		// A single group with a single fragment, the contact actions list.
		result.add(fragmentList(new ContactActionsFragment()));
		
		return result;
	}

	@Override
	public Uri getPageUri() {
		return Uri.withAppendedPath(ContactsProvider.contactsUri, getArguments().getString(Intent.EXTRA_UID));
	}

	/**
	 * 
	 * @return Contact model object for the current page
	 */
	private Contact getContact()
	{
		return ContactUtils.loadContact(getActivity(), getPageUri());
	}
}
