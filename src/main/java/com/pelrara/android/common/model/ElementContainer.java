/*
 * Model that holds a list of T elements and can create and add one.
 */
package com.pelrara.android.common.model;

import java.util.List;

public interface ElementContainer<T extends ModelObject> {
	public T createElements();
	public void addElements(T value);
	public List<T> getElements();
}
