/*
 * Adapts a Profile to the ContactInfo getters by reading each value from the wrapped profile at
 * call time, some directly and some through ProfileHelper. The profile is held by reference and
 * never checked, so a null profile makes each getter throw NullPointerException. The phone getters
 * share one pattern: if the profile has a phone list, they pick the number of a given type and
 * return its value, otherwise null.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.profiles.model.PhoneNumber;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;

public class ProfileContactConverter extends ContactInfo{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	Profile profile;
	
	public ProfileContactConverter(Profile profile){
		
		this.profile = profile;
	}
	
	@Override
	public String getUserId(){
		return profile.getUid();
	}

	@Override
	public String getPhotoUrl(){
		return profile.getImageLink();
	}

	/** The profile's last update stands for the photo's. */
	@Override
	public long getPhotoTimestamp(){
		// Milliseconds since the epoch, or 0 when the profile has no update date.
		return profile.getUpdatedAsDate() == null ? 0 : profile.getUpdatedAsDate().getTime();
	}

	@Override
	public String emailAddress(){
		return profile.getEmailAddress();
	}
	
	@Override
	public String groupwareEmail(){
		
		return profile.getAlternateEmailAddress();
	}
	
	@Override
	public String telephoneNumber(){
		
		String telePhone = null;
		PhoneNumber phoneNumber;
		if(profile.getPhoneNumbers() != null)
		{
			// Looks up the number typed "work"; if there is no such entry, the result is null.
			phoneNumber = profile.getPhoneNumbers("work"); //$NON-NLS-1$
			if(phoneNumber != null)
				telePhone = phoneNumber.getValue();
		}
		return telePhone;
	}
	
	@Override
	public String mobileNumber(){
		
	    String mobile = null;
		PhoneNumber phoneNumber;
		if(profile.getPhoneNumbers() != null)
		{
			// The "cell" entry supplies the mobile number.
			phoneNumber = profile.getPhoneNumbers("cell"); //$NON-NLS-1$
			if(phoneNumber != null)
				mobile = phoneNumber.getValue();
		}
		return mobile;
	}
	
	@Override
	public String ipTelephoneNumber(){
		
		PhoneNumber phoneNumber;
		String ipPhone = null;
		if(profile.getPhoneNumbers() != null)
		{
			// The "x-ip" entry supplies the IP phone number.
			phoneNumber = profile.getPhoneNumbers("x-ip");//$NON-NLS-1$
			if(phoneNumber != null)
				ipPhone = phoneNumber.getValue();
		}
		return ipPhone;
	}
	
	@Override
	public String extensionNumber(){
		
		PhoneNumber phoneNumber;
		String extension = null;
		if(profile.getPhoneNumbers() != null)
		{
			// The extension is taken from the entry typed "fax".
			phoneNumber = profile.getPhoneNumbers("fax");//$NON-NLS-1$
			if(phoneNumber != null)
				extension = phoneNumber.getValue();
		}
		return extension;
	}
	
	@Override
	public String name(){
		
		// Display name, department and location text are computed by ProfileHelper from the whole
		// profile.
		return ProfileHelper.getDisplayName(profile);
	}
	
	@Override
	public String title(){
		return profile.getJobTitle();
	}
	
	@Override
	public String department(){
		return ProfileHelper.getDepartment(profile);
	}
	
	@Override
	public String getPostalAddress(){
    	
    	return ProfileHelper.getLocationText(profile);
    }
	
	public String getStreetAddress(){
    	
    	return profile.getStreetAddress();
    }
    public String getLocality(){
    	
    	return profile.getLocality();
    }
    public String getRegion(){
    	
    	return profile.getRegion();
    }
    public String getPostalCode(){
    	
    	return profile.getPostalCode();
    }
    
    public String getCountryName(){
    	
    	return profile.getCountryName();
    }
    public String getOrganizationName(){
    	
    	// Answers with the profile's given name as ProfileHelper resolves it.
    	return ProfileHelper.getGivenName(profile);
    }
    public String getDepartmentName(){
    	
    	// Answers with the family name as ProfileHelper resolves it.
    	return ProfileHelper.getFamilyName(profile);
    }
    public String getBlogUrl(){
    	
    	return profile.getBlogUrl();
    }
}
