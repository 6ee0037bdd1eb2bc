/*
 * Scans external storage in the background for files whose names add a marker extension after
 * .p12, and copies each one to a plain .p12 file at the storage root. scanSdcardForCerts runs only
 * when storage is mounted, then walks the tree depth-first from LotusUtils.getExternalStorageRoot
 * through scanDirectoryForCerts. The task returns nothing, so callers learn of completion only
 * through onPostExecute, as the sd-card list entry does before it opens the installer.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.os.AsyncTask;
import android.os.Environment;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

class SdcardCertScanTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        return scanSdcardForCerts(params);
    }
    
    protected Void scanSdcardForCerts(Void... params) {
        // Unmounted or read-only storage is skipped entirely, and the task finishes with nothing
        // copied.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // find the external storage directory
            File approot = LotusUtils.getExternalStorageRoot();
            try {
                // An IOException from the walk ends the scan and is only logged.
                scanDirectoryForCerts(approot);
            } catch (IOException e) {
                AppLogger.logFineThrowable(e);
            }
        }
        return null;
    }
    
    private void scanDirectoryForCerts(File rootLocation) throws IOException {
        AppLogger.logFiner("Scanning directory %s for p12s", rootLocation.getAbsolutePath());
        // Files in this directory are matched first, then its subdirectories are recursed into, so
        // the walk is depth-first.
        File[] p12Files = LotusUtils.listFilesByNameFilter(rootLocation, new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // scan for ibmmbd files
                return filename.endsWith(".p12.ibmmbd");
            }

        });
        if (p12Files != null) {
            for (File file : p12Files) {
                // should now have a .p12 file to import
                String destPath = LotusUtils.getExternalStorageRoot().getAbsolutePath() + File.separator
                        + file.getName().replace(".p12.ibmmbd", ".p12");
                // Example: <root>/certs/a.p12 plus the marker extension is copied to <root>/a.p12.
                // Every copy lands in the root rather than beside its source, and because the copy
                // no longer matches the filter it is never copied again.
                File destFile = new File(destPath);
                copyP12File(file, destFile);
            }
        }
        // scan the sub directories for p12
        File[] subDirectories = LotusUtils.listFilesByFileFilter(rootLocation, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        if (subDirectories != null) {
            for (File directory : subDirectories) {
                // No depth limit is applied; each subdirectory is scanned the same way.
                scanDirectoryForCerts(directory);
            }
        }
    }

    private void copyP12File(File src, File dest) {
        AppLogger.logFiner("Copying file %s to %s", src.getAbsolutePath(), dest.getAbsolutePath());
        // The file is copied in 1 KB chunks until read returns -1 at end of file.
        byte[] buffer = new byte[1024];
        FileInputStream in = null;
        FileOutputStream outStream = null;
        try {
            in = new FileInputStream(src);
            outStream = new FileOutputStream(dest);
            int nRead;
            while ((nRead = in.read(buffer)) > 0)
                outStream.write(buffer, 0, nRead);
        } catch (FileNotFoundException e) {
            // Copy failures are logged, not thrown, so one bad file does not stop the scan.
            AppLogger.logFineThrowableMessage(e, "Couldn't find file: %s", e.getLocalizedMessage());
        } catch (IOException e) {
            AppLogger.logFineThrowableMessage(e, "Caught an IOException: %s", e.getLocalizedMessage());
        } finally {
            // Both streams are closed here whether the copy succeeded or not.
            try {
                if (in != null) {
                    in.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                AppLogger.logFineThrowableMessage(e, "Caught an IOException: %s", e.getLocalizedMessage());
            }
        }
    }
}
