package com.pelrara.android.common;

/**
 * The name some callers use for the library's utility methods; they all live in {@link LotusUtils}.
 */
public class CommonUtils extends LotusUtils
{
}
