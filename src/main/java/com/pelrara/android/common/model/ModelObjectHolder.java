/*
 * Exposes the model object of type T that an implementer holds.
 */
package com.pelrara.android.common.model;

public interface ModelObjectHolder<T extends ModelObject> {
	public T getModelObject();
}
