/*
 * Accepts only image URLs containing a medium-view or gallery-view path segment, passing them on
 * to NullableTextConverter. Anything else throws IllegalArgumentException, also when read through
 * fromKey.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

public class MediumImageUrlAdapter extends NullableTextConverter {

    public static final MediumImageUrlAdapter INSTANCE = new MediumImageUrlAdapter();

    @Override
    public Object fromKey(String value) {
        return toStoredText(value);
    }

    @Override
    public String toStoredText(String value) {
        if (value.contains("/mediumview_")) {
            return super.toStoredText(value);
        } else if (value.contains("/galleryview_")) {
            return super.toStoredText(value);
        } else {
        	throw new IllegalArgumentException();
        }
    }
    
}
