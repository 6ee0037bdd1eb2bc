/*
 * Single-method callback that reports whether some condition is enabled.
 */
package com.pelrara.android.common.logging;

public interface LogCondition
{
	boolean isEnabled();
}
