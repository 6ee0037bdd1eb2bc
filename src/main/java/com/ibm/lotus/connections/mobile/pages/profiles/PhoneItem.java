package com.ibm.lotus.connections.mobile.pages.profiles;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;

/**
 * One phone number of a person with the label it is shown under: either a label given as text
 * (a number the contact names itself) or a string resource (office, mobile, IP telephone).
 */
public class PhoneItem {

    private final String label;
    private final int labelResId;
    private final String number;

    public PhoneItem(String label, String number) {
        this.label = label;
        this.labelResId = 0;
        this.number = number;
    }

    public PhoneItem(int labelResId, String number) {
        this.label = null;
        this.labelResId = labelResId;
        this.number = number;
    }

    public String getLabel() {
        if (label == null && labelResId != 0) {
            return ConnectionsApplication.getAppContext().getString(labelResId);
        }
        return label;
    }

    public String getNumber() {
        return number;
    }
}
