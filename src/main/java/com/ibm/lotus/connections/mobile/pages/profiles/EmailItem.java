package com.ibm.lotus.connections.mobile.pages.profiles;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;

/**
 * One e-mail address of a person with the label it is shown under: either a label given as text
 * or a string resource (e-mail, groupware e-mail).
 */
public class EmailItem {

    private final String label;
    private final int labelResId;
    private final String address;

    public EmailItem(String label, String address) {
        this.label = label;
        this.labelResId = 0;
        this.address = address;
    }

    public EmailItem(int labelResId, String address) {
        this.label = null;
        this.labelResId = labelResId;
        this.address = address;
    }

    public String getLabel() {
        if (label == null && labelResId != 0) {
            return ConnectionsApplication.getAppContext().getString(labelResId);
        }
        return label;
    }

    public String getAddress() {
        return address;
    }
}
