package com.pelrara.android.common.logging.privacy;

import com.pelrara.android.common.logging.masking.RuleRegistry;
import com.pelrara.android.common.logging.masking.StringMasker;

/**
 * The registry of values that must not reach the logs as they are: the string masker's rules.
 */
public final class SensitiveDataRegistry
{
    private SensitiveDataRegistry()
    {
    }

    public static RuleRegistry getInstance()
    {
        return StringMasker.getInstance();
    }
}
