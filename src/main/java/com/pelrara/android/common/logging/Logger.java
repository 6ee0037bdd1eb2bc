package com.pelrara.android.common.logging;

/**
 * Another name for {@link AppLogger}, used by some callers; there is one logger.
 */
public abstract class Logger extends AppLogger
{
}
