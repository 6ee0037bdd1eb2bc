/*
 * Appends timestamped lines to a base file and rotates it into numbered siblings once it passes 2
 * MB. write calls ensureOpen, which creates missing directories and the file, rotates when
 * oversized, and opens an append stream. Each line is "date | text", with the text passed through
 * CryptoUtil.encrypt. Rotation keeps sLogFileCount files: base and base.1 through base.3.
 */
package com.zalrenex.maas360.logging;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import org.apache.commons.lang3.time.FastDateFormat;

public class RollingLogFile {
    /**
     * deleteAll walks this wider bound rather than sLogFileCount, so it removes base through
     * base.7.
     */
    public static final int MAX_ROLLING_LOG_FILE_COUNT = 8;

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes. It is checked only when the file already existed on entry
     * to ensureOpen.
     */
    private static final long MAX_LOG_SIZE = 2 * 1024 * 1024;
    private static final String loggerName = "RollingLogFile";
    private static final FastDateFormat sDateFormatter =
            FastDateFormat.getInstance("MM-dd-yyyy HH:mm:ss.SSS", Locale.US);
    private static final byte[] SEPARATOR = " | ".getBytes();
    private static final byte[] NEW_LINE = "\r\n".getBytes();
    private static int sLogFileCount = 4;
    /**
     * When true, a newly created directory and file are made readable by the owner only; otherwise
     * they are readable by everyone.
     */
    public static boolean sIsAgentUpgraded = false;

    private String mBaseFileName;
    private FileOutputStream mCurrentFileStream;
    /**
     * After a failed open, ensureOpen returns at once and write skips every message until close
     * resets this flag.
     */
    private boolean mFailedOpen;

    public RollingLogFile(String baseFileName) {
        mBaseFileName = baseFileName;
    }

    /**
     * Example: a base file of 2,100,000 bytes exceeds the limit, so it is closed and rotated.
     * After the rename the base file no longer exists, so the recursive call creates a fresh one
     * and opens it.
     */
    public void ensureOpen() {
        if (mFailedOpen) {
            return;
        }
        File currentFile = new File(mBaseFileName);
        boolean fileExists = currentFile.exists();
        if (!fileExists) {
            // Directories and the file are created here only on API 14 and above; on older
            // releases the append stream below creates the file.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                File logDirectory = currentFile.getParentFile();
                logDirectory.mkdirs();

                try {
                    if (sIsAgentUpgraded) {
                        logDirectory.setReadable(true, true);
                        logDirectory.setExecutable(true, true);
                        currentFile.createNewFile();
                        currentFile.setReadable(true, true);
                    } else {
                        // setReadable(true, false) grants read to all users, while the (true,
                        // true) calls above grant it to the owner only. Any IOException is
                        // ignored, and the open below is still attempted.
                        logDirectory.setReadable(true, false);
                        logDirectory.setExecutable(true, false);
                        currentFile.createNewFile();
                        currentFile.setReadable(true, false);
                    }
                } catch (IOException e) {
                }
            }
        }

        if (fileExists && currentFile.length() > MAX_LOG_SIZE) {
            Log.d(loggerName, "Log file exceeds maximum size");
            close();
            rotateFiles();
            ensureOpen();
        } else if (mCurrentFileStream == null) {
            try {
                mCurrentFileStream = new FileOutputStream(mBaseFileName, true);
                return;
            } catch (FileNotFoundException e) {
                Log.e(loggerName, "Could not open log file " + e.getMessage());
                mCurrentFileStream = null;
                mFailedOpen = true;
                return;
            }
        }
    }

    /**
     * Index 0 gives the bare base name; index 2 gives "base.2".
     */
    public static String indexedFileName(String baseName, int index) {
        return baseName + (index > 0 ? "." + String.valueOf(index) : "");
    }

    /**
     * With a count of 4: delete base.3, rename base.2 to base.3, base.1 to base.2, then base to
     * base.1. If the base file cannot be renamed or deleted, it is truncated to empty, so the next
     * open does not start oversized.
     */
    private void rotateFiles() {
        File lastIndexedFile = new File(indexedFileName(mBaseFileName, sLogFileCount - 1));
        // Delete existing VeryLast indexed file
        lastIndexedFile.delete();

        for (int i = sLogFileCount - 2; i >= 0; i--) {
            File indexedFile = new File(indexedFileName(mBaseFileName, i));
            if (indexedFile.renameTo(new File(indexedFileName(mBaseFileName, i + 1)))) {
                continue;
            }
            if (i == 0) {
                if (!indexedFile.delete()) {
                    try {
                        PrintWriter writer = new PrintWriter(indexedFile);
                        writer.write("");
                        writer.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Resetting mFailedOpen lets the next write try to open the file again.
     */
    public void close() {
        Log.d(loggerName, "close()");
        if (mCurrentFileStream != null) {
            try {
                mCurrentFileStream.close();
            } catch (IOException e) {
                Log.e(loggerName, "Error closing file", e);
            }
        }
        mFailedOpen = false;
        mCurrentFileStream = null;
    }

    /**
     * A failing date format is swallowed, so the line is still written without its timestamp. An
     * IOException closes the stream, and the next write reopens it.
     */
    public void write(LogMessage logMessage) {
        ensureOpen();
        if (mCurrentFileStream != null) {
            try {
                try {
                    // The timestamp pattern is MM-dd-yyyy HH:mm:ss.SSS in the US locale, using a
                    // FastDateFormat instance shared by every RollingLogFile.
                    mCurrentFileStream.write(sDateFormatter.format(logMessage.getLogTime())
                            .getBytes());
                } catch (Exception e) {  //NOSONAR
                }
                mCurrentFileStream.write(SEPARATOR);
                mCurrentFileStream.write(CryptoUtil.encrypt(new String(logMessage.getMessage(),
                        "UTF-8")).getBytes());
                mCurrentFileStream.write(NEW_LINE);
                mCurrentFileStream.flush();
            } catch (IOException e) {
                Log.e(loggerName, "Failed writing log message", e);
                close();
            }
        }
    }

    /**
     * The stream is closed first, so the base file is released before deletion.
     */
    public void deleteAll() {
        close();
        for (int i = 0; i < MAX_ROLLING_LOG_FILE_COUNT; ++i) {
            File indexedFile = new File(indexedFileName(mBaseFileName, i));
            indexedFile.delete();
        }
        Log.i(loggerName, "Deleted log files : " + mBaseFileName);
    }
}
