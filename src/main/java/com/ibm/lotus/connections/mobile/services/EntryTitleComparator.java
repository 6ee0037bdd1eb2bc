package com.ibm.lotus.connections.mobile.services;

import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Text;
import com.pelrara.android.common.model.ModelObject;

/**
 * Keys and orders model objects by their title string.
 */
public class EntryTitleComparator implements ModelConverter {
	
	/**
	 * Stateless, so one shared instance serves all callers.
	 */
	public static final EntryTitleComparator INSTANCE = new EntryTitleComparator();
	
    @Override
	public Object convertModel(ModelObject m, boolean local) {
		return titleOf(m, local);
	}
	
	@Override
	public Object convertString(String s) {
		return identityKey(s);
	}
	
	@Override
	public int compare(Object j1, Object j2) {
		// Both arguments must be non-null Strings. getTitle returns null for non-Entry or
		// untitled models, and compareTo then throws NullPointerException.
		String tj1 = (String) j1;
		String tj2 = (String) j2;
		
		return tj1.compareTo(tj2);
	}
	
	@Override
	public String getKey(Object j) {
		return (String) j;
	}
	
	public String identityKey(String s) {
		return s;
	}
	
	public String titleOf(ModelObject m, boolean local) {
		return getTitle(m);
	}
	
	/**
	 * Returns the title text of an Entry, or null if there is none.
	 */
	public String getTitle(ModelObject m) {
		if (m instanceof Entry) {
			Text text = ((Entry) m).getTitle();
			if (text != null) {
				return text.getText();
			}
		}
		return null;
	}
}
