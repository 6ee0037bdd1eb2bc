package com.pelrara.android.common.logging.privacy;

import com.pelrara.android.common.logging.masking.LogMasker;

/**
 * Hides registered sensitive values in text bound for the log, through {@link LogMasker}.
 */
public final class LogObfuscator
{
    private static final LogObfuscator instance = new LogObfuscator();

    private LogObfuscator()
    {
    }

    public static LogObfuscator getInstance()
    {
        return instance;
    }

    public String obfuscate(String value)
    {
        return LogMasker.getInstance().maskString(value);
    }
}
