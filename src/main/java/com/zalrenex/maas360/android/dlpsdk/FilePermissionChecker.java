package com.zalrenex.maas360.android.dlpsdk;

import android.os.Environment;

import com.zalrenex.maas360.logging.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.FilenameUtils;

/**
 * Class provides methods for getting the file permissions.
 * 
 */
public class FilePermissionChecker {

	private final static String TAG = FilePermissionChecker.class
			.getSimpleName();

	/**
	 * Method for getting the permissions of a file, using the ls -l command.
	 * 
	 * @param path
	 *            Path of the file whose permissions you want.
	 * @return The permissions on the file, null if not found.
	 * @throws IOException
	 *             If attempting to run the shell command results in an IO error
	 */
	public static String getFilePermissions(final String path)
			throws IOException {
		// Stays null when ls prints nothing on standard output.
		String permission = null;
		// Find permissions of the file using ls -l
		final Process process = Runtime.getRuntime().exec(new String[] { "ls", "-l", path });

		final InputStream iStream = process.getInputStream();
		final InputStreamReader streamReader = new InputStreamReader(iStream);
		final BufferedReader reader = new BufferedReader(streamReader);
		String line = null;
		// Only the last line is kept. For a single file, its first space-separated field is the
		// mode string, for example "-rw-r--r--".
		try {
			while ((line = reader.readLine()) != null) {
				// The first part of the line contains the permissions
				permission = line.split(" ")[0];
			}
		} finally {
			reader.close();
			process.getErrorStream().close();
			process.getOutputStream().close();
			process.destroy();
		}
		return permission;
	}

	/**
	 * Check if a file is world writable
	 * 
	 * @param path
	 *            The file to check for world writeabulity
	 * @return true if the file is world writable or lies on external storage.
	 *         False if file does not exist or cannot be read.
	 */
	public static boolean isWorldWritable(final String path) {
		boolean isWorldWriteable = false;
		// A null path is logged and reported as not world writable.
		if (path == null) {
			AppLogger
					.error(TAG,
							"Path is null while checking if a file is world writeable. Please fix!!!");
		} else {
			// getPath drops the prefix and the last name, so a trailing separator is added first.
			// So "/storage/emulated/0" gives "storage/emulated/0/", and any path whose folder
			// starts with that counts.
			String externalSDCardPath = FilenameUtils.getPath(Environment
					.getExternalStorageDirectory().getAbsolutePath() + "/");
			// Paths under this folder count as world writable without reading their mode.
			if (FilenameUtils.getPath(path).startsWith(externalSDCardPath)) {
				isWorldWriteable = true;
			} else {
				try {
					String permissionString = getFilePermissions(path);
					/*
					 * Index 0 of the permission string is the file type and
					 * indices 1-9 are the read/write/execute flags for owner,
					 * group and others, e.g. -rwxrwxrwx. Index 8 is the write
					 * flag for others.
					 */
					if (permissionString != null
							&& permissionString.length() == 10
							&& permissionString.charAt(8) == 'w') {
						isWorldWriteable = true;
					}
				} catch (IOException e) {
					// On an IO failure the file is reported as not world writable.
					AppLogger.error(TAG, e,
							"IOException while getting file permissions ");
				}
			}
		}
		return isWorldWriteable;
	}
}
