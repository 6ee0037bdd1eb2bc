/*
 * Header fragment of a contact's profile page, loading one contact by its id from the contacts
 * provider. Each finished load goes through onEntryLoaded: an empty cursor shows only a name card
 * built from the host activity's "name" extra, while a cursor with rows is passed to the base
 * class. When the model changes, contacts that are not connected get their photo redrawn with a
 * stroked frame whose fill depends on edit mode. Saving to the device account goes through a new
 * PersonSyncer fed with a ContactDetailsAdapter, and a socket timeout is retried once per fragment
 * instance.
 */
package com.ibm.lotus.connections.mobile.pages.contacts;

import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.Loader;
import android.widget.ImageView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.account.ContactSyncer;
import com.ibm.lotus.connections.mobile.account.PersonSyncer;
import com.ibm.lotus.connections.mobile.contacts.Contact;
import com.ibm.lotus.connections.mobile.model.adapter.ContactDetailsAdapter;
import com.ibm.lotus.connections.mobile.model.adapter.ContactInfo;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileFragmentBase;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.ContactsProvider;
import com.pelrara.android.common.model.StorableModelObject;

import java.net.SocketTimeoutException;

public class ContactInfoFragment extends ProfileFragmentBase
{
    @SuppressWarnings("unused")
    private final static String COPYRIGHT =
        "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    " +
        "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA " +
        "ADP Schedule Contract with Example Corp.";

    private boolean retried;
    
    @Override 
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) 
    {
    	// Forwards every finished load to onEntryLoaded so the empty-cursor check below is never
    	// bypassed.
    	onEntryLoaded(loader,cursor);
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retried = false;
    }

    @Override
    protected ContactSyncer getAccount()
    {
        return new PersonSyncer();
    }

    @Override
    protected void applyToAccount(ContactSyncer accountContact) throws RemoteException, OperationApplicationException
    {
        // Wraps the current entry in a ContactDetailsAdapter, the same wrapper toConnection
        // builds, before handing it to the syncer.
        accountContact.addContact(new ContactDetailsAdapter((Contact) entry));
    }

    @Override 
    public int getTitleResId() 
    {
        return R.string.info;
    }

    @Override 
    public int getContainerId() 
    {    
        return R.id.contacts_info_container;
    }

	@Override
	public void onEntryLoaded(Loader<Cursor> loader, Cursor cursor) {
		// A cursor with no rows means nothing was found at the page uri, so the base class never
		// sees it and only the name card is bound.
		if( cursor.getCount() < 1) {
			showNameCard();
		} else {
			super.onEntryLoaded(loader, cursor);
		}
	}
	
	@Override
	protected void onEntryChanged(StorableModelObject model) 
	{
		super.onEntryChanged(model);
		
    	Contact contact = (Contact)model;
		
		// Only contacts that are not connected get the photo redrawn here; connected ones keep
		// what super.onEntryChanged shows.
		if (!ContactUtils.isConnected(contact))
		{
	    	int strokeWidthDpId = R.dimen.profile_header_image_stroke_size;
	    	int strokeColorId = R.color.WHITE;
	    	// While editing, the fill uses the CARTER_BLACK54 color resource; otherwise 0 is
	    	// passed in place of a resource id.
	    	int fillColorTransparent = isEditing() ? R.color.CARTER_BLACK54 : 0;

	        ProfileHelper.showPhoto((ImageView) contentView.findViewById(R.id.itemIcon),
	                ContactUtils.getPhotoUrlOrDefault(contact), ProfileHelper
	                        .createStrokedCallback(strokeWidthDpId, strokeColorId, fillColorTransparent));			
		}	
		
	}
	
	private void showNameCard() {
		// The name comes from the activity's intent extras, and the other two card fields are
		// passed as null.
		String name = getActivity().getIntent().getExtras().getString("name");
		ContactUtils.bindContactCard(contentView, name, null, null);
	}
	
    @Override
    public Uri getPageUri() {
        return Uri.withAppendedPath(ContactsProvider.contactsUri, entryId);
    }

    @Override
    protected StorableModelObject createModel() {
        return new Contact();
    }

    @Override
    protected void handleGenericFailure(boolean forUpdate, String description,
            Bundle errorInfo) {
        // Same single retry as the other contact fragments: the first timeout refreshes again, and
        // a repeat reports an error only for updates.
        if (isExceptionOfType(SocketTimeoutException.class, description))
        {
            if (!retried)
            {
                retried = true;
                refreshData(3, forUpdate);
            }
            else if (forUpdate)
            {
                showNetworkError();
            }            
        }
        else
        {
            super.handleGenericFailure(forUpdate, description, errorInfo);
        } 
    }

    @Override
    protected String getSortOrder() {
        return null;
    }
    
	@Override
	protected String getPageTitle()
	{
		// This uses the base class connection field, not the loaded entry; until the entry loads,
		// the page's own title, as the profile's header page has at its start.
		return connection != null ? connection.getDisplayName() : super.getPageTitle();
	}

    @Override
    protected ContactInfo toConnection(StorableModelObject model)
    {
        return new ContactDetailsAdapter((Contact)model);
    }

	@Override
	protected boolean canShare() 
	{
		return false;
	}

}
