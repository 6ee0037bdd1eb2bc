/*
 * Header for a business card that handles the dial, email and message menu items. It turns off
 * favorites, sharing and saving as a contact. It supplies no contact-sync account, and applying to
 * an account does nothing. The model, page URI and contact-info adapter match the detail page for
 * the same card.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.profiles.model.BusinessCard;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.pelrara.android.common.model.StorableModelObject;

public class BusinessCardFragment extends ProfileFragmentBase {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items report true; any other id returns whatever the base class decides.
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.dial_phone:
			dialPhone();
			break;

		case R.id.send_email:
			sendEmail();
			break;

		case R.id.send_message:
			sendMessage();
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	@Override
	public boolean supportsFavorites() {
		return false;
	}
	
	
	@Override
	protected boolean canShare() {
		return false;
	}

	@Override
	protected boolean canSaveContact() {
		return false;
	}

	@Override
	protected com.ibm.lotus.connections.mobile.account.ContactSyncer getAccount() {
		// With no account returned, this page has nothing to sync contacts into.
		return null;
	}

	@Override
	protected void applyToAccount(com.ibm.lotus.connections.mobile.account.ContactSyncer acct)
			throws RemoteException, OperationApplicationException {
	}

	@Override
	protected StorableModelObject createModel() {
		return new BusinessCard();
	}

	@Override
	public Uri getPageUri() {
		
		return Uri.withAppendedPath(ProfilesProvider.businessCardUri, getEntryId());
	}

	@Override
	protected com.ibm.lotus.connections.mobile.model.adapter.ContactInfo toConnection(StorableModelObject model) {
		return new com.ibm.lotus.connections.mobile.model.adapter.BusinessCardContactInfo((BusinessCard)model);
	}
}
