/*
 * Overwrites a file's contents in place in three passes: first every byte 0x55, then 0xAA, then
 * pseudo-random bytes. Each pass starts at offset 0 and writes in 16 KiB chunks. The length is
 * taken once before writing, so the file is overwritten without being grown or truncated.
 * overwriteFile swallows any exception and reports the outcome only as a boolean.
 */
package com.ibm.lotus.connections.mobile.admin;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import com.pelrara.android.common.logging.AppLogger;

/**
 * The file wipe algorithm to clear data from a file
 *
 */
public class FileWiper
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    /**
     * Chunk size for every pass. The two fixed pattern buffers are built once at this size and
     * shared by all instances.
     */
    private static final int bufferLength = 16 * 1024;
    private static byte[] pattern55 = buildPattern55();
    private static byte[] patternAA = buildPatternAA();
    private File file = null;
    private Random random = null;

    public FileWiper(File file)
    {
        this.file = file;
        SecureRandom srng = new SecureRandom();
        // A java.util.Random seeded once from SecureRandom supplies the bytes for the third pass.
        random = new Random(srng.nextLong());
    }

    private static byte[] buildPattern55()
    {
        byte[] buffer = new byte[bufferLength];
        Arrays.fill(buffer, (byte) 0x55);
        return buffer;
    }

    private static byte[] buildPatternAA()
    {
        byte[] buffer = new byte[bufferLength];
        Arrays.fill(buffer, (byte) 0xaa);
        return buffer;
    }

    private byte[] randomBytes()
    {
        byte[] buffer = new byte[bufferLength];
        random.nextBytes(buffer);
        return buffer;
    }

    /**
     * Passes 0 and 1 return the shared fixed buffers, while pass 2 draws a fresh random buffer for
     * each chunk.
     */
    private byte[] getPattern(int pass)
    {
        byte[] buffer;
        switch (pass)
        {
            case 0:
                buffer = pattern55;
                break;
            case 1:
                buffer = patternAA;
                break;
            case 2:
                buffer = randomBytes();
                break;

            default:
                buffer = new byte[0];
                break;
        }
        return buffer;
    }

    /**
     * Performs the file wiping process
     *
     * @return  true to indicate success, false otherwise
     */
    protected boolean overwriteFile()
    {
        boolean success = false;

        // Each pass writes exactly this many bytes, and an empty file gets no writes at all.
        long len = file.length();
        AppLogger.logFine("File length is " + len);

        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(file, "rw");
            for (int pass = 0; pass <= 2; pass++)
            {
                raf.seek(0);
                // For a 40,000-byte file the chunks are 16,384, 16,384 and then 7,232 bytes.
                for (int offset = 0; offset < len; offset += bufferLength)
                {
                    long restLen = len - offset;
                    if (restLen > bufferLength)
                    {
                        restLen = bufferLength;
                    }
                    // Only restLen bytes are written, so the last chunk stops at the file's
                    // original end.
                    raf.write(getPattern(pass), 0, (int) restLen);
                }
            }
            // Closing before success is set means a failure on close also yields false. The close
            // in finally covers paths that threw earlier.
            raf.close();
            success = true;
        } catch (Exception e)
        {
            // ignore exception
        } finally
        {
            if (raf != null)
            {
                try
                {
                    raf.close();
                } catch (Exception e)
                {
                    // ignore exception
                }
            }
        }

        return success;
    }

}
