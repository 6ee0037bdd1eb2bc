/*
 * Abstract cursor adapter typed by a storable model, built with a null context and cursor.
 */
package com.pelrara.android.common.model;

import android.widget.CursorAdapter;

@SuppressWarnings("deprecation")
public abstract class TypedCursorAdapter<T extends StorableModelObject> extends CursorAdapter {
	protected TypedCursorAdapter() {
		super(null, null);
	}
}
