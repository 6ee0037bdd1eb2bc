/*
 * Adapts a Contact to the ContactInfo accessors, reading each field from the contact on every call
 * and routing names through ContactUtils. Besides the single-number accessors it exposes the
 * contact's full phone list, converted to PhoneItem entries.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import com.ibm.lotus.connections.mobile.contacts.Contact;
import com.ibm.lotus.connections.mobile.contacts.PhoneNumber;
import com.ibm.lotus.connections.mobile.pages.contacts.ContactUtils;
import com.ibm.lotus.connections.mobile.pages.profiles.PhoneItem;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailsAdapter extends ContactInfo {
	private Contact contact;
	
	public ContactDetailsAdapter(Contact contact) {
		this.contact = contact;
	}
	
	@Override
	public int countPhones() {
		// A missing phone list counts as zero phones rather than failing.
		return contact.getPhoneNumbers() != null ?
				contact.getPhoneNumbers().size() : 0;
	}
	
	@Override
	public String telephoneNumber() {
		return contact.getTelephone();
	}

	@Override
	public String mobileNumber() {
		return contact.getMobile();
	}

	@Override
	public String extensionNumber() {
		// The extension slot is filled from the contact's fax number.
		return contact.getFax();
	}

	@Override
	public String ipTelephoneNumber() {
		return null;
	}

	@Override
	public String emailAddress() {
		return contact.getEmailAddress();
	}

	@Override
	public String groupwareEmail() {
		return null;
	}

	@Override
	public String name() {
		return ContactUtils.getDisplayNameOrEmail(contact);
	}

	@Override
	public String title() {
		return contact.getJobTitle();
	}

	@Override
	public String department() {
		// Department is answered with the contact's connectedToId.
		return contact.getConnectedToId();
	}
	
	@Override
	public List<PhoneItem> getOtherPhones() {
		// Always returns a new list, empty when the contact has no phone numbers, so callers need
		// no null check; each entry copies one number's title and phone.
		List<PhoneItem> loadedPhonesList = new ArrayList<PhoneItem>();
		if (contact.getPhoneNumbers() != null) {
			for (PhoneNumber phoneItem: contact.getPhoneNumbers()) {
				loadedPhonesList.add(new PhoneItem(phoneItem.getTitle(), phoneItem.getPhone()));
			}
		}
		return loadedPhonesList;
	}
	
	public String getFirstName() {
		return ContactUtils.getFirstName(contact);
	}
	public String getLastName() {
		return ContactUtils.getLastName(contact);
	}

}
