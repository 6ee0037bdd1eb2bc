/*
 * Describes a contact through abstract accessors for name, title, department, four phone fields
 * and two email fields, and derives display values from them. getPhoneItem and getEmailItem each
 * pick one value by a fixed preference, while countPhones and countEmails count every non-empty
 * field, so a count can exceed what the picker can return. User id, photo, postal address and
 * other phones default to empty values for subclasses to override.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.profiles.EmailItem;
import com.ibm.lotus.connections.mobile.pages.profiles.PhoneItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public abstract class ContactInfo {

    public abstract String name();
    public abstract String title();
    public abstract String department();

    public abstract String telephoneNumber();
    public abstract String mobileNumber();
    public abstract String extensionNumber();
    public abstract String ipTelephoneNumber();
    
    public abstract String emailAddress();
    public abstract String groupwareEmail();

    public String getDisplayName() {
        return name();
    }

    public String getDisplaySubtitle() {
        return title();
    }

    /**
     * No user id, photo or photo time by default; subclasses backed by a profile override them.
     */
    public String getUserId() {
        return null;
    }

    public String getPhotoUrl() {
        return null;
    }

    /** When the photo last changed, in milliseconds; 0 when unknown. */
    public long getPhotoTimestamp() {
        return 0;
    }

    public String getPostalAddress() {
    	return null;
    }

    /**
     * Returns the first non-extension phone we can find or null
     * @return the PhoneItem for the resource, null if no non-extension phone is found
     */
    public PhoneItem getPhoneItem() {
        // Preference is telephone, then mobile, then IP telephone. The extension is never picked,
        // so a contact with only an extension gets null here while countPhones returns 1.
        PhoneItem phoneItem = null;
        if (!TextUtils.isEmpty(telephoneNumber()))
            phoneItem = new PhoneItem(R.string.telephoneNumber, telephoneNumber());
        else if (!TextUtils.isEmpty(mobileNumber()))
            phoneItem = new PhoneItem(R.string.mobileNumber, mobileNumber());
        else if (!TextUtils.isEmpty(ipTelephoneNumber()))
            phoneItem = new PhoneItem(R.string.ipTelephoneNumber, ipTelephoneNumber());
        // Don't display extension-only numbers
        return phoneItem;
    }
    
    public List<PhoneItem> getOtherPhones() {
        // Returns a new empty list on each call, so a caller adding to it does not change what
        // later calls return.
        return new ArrayList<PhoneItem>(); 
    }
    
    public int countPhones() {
        // Counts every non-empty phone field, extension included. For example, with telephone and
        // extension set this gives 2, while getPhoneItem returns only the telephone.
        int phoneCount = 0;
        if (!TextUtils.isEmpty(telephoneNumber()))
            phoneCount += 1;
        if (!TextUtils.isEmpty(mobileNumber()))
            phoneCount += 1;
        if (!TextUtils.isEmpty(extensionNumber()))
            phoneCount += 1;
        if (!TextUtils.isEmpty(ipTelephoneNumber()))
            phoneCount += 1;
        return phoneCount;
    }
    
    public EmailItem getEmailItem() {
        // The primary email address wins over the groupware one. The result is null when both are
        // null or empty.
        EmailItem emailItem = null;
        if (!TextUtils.isEmpty(emailAddress()))
            emailItem = new EmailItem(R.string.email, emailAddress());
        else if (!TextUtils.isEmpty(groupwareEmail()))
            emailItem = new EmailItem(R.string.groupwareEmail, groupwareEmail());
        return emailItem;
    }
    
    public int countEmails() {
        int emailCount = 0;
        if (!TextUtils.isEmpty(emailAddress()))
            emailCount += 1;
        if (!TextUtils.isEmpty(groupwareEmail()))
            emailCount += 1;
        return emailCount;
    }
    
}
