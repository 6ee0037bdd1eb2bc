/*
 * Keeps one static int of flag bits that callers set by OR-ing and test by masking.
 */
package com.pelrara.android.common;

/**
 * Process-wide bitmask of flags.
 *
 */
public class BitFlags
{

  private static int flags = 0;

  public static boolean isFlagSet(int flag)
  {
    return (flags & flag) > 0;
  }
  
  public static void setFlag(int flag)
  {
    flags |= flag;
  }

}
