/*
 * Presents a BusinessCard through the ContactInfo accessors by reading the matching card field on
 * each call, without caching.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import com.ibm.lotus.connections.mobile.profiles.model.BusinessCard;

public class BusinessCardContactInfo extends ContactInfo {
	private BusinessCard card;
	
	public BusinessCardContactInfo(BusinessCard card) {
		this.card = card;
	}
	
	@Override
	public String telephoneNumber() {
		return card.getWorkNum();
	}
	@Override
	public String mobileNumber() {
		return card.getMobileNum();
	}
	@Override
	public String extensionNumber() {
		// The extension slot is filled from the card's fax number.
		return card.getFaxNum();
	}
	@Override
	public String ipTelephoneNumber() {
		return null;
	}
	@Override
	public String emailAddress() {
		return card.getEmailAddress();
	}
	@Override
	public String groupwareEmail() {
		return card.getAlternateEmailAddress();
	}
	@Override
	public String name() {
		// The card's title must be non-null, since its text is read directly.
		return card.getTitle().getText();
	}
	@Override
	public String title() {
		return card.getJobTitle();
	}
	@Override
	public String department() {
		// Department is answered with the card's id.
		return card.getId();
	}

}
