package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.text.format.Formatter;

import com.ibm.lotus.connections.mobile.R;

/**
 * A files library's space: its capacity and used size, and the server's limit for one file, all
 * in bytes. A value of 0 means it is not known (or the library could not be read), and that
 * value sets no limit.
 */
public class LibraryUsage {

    private final long capacity;
    private final long size;
    private final long maxFileSize;

    public LibraryUsage(long capacity, long size, long maxFileSize) {
        this.capacity = capacity;
        this.size = size;
        this.maxFileSize = maxFileSize;
    }

    /**
     * True when the library has room for this many more bytes.
     */
    public boolean hasQuotaFor(long bytes) {
        return capacity <= 0 || size + bytes <= capacity;
    }

    /**
     * True when a file of this many bytes is within the server's limit for one file.
     */
    public boolean fitsMaxSize(long bytes) {
        return maxFileSize <= 0 || bytes <= maxFileSize;
    }

    /**
     * Runs onFits when a file of this many bytes may be uploaded, otherwise onExceeded.
     */
    public void checkQuota(long bytes, Runnable onFits, Runnable onExceeded) {
        if (hasQuotaFor(bytes) && fitsMaxSize(bytes)) {
            onFits.run();
        } else {
            onExceeded.run();
        }
    }

    /**
     * The message that tells why a file of this many bytes cannot be uploaded: the limit for one
     * file when that is exceeded, otherwise the library's free space.
     */
    public String buildMessage(Context context, long bytes, String fileName) {
        String fileSize = Formatter.formatFileSize(context, bytes);
        if (!fitsMaxSize(bytes)) {
            return context.getString(R.string.quota_file_size_max_exceeded, fileName, fileSize,
                Formatter.formatFileSize(context, maxFileSize));
        }
        long free = Math.max(0, capacity - size);
        return context.getString(R.string.quota_library_space_exceeded, fileName, fileSize,
            Formatter.formatFileSize(context, free));
    }

    public String getQuotaExceededMessage(Context context, long bytes, String fileName) {
        return buildMessage(context, bytes, fileName);
    }
}
