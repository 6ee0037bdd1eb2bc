/*
 * Declares a final class with no members.
 */
package com.pelrara.android.common.model;

public final class ModelHelper {
}
