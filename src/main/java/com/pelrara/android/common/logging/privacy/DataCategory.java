package com.pelrara.android.common.logging.privacy;

import com.pelrara.android.common.logging.masking.Replacer;
import com.pelrara.android.common.logging.masking.SimpleReplacer;

/**
 * The category of plain personal data (user names, ids): every occurrence of the registered value
 * is replaced, as {@link SimpleReplacer} does.
 */
public final class DataCategory
{
    private DataCategory()
    {
    }

    public static Replacer getInstance()
    {
        return SimpleReplacer.getInstance();
    }
}
