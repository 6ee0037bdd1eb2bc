/*
 * Converts models and stored strings into Integer position keys and orders them numerically, so
 * entries can be compared by their position.
 */
package com.ibm.lotus.connections.mobile.services;

import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.pelrara.android.common.model.ModelObject;

public class PositionComparator implements ModelConverter
{
	public static final PositionComparator INSTANCE = new PositionComparator();
	
	@Override
	public Object convertModel(ModelObject model, boolean forSync)
	{
		return getPositionKey(model, forSync);
	}

	@Override
	public Object convertString(String key)
	{
		return parsePosition(key);
	}

	@Override
	public int compare(Object key1, Object key2)
	{
		// Both keys must be Integers, as produced by the two conversion methods; any other type
		// fails the cast.
		return ((Integer)key1).compareTo((Integer)key2);
	}

	/**
	 * Any model that is not an ActivityEntry gets position 0, so all such models compare equal.
	 */
	public Integer getPositionKey(ModelObject model, boolean forSyncKey)
	{
		int position = 0;
		
		if (model instanceof ActivityEntry)
		{
			position = ((ActivityEntry) model).getPositionAsInteger();
		}
		
		return position;
	}

	@Override
	public String getKey(Object o)
	{
		return o != null ? o.toString() : null;
	}
	
	public Integer parsePosition(String valueStr)
	{
		int position = 0;
		
		// Null or empty strings give 0; other non-numeric text makes parseInt throw
		// NumberFormatException.
		if (!TextUtils.isEmpty(valueStr))
		{
			position = Integer.parseInt(valueStr);
		}
		
		return position;
	}
}
