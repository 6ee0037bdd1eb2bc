/*
 * Shows a business card's contact details, narrowing the host model to BusinessCard and building
 * address text from its fields. When the launching intent carries no data id, it falls back to the
 * active user's id, so it then shows the signed-in user's own card. createModel, getPageUri and
 * toConnection tie the page to the business-card provider URI and to the business-card
 * contact-info adapter.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.profiles.model.BusinessCard;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.StorableModelObject;

public class BusinessCardDetailFragment extends ProfileContactInfoFragment {
	@Override
	protected StorableModelObject getHostModel() {
		
		return getBusinessCard();
	}
	
	/**
	 * The cast assumes the base class loaded a BusinessCard, which createModel guarantees for
	 * models it creates.
	 */
	protected BusinessCard getBusinessCard() {
		
		return (BusinessCard)super.getHostModel();
	}

	@Override
	protected String getAddress() {
		
		StringBuilder address = new StringBuilder();
		
		BusinessCard card = getBusinessCard();
		
		appendText(address, card.getLocality());
		appendText(address, card.getRegion());
		appendText(address, card.getPostalCode());
		appendText(address, card.getCountryName());
		
		return address.toString();
	}
	
	@Override
	protected String getAddressLine() {
		
		StringBuilder address = new StringBuilder();
		
		BusinessCard card = getBusinessCard();
		
		appendSeparated(address, card.getLocality(), ", ");
		appendText(address, card.getRegion());
		appendSeparated(address, card.getPostalCode(), "\n");
		appendSeparated(address, card.getCountryName(), "\n");
		appendFormatted(address, R.string.location_building, card.getBuilding(), " ");
		appendFormatted(address, R.string.location_floor, card.getFloor(), " ");
		appendFormatted(address, R.string.location_office, card.getOfficeNumber(), " ");
		
		String addressLines = address.toString();
		
		// Drop a trailing line break or comma
		if(addressLines.endsWith("\n") || addressLines.endsWith(",")){
			// Only one character is removed, so at most one trailing separator is trimmed.
			address.delete(address.length()-1,address.length());
			addressLines = address.toString();
		}
		return addressLines;
	}
	@Override
	protected String getDataUriFromIntent(Intent intent) {
		String ret = super.getDataUriFromIntent(intent);
		// A null data id means no card was named, so the active account's user id is used instead.
		if (ret == null) {
			ret = AccountManager2.getActiveUserId();
		}

		return ret;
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
	protected com.ibm.lotus.connections.mobile.model.adapter.ContactInfo toConnection(
			StorableModelObject model) {
		// The model must be a BusinessCard or this cast throws ClassCastException.
		return new com.ibm.lotus.connections.mobile.model.adapter.BusinessCardContactInfo((BusinessCard)model);
	}

}
