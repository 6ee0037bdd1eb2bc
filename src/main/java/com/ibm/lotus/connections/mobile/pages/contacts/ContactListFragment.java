/*
 * Lists the stored contacts from the contacts provider, with a header row for the user's own
 * profile at the top. Rows are bound from Contact models through ContactUtils and ordered by
 * display name, falling back to full name; tapping a row opens that contact's page by id. A socket
 * timeout is retried once per fragment instance, the options menu is shown, and the list supports
 * favorites.
 */
package com.ibm.lotus.connections.mobile.pages.contacts;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.contacts.Contact;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.ContactsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

import java.net.SocketTimeoutException;

public class ContactListFragment extends BaseListFragment {
    @SuppressWarnings("unused")
    private final static String COPYRIGHT =
        "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    " +
        "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA " +
        "ADP Schedule Contract with Example Corp.";

    /**
     * Set on the first timeout and cleared only in onCreate, so a second timeout is not retried.
     */
    private boolean retried;

	@Override 
    public int getContainerId() {
        return R.id.contacts_container;
    }

    @Override
    public String getTitle3() 
    {
    	return ServerConfig.getStringFromResources(getResources(), R.string.contacts_open_social);
    }

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	listView.addHeaderView(ProfileHelper.createMyProfileHeader(getActivity(), container)); 
        ((ListView) listView).setDivider(null);
        listView.setSelectionFromTop(R.drawable.empty_profile, R.string.get_started, R.string.add_contacts);
    }    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retried = false;
    }

    @Override
    protected StorableModelObject createModel() {
        return new Contact();
    }

    @Override
    public void bindItem(StorableModelObject model, View v) {
        Contact person = (Contact) model;
        ContactUtils.bindContactView(v, person);        
    }

    @Override
    protected int getItemLayout() {
        return R.layout.list_item_person;
    }

	@Override
	public Uri getPageUri() 
	{
		return ContactsProvider.contactsUri;
	}

    @Override
    protected String getSortOrder() {
        // SQL coalesce takes DISPLAYNAME when it is not null and FULLNAME otherwise; for example a
        // row with no display name and full name "Bo" sorts as "Bo", ahead of a row whose display
        // name is "Cy".
        return "coalesce(DISPLAYNAME, FULLNAME)";
    }

	@Override
	public void onItemClick(ExtendedListView l, View v, int position, long id) 
	{
		// Reads the cursor row at the clicked position back into a Contact and opens it by its id,
		// so only the id travels to the next screen.
		Contact contact = (Contact)readModel((Cursor)l.getItemAtPosition(position));
		ContactUtils.startShowContact(getActivity(), contact.getId());
	}

    @Override
    protected void handleGenericFailure(boolean forUpdate, String description, Bundle errorInfo) {
        if (isExceptionOfType(SocketTimeoutException.class, description))
        {
            if (!retried)
            {
                retried = true;
                // refreshData is called once more with the same forUpdate flag; after the retry,
                // only an update timeout shows a network error.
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
	protected boolean shouldShowOptionsMenu() 
	{
		return true;
	}

	@Override
	public boolean supportsFavorites() 
	{
		return true;
	}
}
