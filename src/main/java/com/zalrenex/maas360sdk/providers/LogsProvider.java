/*
 * Serves log files from the app's logs directory to a recognised MaaS360 package through a content
 * provider. Both query and openFile first check the caller with isCallingAppAllowed. For the
 * "logfilenamelist" path, query returns a one-row cursor of file names. openFile resolves the
 * first path segment to a file under the logs directory, rejects paths that resolve outside it,
 * and passes the result to openLogFile. With log encryption on, openLogFile returns the read end
 * of a pipe that a LogPipeThread fills with decrypted lines; otherwise it opens the file read-only
 * as is.
 */
package com.zalrenex.maas360sdk.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360.logging.CryptoUtil;
import com.zalrenex.maas360sdk.util.MaaS360LogControllerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Content provider for MaaS360 Logs. Exposes list of files that holds MaaS360
 * logs.
 */
public class LogsProvider extends ContentProvider {

	private static final String TAG = LogsProvider.class.getSimpleName();

	@Override
	public boolean onCreate() {
		return false;
	}

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        // Stays null for any first segment other than "logfilenamelist", so an unknown path yields
        // a null cursor rather than an error.
        Cursor cursor = null;
        if (!isCallingAppAllowed()) {
            AppLogger.warn(TAG, "Calling App is not MaaS App");
            return null;
        }
        // Every failure in this block is caught below and logged, and the method then returns
        // null; this includes the UnsupportedOperationException thrown for a URI with no segments.
        try {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments == null || pathSegments.isEmpty()) {
                throw new UnsupportedOperationException("Unknown URI: " + uri);
            }
            String pathSegment= pathSegments.get(0);

