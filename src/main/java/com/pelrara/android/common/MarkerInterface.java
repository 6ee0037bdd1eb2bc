/*
 * Empty interface declaring no methods, so implementing it adds only a type.
 */
package com.pelrara.android.common;

public interface MarkerInterface {
}
