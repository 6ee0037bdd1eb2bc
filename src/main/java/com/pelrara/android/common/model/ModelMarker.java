package com.pelrara.android.common.model;

/**
 * A marker interface for model types.
 * 
 */
public interface ModelMarker<T extends ModelObject> {

}
