/*
 * Accepts only image URLs containing a large-view or detail-view path segment, passing them on to
 * NullableTextConverter. Anything else throws IllegalArgumentException, also when read through
 * fromKey.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

public class LargeImageUrlAdapter extends NullableTextConverter {

    public static final LargeImageUrlAdapter INSTANCE = new LargeImageUrlAdapter();

    @Override
    public Object fromKey(String value) {
        return toStoredText(value);
    }

    @Override
    public String toStoredText(String value) {
        if (value.contains("/largeview_")) {
            return super.toStoredText(value);
        } else if (value.contains("/detailview_")) {
            return super.toStoredText(value);
        } else {
        	throw new IllegalArgumentException();
        }
    }
    
}
