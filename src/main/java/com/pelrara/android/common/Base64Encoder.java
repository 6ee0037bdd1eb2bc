package com.pelrara.android.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding on one line, without line breaks; {@link Base64Decoder} decodes it.
 */
public class Base64Encoder
{
    public static byte[] encode(byte[] source)
    {
        return Base64.encode(source, Base64.NO_WRAP);
    }

    public static String encode(String source)
    {
        return new String(encode(source.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
    }
}
