/*
 * Writes log exports as files inside one directory: openStream creates a FileOutputStream for a
 * child name under that directory, and closeStream closes it, each logging instead of throwing on
 * I/O failure.
 */
package com.pelrara.android.common.logging;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens and closes output streams for log files created inside the given directory.
 */
public class LogFileExporter implements LogSink {

    protected File file;

    public LogFileExporter(File f) {
        file = f;
    }

    @Override
    public void closeStream(OutputStream os) {
        try {
            os.close();
        } catch (IOException e) {
            Log.e("LogFileExporter", "Could not close log file writer when exporting to " + file.getAbsolutePath());
        }
    }

    @Override
    public OutputStream openStream(String n) {
        OutputStream os = null;
        // The name is resolved against the stored directory, so "app.log" under "logs" becomes
        // "logs/app.log"; FileOutputStream truncates an existing file.
        File newFile = new File(file, n);
        try {
            os = new FileOutputStream(newFile);
        } catch (FileNotFoundException e) {
            Log.e("LogFileExporter", "Problem opening file writer for " + newFile.getAbsolutePath());
        }
        // Null when the file could not be opened, so callers must check before writing.
        return os;
    }

    public File getFile() {
        return file;
    }
}
