/*
 * Cursor wrapper typed by a storable model and built over a null cursor.
 */
package com.pelrara.android.common.model;

import android.database.CursorWrapper;

public class ProxyChannel<T extends StorableModelObject> extends CursorWrapper {
	protected ProxyChannel() {
		super(null);
	}
}