            if("logfilenamelist".equals(pathSegment)) {
                cursor = buildLogFileListCursor();
            }
        }
        catch (Exception ex) {
            AppLogger.error(TAG, "Exception occured while querying file names");
        }
        return cursor;
    }

	/**
	 * Builds cursor with collection of log file names.
	 */
    private Cursor buildLogFileListCursor() {

        // Logs live in a "logs" folder beside the files directory, under the app's data directory
        // rather than inside files/; openFile builds the same path.
        String rootFilesPath = getContext().getFilesDir().getParentFile().getAbsolutePath() + File.separator +
                MaaS360LogControllerUtils.LOG_DIR_NAME + File.separator;

        File baseDir = new File(rootFilesPath);
        // listFiles returns null when the directory is missing or unreadable; the loop below then
        // throws, and query's catch turns that into a null result.
        File[] logFiles = baseDir.listFiles();

       // The first column holds the constant label "fileNames" and the second holds the joined
       // names; the capacity of 2 is only an initial row-size hint.
       MatrixCursor matrixCursor = new MatrixCursor(new String[]{ "filenamelist" ,"fileNames"}, 2);
        StringBuilder filesName = new StringBuilder();

        // Each name is preceded by a comma, so files a.log and b.log give ",a.log,b.log" with a
        // leading comma; an empty directory gives an empty string.
        for (File log : logFiles) {
           filesName = filesName.append(",").append(log.getName());
        }

        matrixCursor.addRow(new Object[]{ "fileNames", filesName.toString() });

        return matrixCursor;
    }

	@Nullable
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Nullable
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor parcelFileDescriptor = null;
        if (!isCallingAppAllowed()) {
            AppLogger.warn(TAG, "openFile : Calling App is not MaaS App");
            return null;
        }
        // Must match the directory used by buildLogFileListCursor so that listed names can be
        // opened here.
        String rootFilesPath = getContext().getFilesDir().getParentFile().getAbsolutePath() + File.separator +
                MaaS360LogControllerUtils.LOG_DIR_NAME + File.separator;
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.isEmpty()) {
            AppLogger.error(TAG, "Unknown URI " +uri);
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        // Only the first path segment is used; any further segments are ignored.
        String filePath = rootFilesPath + pathSegments.get(0);
        // Rejects names such as "../x" that would resolve outside the logs directory.
        if (!isInsideDirectory(new File(rootFilesPath), new File(filePath))) {
            AppLogger.error(TAG, "Unknown URI " +uri);
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        parcelFileDescriptor = openLogFile(uri,filePath);
        return parcelFileDescriptor;
	}

    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            // getCanonicalPath drops any trailing separator, so the separator is added back; this
            // keeps a sibling such as ".../logs2/a" from passing as inside ".../logs". A failure
            // to canonicalise counts as outside.
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private  ParcelFileDescriptor openLogFile(Uri uri,String filePath) throws FileNotFoundException {
        ParcelFileDescriptor parcelFileDescriptor;
        final File f = new File(filePath);
        if (f.exists()) {
            // Passing null makes checkForLogEncryption look up the MaaS360 package info itself;
            // the call may switch CryptoUtil.sIsAppSupportingEncryption on just before the next
            // line reads it.
            MaaS360LogControllerUtils.checkForLogEncryption(null,getContext());
            if(CryptoUtil.sIsAppSupportingEncryption) {
                try {
                    // pipeDesc[0] is the read end returned to the caller and pipeDesc[1] the write
                    // end that LogPipeThread fills, so the caller reads decrypted text while the
                    // thread is still writing.
                    ParcelFileDescriptor[] pipeDesc = ParcelFileDescriptor.createPipe();
                    InputStream inputStream = new FileInputStream(f);
                    parcelFileDescriptor = pipeDesc[0];

                    // AutoCloseOutputStream closes the write descriptor when the stream closes,
                    // which is what lets the reader see end of file.
                    OutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(pipeDesc[1]);
                    new LogPipeThread(inputStream, outputStream).start();
                } catch (IOException e) {
                    AppLogger.info(TAG,e,"IO exception while sending log");
                    // On any failure the plain file is returned instead, so the caller still gets
                    // the log, though without decryption.
                    parcelFileDescriptor = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
                }catch (Exception e) {
                    AppLogger.info(TAG,e,"exception while sending log");
                    parcelFileDescriptor = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            } else {
                parcelFileDescriptor = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            }

        } else {
            AppLogger.error(TAG, "File does not exist");
            throw new FileNotFoundException("Could not find file for URI: " + uri);
        }
        return parcelFileDescriptor;
    }

	private boolean isCallingAppAllowed() {
		boolean isAppAllowed = true;
		// Any package that ControlPackage.isKnownPackage does not recognise is refused, and query
		// and openFile then return null.
		String callingAppPackageName = MaaS360AppUtils.getCallingAppPackageName(getContext());
		if (!MaaS360AppUtils.ControlPackage.isKnownPackage(callingAppPackageName)) {
			isAppAllowed = false;
			AppLogger.warn(TAG, " Calling app package name is ", callingAppPackageName);
		}
		return isAppAllowed;
	}

    /**
     * Streams a log file line by line into the pipe, decrypting each message.
     */
    private static class LogPipeThread extends Thread {

        /**
         * Input is the raw log file and output is the pipe's write end; run closes both when done,
         * so the thread owns them once started.
         */
        private final InputStream mInput;
        private final OutputStream mOutput;

        LogPipeThread(InputStream in, OutputStream out) {
            mInput = in;
            mOutput = out;
        }

        @Override
        public void run() {
            try {
                // Lines are decoded and re-encoded with the platform default charset and written
                // with CRLF endings, whatever line breaks the file had.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(mInput));
                String line;
                String tempLine;

                while ((line = bufferedReader.readLine()) != null) {
                    tempLine = decryptLine(line);
                    mOutput.write((tempLine+"\r\n").getBytes());
                }
            } catch (IOException e) {
                AppLogger.info(TAG,e,"IO exception while reading IO stream");
            }finally {
                try {
                    mOutput.flush();
                } catch (IOException e) {
                }
            }
            IOUtils.closeQuietly(mInput);
            IOUtils.closeQuietly(mOutput);
        }

        private String decryptLine(String line) {
            // Lines without a "|" pass through unchanged.
            if (line.contains("|")) {
                String encryptdMessage = null;
                // The message is everything after the first " | "; for "10:02 | xyz", indexOf
                // gives 5, so the message starts at 8 and is "xyz".
                int msgStartPos = line.indexOf(" | ")+3;
                try {
                    encryptdMessage = line.substring(msgStartPos).trim();
                    String decryptedMessage = CryptoUtil.decrypt(encryptdMessage);
                    // replace swaps every occurrence of the encrypted text in the line; if
                    // decryption throws, the line keeps its original text.
                    line = line.replace(encryptdMessage,decryptedMessage);
                } catch (Exception e) { }
            }
            return line;
        }
    }
}
