/*
 * Contract for turning model objects or strings into T, giving each object a key, and ordering
 * objects as a Comparator.
 */
package com.ibm.lotus.connections.mobile.services;

import com.pelrara.android.common.model.ModelObject;

import java.util.Comparator;

public interface ModelConverter<T> extends Comparator<Object> {

	public abstract T convertModel(ModelObject modelObject, boolean updateServer);
	public abstract T convertString(String string);
	public abstract String getKey(Object o);
	
}
