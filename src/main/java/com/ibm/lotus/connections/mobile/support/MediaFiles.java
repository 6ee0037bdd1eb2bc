package com.ibm.lotus.connections.mobile.support;

import android.net.Uri;
import android.os.Environment;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Manages paths to media files in the private local virtual file system.
 */
public class MediaFiles {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Co., 5724-S68, Copyright Example Co. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co."; //$NON-NLS-1$

    /**
     * A null account selects the shared private directory. FileNotFoundException is rethrown
     * unchecked.
     */
    public static File getMediaDirectory(boolean createOnDemand) {
        try {
            return MobileFileUtils.getPrivateAccountDir((Account) null, createOnDemand);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * If the given path lies in the private media directory and names one of the files the camera creates,
     * "snapshot.jpg" or "video.mp4", rename it to a unique filename.
     * The path is left unchanged if the rename fails.
     * @param path the path to relocate, optionally with a "file://" prefix
     * @param extension the extension passed on when creating the unique file
     * @param type a value that, plus one, is passed on when creating the unique file
     * @return the new absolute path if it was relocated, otherwise the given path
     */
    public static String relocateMediaFile(String path, String extension, float type) {
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        File f = new File(path);
        // The directory is not created here. If it is absent, nothing can match.
        File dir = getMediaDirectory(false);
        if (path.startsWith(dir.getAbsolutePath())) {
            String name = f.getName();
            if (name.equals("snapshot.jpg") || name.equals("video.mp4")) {
                // The value passed on is type + 1, so a type of 0 passes 1.
                File dest = MobileFileUtils.getUniqueFile(extension, 1 + type, dir);
                if (f.renameTo(dest)) {
                    path = dest.getAbsolutePath();
                }
            }
        }
        return path;
    }

    /**
     * Returns the File where the captured image is saved or retrieved
     * @return the file
     */
    public static File getSnapshotFile() {
        // getExternalFilesDir can return null when external storage is unavailable. The File is
        // then the bare relative name.
        File tmpDir = ConnectionsApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(tmpDir, "snapshot.jpg"); //$NON-NLS-1$
    }

    /**
     * Returns the File where the captured video is saved or retrieved
     * @return the file
     */
    public static File getVideoFile() {
        return new File(getMediaDirectory(false), "video.mp4"); //$NON-NLS-1$
    }

    /**
     * Make sure the URI is corrected for the current server config, before relying on the string manipulation
     * @param localUri the local uri
     * @param serviceToRemove the service to remove, e.g., forums
     * @return the string list, or null if the path does not start with the service path
     */
    public static List<String> getPathSegmentsAfter(Uri localUri, String serviceToRemove) {
        List<String> segments = null;
        // This requires a current ServerConfig. For example, with service path "/x" and URI path
        // "/x/a/b", the segments are ["a", "b"].
        String servicePathString = ServerConfig.getCurrentInstance().getServicePath(serviceToRemove);
        if (localUri.getPath() != null && localUri.getPath().startsWith(servicePathString)) {
            Uri.Builder builder = localUri.buildUpon();
            builder.path(localUri.getPath().substring(servicePathString.length()));
            segments = builder.build().getPathSegments();
        }
        return segments;
    }
}
