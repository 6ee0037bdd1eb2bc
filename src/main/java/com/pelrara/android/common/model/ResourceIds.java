/*
 * Re-exposes identifiers from the common library's generated R class as constants grouped by kind:
 * three id resources under ModelCursorIds and the app_name string under StringIds.
 */
package com.pelrara.android.common.model;

public final class ResourceIds 
{
	public static final class ModelCursorIds 
	{
		public static final int ModelCursorAdapterId = com.pelrara.android.common.R.id.ModelCursorAdapterId;
		public static final int ModelCursorDataId = com.pelrara.android.common.R.id.ModelCursorDataId;
		public static final int ModelCursorObjectId = com.pelrara.android.common.R.id.ModelCursorObjectId;
	}
	
	public static final class StringIds 
	{
		public static final int app_name = com.pelrara.android.common.R.string.app_name; 
	}
}
