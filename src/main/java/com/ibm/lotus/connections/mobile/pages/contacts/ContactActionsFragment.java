/*
 * Shows a contact's info page with a table of actions for that contact. After the base class
 * handles a new model, the fragment adds a no-information label when both the phone and email
 * tables are empty, then rebuilds the action table with call, chat and meeting rows. Those rows
 * appear only when a particular external app package is installed, the contact is not the
 * signed-in user, the server config has the matching URI and some app handles the built intent.
 * Tapping a row rebuilds the intent, opens it through a chooser and finishes the host activity. A
 * socket timeout is retried once per fragment instance.
 */
package com.ibm.lotus.connections.mobile.pages.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.contacts.Contact;
import com.ibm.lotus.connections.mobile.model.adapter.ContactDetailsAdapter;
import com.ibm.lotus.connections.mobile.model.adapter.ContactInfo;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileContactInfoFragment;
import com.ibm.lotus.connections.mobile.providers.ContactsProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.TableViews;
import com.ibm.lotus.connections.mobile.support.TypefaceCache;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.support.settings.UcUrlHelper;
import com.pelrara.android.common.model.StorableModelObject;

import java.net.SocketTimeoutException;

public class ContactActionsFragment extends ProfileContactInfoFragment
{
    @SuppressWarnings("unused")
    private final static String COPYRIGHT =
        "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    " +
        "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA " +
        "ADP Schedule Contract with Example Corp.";

    /**
     * Set on the first socket timeout so that a second one is not retried; cleared only in
     * onCreate, so each fragment instance retries at most once.
     */
    private boolean retried;

