/*
 * Decodes Base64 text held as bytes into raw bytes. decodeBlock runs a four-step state machine
 * over the input, and decode sizes an output array from the input and then runs decodeBlock over
 * the whole input in one pass.
 */
package com.pelrara.android.common;

public class Base64Decoder
{
  /**
   * Characters outside the alphabet are skipped without changing state, and the first '=' stops
   * the loop. The result packs midstate into bits 40 and up, state into bits 32 to 39, and the
   * count of bytes written into the low 32 bits. Example: "TWE=" yields values 19, 22 and 4,
   * writes 77 and 97, then stops at '='.
   */
  public static long decodeBlock(byte[] dst, int dstOffset, byte[] src, int srcOffset, int srcLength, int prevState)
  {
    // prevState carries the leftover bits above bit 8 and the step (0 to 3) in the low 8 bits; 0
    // starts fresh.
    int midstate = prevState >> 8;
    int state = prevState & 0xFF;

    long res = 0;
    int decodedLength = dstOffset;

    int idx = srcOffset;

    for (int len = srcLength; len-- > 0;)
    {
      int x;
      int c = src[idx++];

      if ('=' == c)
      {
        // padding ends the block and resets the state
        midstate = 0;
        state = 0;
        break;
      }
      else
      {
        if ((x = decodeValue((byte)c)) != -1)
        {
          switch (state)
          {
          case 0:
            midstate = x << 2;
            state++;
            break;
          case 1:
            dst[decodedLength++] = (byte)(midstate | (x >> 4));
            midstate = x << 4;
            state++;
            break;
          case 2:
            // midstate can exceed eight bits here, so the (byte) cast keeps only the low eight;
            // for "TWE=" this is 352 | 1 = 353, stored as 97.
            dst[decodedLength++] = (byte)(midstate | (x >> 2));
            midstate = x << 6;
            state++;
            break;

          case 3:
            midstate |= x;
            dst[decodedLength++] = (byte)midstate;

            state = 0;

            break;
          }
        }
        // endif
      }
      // endif
    }
    // endfor

    res = (decodedLength - dstOffset);
    res = ((((long)midstate) << 40) | (((long)state) << 32) | res);

    return res;
  }

  /**
   * Maps A-Z to 0-25, a-z to 26-51, 0-9 to 52-61, '+' to 62 and '/' to 63, and any other byte to
   * -1; for example 'c' gives 26 + 2 = 28.
   */
  static int decodeValue(byte c)
  {
    int result;

    int rawC = (char)c;

    if ((rawC <= 'Z') && (rawC >= 'A'))
    {
      result = rawC - 'A';
    }
    else if ((rawC <= 'z') && (rawC >= 'a'))
    {
      result = 26 + (rawC - 'a');
    }
    else if ((rawC <= '9') && (rawC >= '0'))
    {
      result = 52 + (rawC - '0');
    }
    else
    {
      switch (rawC)
      {
      case '+':
        result = 62;
        break;
      case '/':
        result = 63;
        break;
      default:
        result = -1;
      }
    }

    return result;
  }

  public static byte[] decode(byte[] source)
  {
    byte[] bytes;
    if (source == null || source.length == 0)
    {
      bytes = new byte[0];
    }
    else
    {
      int endPos = source.length;
      do
      {
        // Steps endPos back past the trailing '=' characters so they are not counted below.
        --endPos;
      }
      while (source[endPos] == '=');

      int padCount = 0;
      for (int i = 0; i <= endPos; i++)
      {
        if (decodeValue(source[i]) == -1)
        {
          padCount++;
        }
      }
      // Trace for "TWE=": endPos is 2 and padCount is 0, so (4 * 6 >> 3) - 4 + 1 + 2 gives 2
      // output bytes.
      int decodedSize = (((source.length - padCount) * 6 >> 3) - source.length) + 1;
      decodedSize += endPos;

      bytes = new byte[decodedSize];

      decodeBlock(bytes, 0, source, 0, source.length, 0);
    }

    return bytes;

  }
}
