/*
 * Checked exception type that declares no fields or constructors of its own.
 */
package com.pelrara.android.common;

public class GenericException extends Exception {
}