    @Override
    protected StorableModelObject getHostModel()
    {
    	// Returns the base host model cast to Contact through getContact, so a model of any other
    	// type fails with a ClassCastException.
    	return getContact();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		retried = false;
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
	protected void onEntryChanged(StorableModelObject model)
	{
		super.onEntryChanged(model);
		
		// Checked after super.onEntryChanged so the tables already hold the new model's rows; the
		// label goes only into the phone table.
		if ( getPhoneTable().getChildCount() == 0 && getEmailTable().getChildCount() == 0 )
		{
			addNoInfoView(getPhoneTable());
		}

		refreshActions();
	}

	/** 
	 * Adds a "no information" label to the given table.
	 */
	private void addNoInfoView(TableLayout table) 
	{
		TextView labelText = (TextView) TableViews.createFieldView(getActivity(), getActivity().getResources().getString(R.string.no_information));
		labelText.setGravity(Gravity.CENTER);
		labelText.setPadding(0, 35, 0, 0);
		
		TableViews.addTableRow(table, labelText);
		// Passes the phone divider id because the label row was added to the phone table.
		updateDividerVisibility(table, R.id.phone_numbers_divider);		
	}

	/**
	 * Adds available actions to the action list.
	 */
	private void refreshActions() 
	{
		TableLayout tableLayout = getContactTable();
		// Cleared first because this runs on every entry change; without it, each change would
		// append another set of action rows.
		tableLayout.removeAllViews();	
		
		// Actions are skipped when the contact's object id equals the active account's user id,
		// that is, for the user's own contact.
		if ( isUcCentralInstalled() && !AccountManager2.getActiveAccount().getUserId().equals(getContactFromData().getObjectId()) )
		{
		    // Each action is offered only when an intent can be built for it and some installed
		    // activity handles that intent; the order of the three checks fixes the row order
		    // call, chat, meeting.
		    Intent intent = UcUrlHelper.buildIntent(UcUrlHelper.callType, getContactFromData());
		    
		    if ( intent != null && IntentUtils.hasHandlers(intent) )
		    {
		    	TableViews.addTableRow(tableLayout, createCallView());		    	
		    }
		    
		    intent = UcUrlHelper.buildIntent(UcUrlHelper.chatType, getContactFromData());
		    
		    if ( intent != null && IntentUtils.hasHandlers(intent) )
		    {
		    	TableViews.addTableRow(tableLayout, createChatView());		    	
		    }
		    
		    intent = UcUrlHelper.buildIntent(UcUrlHelper.meetType, getContactFromData());
		    
		    if ( intent != null && IntentUtils.hasHandlers(intent) )
		    {
		    	TableViews.addTableRow(tableLayout, createMeetingView());
		    }
		    
		    // Runs after all rows are added so it applies to whichever row ended up last.
		    TableViews.applyLastRowMargins(tableLayout);
		}
	}

	private boolean isUcCentralInstalled()
	{
		boolean result = false;
		
		try
		{
			// getPackageInfo throws PackageManager.NameNotFoundException when the package is
			// absent; the catch turns that, or any other exception, into false.
			getActivity().getPackageManager().getPackageInfo("com.att.uccentral", 0);
			result = true;
		}
		catch ( Exception e)
		{
		}
		
		return result;
	}

	private View createCallView()
	{
	    // Returns null when the server config has no call URI, so the row depends on this config
	    // value as well as on the handler check in refreshActions; the chat and meeting views
	    // below follow the same pattern.
	    return ((TextUtils.isEmpty(ServerConfig.getCurrentInstance().getCallUri()))) ? null
	            : TableViews
	                    .createStyledStringRow(getActivity(), R.string.call_string, new ContactActionClickListener(UcUrlHelper.callType), R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
	}
	
	private View createChatView() 
	{
	    return ((TextUtils.isEmpty(ServerConfig.getCurrentInstance().getChatUri()))) ? null
	            : TableViews
	                    .createStyledStringRow(getActivity(), R.string.start_chat, new ContactActionClickListener(UcUrlHelper.chatType),
	                            R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
	}
	
	private View createMeetingView()
	{
	    return ((TextUtils.isEmpty(ServerConfig.getCurrentInstance().getMeetUri()))) ? null : TableViews
	            .createStyledStringRow(getActivity(), R.string.start_meeting, new ContactActionClickListener(UcUrlHelper.meetType),
	                    R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
	}

    @Override
    public Uri getPageUri() {
        return Uri.withAppendedPath(ContactsProvider.contactsUri, entryId);
    }

    @Override
    protected StorableModelObject createModel()
    {
        return new Contact();
    }

    @Override
    protected void handleGenericFailure(boolean forUpdate, String description, Bundle errorInfo) {
        // A timeout is retried once by calling refreshData again; after that, only a failed update
        // shows a network error and a repeated timeout on a non-update is dropped silently. Other
        // failures go to the base handler.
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

    /**
     * 
     * @return Contact this fragment represents
     */
    private Contact getContactFromData() {
    	// Casts the inherited entry field to Contact without a type check.
    	return (Contact)entry;
    }

    /**
     * Starts the contact action of the given type when it is tapped.
     */
    private class ContactActionClickListener implements View.OnClickListener
    {
        /**
         * One of UcUrlHelper's callType, chatType or meetType, fixed when the row is created.
         */
        private String actionType;
        
        public ContactActionClickListener(String actionType)
        {
            super();
            this.actionType = actionType;
        }

        @Override
        public void onClick(View v) 
        {
            // The intent is rebuilt at tap time from the current entry instead of reusing the one
            // checked in refreshActions.
            Intent intent = UcUrlHelper.buildIntent(actionType, getContactFromData());
            
            if (intent != null)
            {
            	intent = IntentUtils.createChooserIntent(null, true, intent);
            }
            
            if ( intent != null  )
            {
            	startActivity(intent);
                // Finishing the host activity removes this screen from the back stack once the
                // chosen app has been started.
                getActivity().finish();
            }
            else
            {
                // Shown when either the intent or its chooser wrapper could not be built.
                Toast.makeText(v.getContext(), R.string.contacts_application_unavailable, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected String getSortOrder() {
        return null;
    }

	protected Contact getContact()
	{
		return (Contact)super.getHostModel();
	}

    @Override
    protected ContactInfo toConnection(StorableModelObject model)
	{
    	return new ContactDetailsAdapter((Contact)model);
	}

}
