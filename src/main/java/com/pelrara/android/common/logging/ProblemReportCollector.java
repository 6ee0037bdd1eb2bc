/*
 * Builds diagnostic zip reports in one shared log directory: TPR zips from caller-supplied text,
 * and UER or JFR zips from a throwable, which are written on their own threads. Each report
 * gathers the logger's exported logs, masked default preferences, an HTML page of memory, task,
 * process and service data, logcat output, an optional heap dump and the remaining files of the
 * log directory. UER and JFR writers add their target file to a shared pending vector before
 * writing and remove it with notifyAll afterwards. TPR creation waits on the UER vector so it
 * never copies a half-written UER zip, and it deletes each UER zip once bundled. Every writer
 * first checks free space against RESERVE_TPR_SPACE, and an enabled LogCondition cuts file copying
 * short.
 */
package com.pelrara.android.common.logging;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelrara.android.common.Base64Encoder;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.Resources2;
import com.pelrara.android.common.logging.masking.LogMasker;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds the functionality to create reports (for tests and exceptions)
 * 
 */
public class ProblemReportCollector {

    public static final String TAG = "ProblemReportCollector";

    /**
     * Used both to name new zips through timestampedZipName and, with the other prefixes, to keep
     * report zips out of OtherFileFilter.
     */
    public static final String TPR_FILE_PREFIX = "tpr_";
    public static final String UER_FILE_PREFIX = "uer_";

    /**
     * Exact preference key whose value addPreferences replaces with asterisks instead of masking
     * it.
     */
    public static final String PASSWORD = "account.password";
    /**
     * Matched with endsWith, so any key ending in this text, for example a key named mailPassword,
     * is hidden completely.
     */
    public static final String PASSWORD_KEY = "Password";  //suffix of preference keys holding passwords

    /**
     * Prefix of JUnit failure report zips; these are never pruned, since only UER reports go
     * through pruneUerFiles.
     */
    public static final String JFR_FILE_PREFIX = "jfr_";
    /**
     * Directory name handed to LotusUtils.getDirectory when resolving the log directory path.
     */
    public static final String FILE_ROOT = "tprs";

    // the maximum number of UER report zips allowed.  oldest are removed to keep this
    // limit enforced
    public static final int MAX_UER_COUNT = 5;

    // the minimum free space required before attempting to generate a report
    public static final long RESERVE_TPR_SPACE = 500000;

    /*
     * UER report files that are currently being written.
     */
    private static Vector<File> pendingUerFiles = new Vector<File>();

    /*
     * JFR report files that are currently being written.
     */
    private static Vector<File> pendingJfrFiles = new Vector<File>();


    /**
     * Filled on the first call to getLogFileDirectory and returned directly afterwards; being
     * static, it is shared by all threads and every Context passed in.
     */
    private static File logDir = null;

    /**
     * Thrown when a report cannot be created.
     */
    public static class ReportException extends Exception {
        /**
         * Used with a localized message when free space is too low and with a fixed message when
         * the log directory is not writable.
         */
        public ReportException (String message) {
            super (message);
        }

        /**
         * Wraps IO failures, such as an output file that cannot be opened, so callers only deal
         * with one checked type.
         */
        public ReportException (Exception e) {
            super (e);
        }
    }

    /**
     * Escapes the given text for use in HTML.
     */
    public static String stringToHTMLString (String src) {
        // The builder starts at the input length and grows as entities lengthen the text; a null
        // src fails here with a NullPointerException.
        StringBuilder dest = new StringBuilder (src.length());
        char previousCharacter = 0;
        int len = src.length();
        char currentCharacter;
        // Each character is written once, either as is or as its entity, so "a<b" becomes
        // "a&lt;b".
        for (int i = 0; i < len; i++) {
            currentCharacter = src.charAt (i);
            if (currentCharacter == ' ') {
                // After an &nbsp; the previous character is reset, so runs alternate: two spaces
                // give " &nbsp;" and three give " &nbsp; ".
                if (previousCharacter == ' ') {
                    dest.append ("&nbsp;");
                    // Prevent consecutive strings of three or more spaces
                    currentCharacter = 0;
                } else {
                    dest.append (' ');
                }
            } else if (currentCharacter == '"') {
                dest.append ("&quot;");
            } else if (currentCharacter == '&') {
                dest.append ("&amp;");
            } else if (currentCharacter == '<') {
                dest.append ("&lt;");
            } else if (currentCharacter == '>') {
                dest.append ("&gt;");
            } else if (currentCharacter == '\n') {
                // Only '\n' becomes a break; a '\r' is below 160 and is copied unchanged, so
                // "\r\n" yields "\r<br/>".
                dest.append ("<br/>");
            } else {
                // Masking to 16 bits gives the char code, so 'é' (233) becomes "&#233;".
                // Characters below 160 pass unchanged.
                int ci = 0xffff & currentCharacter;
                // Codes 128 to 159 are also below this limit and so pass through unescaped.
                if (ci < 160) // nothing special only 7 Bit
                {
                    dest.append (currentCharacter);
                } else {
                    // Not 7 Bit use the unicode system
                    dest.append ("&#");
                    dest.append (Integer.toString (ci));
                    dest.append (';');
                }
            }
            // Records the possibly reset value, which is what keeps a following space from
            // producing a second &nbsp; in a row.
            previousCharacter = currentCharacter;
        }
        return dest.toString();
    }

    /**
     * For any non-null t the class test holds, so a null throwable is the only case skipped.
     * Otherwise the report is built on a new thread and the call returns at once, before the zip
     * exists.
     */
    public static void generateUer (Context context, Throwable t, LogCondition onComplete) {
        if (t != null && Throwable.class.isAssignableFrom (t.getClass())) {
            Thread uerReportThread = new UerReportThread (context, t, onComplete);
            uerReportThread.start();
        }
    }
    /**
     * 
     * @param qcName the name of the report's failure entry
     * @param qcThrowable the specific exception that was thrown at the time
     * @param onComplete condition that stops copying files into the report
     */
    public static void generateJfr (Context context, String qcName, Throwable qcThrowable,
                                    LogCondition onComplete) {
        // As with generateUer, only a null throwable is skipped; qcName becomes the name of the
        // failure entry, and no pruning happens before the JFR zip is written.
        if (qcThrowable != null && Throwable.class.isAssignableFrom (qcThrowable.getClass())) {
            Thread jfrReportThread = new JfrReportThread (context, qcName, qcThrowable, onComplete);
            jfrReportThread.start();
        }
    }

    /**
     * Returns true if we believe there is enough space to write a TPR zip file
     */
    private static boolean hasEnoughSpace() {
        // The storage query argument is passed through as given; the result is compared with
        // RESERVE_TPR_SPACE as is.
        long available = LotusUtils.queryStorageByType(0);

        // Equality counts as too little: with 500000 available the check fails, and with 500001 it
        // passes.
        if (available <= RESERVE_TPR_SPACE) {
            AppLogger.logFine("Not enough space to create a TPR, required=%d, available-=%d", RESERVE_TPR_SPACE, available);
            return false;
        }
        return true;
    }

    /**
     * Keeps the number of UER zip files in the log folder below MAX_UER_COUNT
     * by deleting the oldest reports. If there is not enough space, all UER
     * reports are deleted.
     * @throws ReportException
     */
    private static void pruneUerFiles (Context context) throws ReportException {
        //list existing uer files
        File logDirFile = getLogFileDirectory (context);
        // The listing is taken before the space check, but clearUerFiles lists the directory again
        // itself.
        File[] uerZipFiles = LotusUtils.listFilesByNameFilter (logDirFile, new UerFileFilter());

        // When space is short, every UER zip is removed rather than just the oldest, freeing room
        // for the report about to be written.
        if (!hasEnoughSpace()) {
            // delete ALL uer reports if we're running out of space
            clearUerFiles (context);
        } else if (MAX_UER_COUNT <= uerZipFiles.length) {
            // One more than the excess is removed to leave room for the report that follows; with
            // 7 existing zips and a limit of 5, 3 are deleted, leaving 4, and the new one makes 5.
            int numberToDelete = (uerZipFiles.length - MAX_UER_COUNT) + 1;

            // File ordering compares path names; since every name has the same prefix and a
            // fixed-width timestamp, name order is age order, oldest first.
            Arrays.sort (uerZipFiles);

            for (int i = 0; i < numberToDelete; i++) {
                // The delete result is not checked, so a file that cannot be deleted simply stays.
                uerZipFiles[i].delete();
            }
        }
    }
    /**
     * Clears all files matching the uer_ pattern
     * @throws ReportException
     */
    private static void clearUerFiles (Context context) throws ReportException {
        File logDirFile = getLogFileDirectory (context);
        File[] uerZipFiles = LotusUtils.listFilesByNameFilter (logDirFile, new UerFileFilter());

        for (File uerFile : uerZipFiles) {
            uerFile.delete();
        }
    }

    /**
     * Appends the time from when this method was called to the specified string.
     * 
     * @param name The name to append the timestamp to
     * @return The timestamped string.
     */
    private static String appendTimestamp (String name) {

        // A new formatter is made on every call because SimpleDateFormat is not thread-safe, and
        // report threads may call this concurrently.
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
        // GMT keeps names independent of the device time zone, and the 14 digits are exactly what
        // UerFileFilter expects. Resolution is one second, so two names with the same prefix
        // created within the same second are identical.
        sdf.setTimeZone (TimeZone.getTimeZone ("GMT"));

        StringBuilder newname = new StringBuilder().append (name).append (sdf.format (new Date())) ;

        return newname.toString();

    }

    private static String timestampedZipName (String name) {
        // Gives names such as "tpr_" plus 14 digits plus ".zip", placed in the log directory by
        // the callers.
        return appendTimestamp (name) + ".zip";
    }

    /**
     * Writes a TPR zip to the file with the given name, replacing an existing file.
     * 
     * @param filename The path of the file to write the TPR zip to.
     * 
     * @return <code>true</code> if successful, <code>false</code> otherwise.
     */

    public static boolean createTPRZip (Context context, String fauxReportString, String filename) {
        boolean isSuccess = false;

        File outputFile = new File (filename);
        // An existing file must be deleted first; if deleting fails, nothing is written and false
        // is returned.
        if (!outputFile.exists() || outputFile.delete()) {

            try {
                // No LogCondition is passed, so every file is copied in full.
                createTPRZip (context, fauxReportString, outputFile, null);
                // Only a ReportException from the space check or from opening the file or the
                // tpr.html entry makes this false; failures in later sections are logged inside
                // and still count as success.
                isSuccess = true;
            } catch (ReportException re) {
                // ignore
            }
        }
        return isSuccess;
    }
    /**
     * Creates a new zip file with some text.
     * 
     * @return The new zip file.
     */
    public static File createTPRZip (Context context, String text, LogCondition onComplete) throws ReportException {
        // getLogFileDirectory may throw here before any file is created.
        File newFile = new File (getLogFileDirectory (context), timestampedZipName (TPR_FILE_PREFIX));
        createTPRZip (context, text, newFile, onComplete);
        return newFile;
    }

    /**
     * Writes a TPR zip with some text to the given file.
     * 
     * @param newFile The File to write the TPR zip to.
     */
    public static void createTPRZip (Context context, String text, File newFile, LogCondition onComplete) throws ReportException {
        // The space check comes before opening the output, so a refused report leaves no empty
        // file behind.
        if (!hasEnoughSpace()) {
            throw new ReportException (context.getString (Resources2.LogMessage.TPR_failed));
        }
        ZipOutputStream outputZipStream = null;
        FileOutputStream outputFileStream = null;

        try {
            outputFileStream = new FileOutputStream (newFile);
        } catch (FileNotFoundException e) {
            throw new ReportException (e);
        }

        outputZipStream = new ZipOutputStream (outputFileStream);
        try {
            // Blank or null text produces no tpr.html entry; the rest of the report is still
            // written.
            if (text != null && text.trim().length() > 0) {
                try {
                    ZipEntry ze = new ZipEntry ("tpr.html");
                    outputZipStream.putNextEntry (ze);
                    // The text is encoded with the platform default charset.
                    outputZipStream.write (text.getBytes());
                    outputZipStream.closeEntry();
                } catch (IOException e) {
                    throw new ReportException (e);
                }
            }

            // Each section has its own try, so a failing section is logged and the following
            // sections are still attempted.
            try {
                addLogs (outputZipStream);
            } catch (Exception e) {
                Log.d ("TPR", e.getLocalizedMessage(), e);
            }
            try {
                addPreferences (context, outputZipStream);
            } catch (Exception e) {
                Log.d ("TPR", e.getLocalizedMessage(), e);
            }
            try {
                addAppInfo (context, outputZipStream);
            } catch (Exception e) {
                Log.d ("TPR", e.getLocalizedMessage(), e);
            }
            try {
                // This may block until pending UER reports finish, and it deletes every UER zip it
                // copies into this report.
                addUerFiles (context, outputZipStream, onComplete);
            } catch (Exception e) {
                Log.d ("TPR", e.getLocalizedMessage(), e);
            }
            try {
                // Runs before the other files are added, so dump.hprof, which OtherFileFilter does
                // not exclude, is deleted before that listing and not copied twice.
                addHeapDump (context, outputZipStream, onComplete);
            } catch (Exception e) {
                Log.d ("TPR", e.getLocalizedMessage(), e);
            }
            try {
                // A file named unexpected_response.html in the app files directory is added only
                // if it exists.
                File sentToSniffer = new File (LotusUtils.getFilesDir(context),
                                               "unexpected_response.html");
                if (sentToSniffer.exists()) {
                    addFile (outputZipStream, sentToSniffer, onComplete);
                }
            } catch (IOException e) {
                Log.d ("TPR", e.getLocalizedMessage(), e);
            }

            try {
                File[] logFiles = LotusUtils.listFilesByFileFilter (getLogFileDirectory (context) , new OtherFileFilter());
                for (int i = 0 ; i < logFiles.length ; i++) {
                    addFile (outputZipStream, logFiles[ i ], onComplete);
                    // Checked after each whole file: once the condition is enabled, the file being
                    // copied is cut short inside addFileEntry and no further files are added.
                    if (onComplete != null && onComplete.isEnabled()) { break; }
                }
            } catch (IOException e) {
                Log.d ("TPR", e.getLocalizedMessage(), e);
            }
            try {
                // Logcat is collected last here, whereas writeReportZip gathers it first.
                addLogcat (outputZipStream);
            } catch (Exception e) {
                Log.d ("TPR", "Unable to gather logcat: " + e.getLocalizedMessage(), e);
            }

        } finally {
            try {
                if (outputZipStream != null) {
                    // Closing the zip stream writes the central directory and closes the file
                    // stream beneath it, so the second close below has nothing left to do.
                    outputZipStream.close();
                }
                if (outputFileStream != null) {
                    outputFileStream.close();
                }
            } catch (IOException e) {
                // Ignore
            }
        }

    }
    /**
     * Writes a report with the specified throwable to a new zip file.
     * 
     * @param filePrefix The prefix for the output file, such as "uer_"
     * @param prefix The name of the failure entry; "Failure" if null
     * @param t The exception or error whose stack trace to output.
     * @param pendingFiles the list of pending reports of the same type to which this
     *            report is added for the duration of its creation.
     * @param onComplete condition that stops copying files into the report
     * 
     * @throws ReportException 
     */

    private static void writeReportZip (
        Context context,
        String filePrefix,
        String prefix,
        Throwable t,
        Vector<File> pendingFiles,
        LogCondition onComplete)
          throws ReportException {

        // A null throwable writes nothing, does not touch the pending list and returns without
        // error.
        if (t != null) {
            ZipOutputStream outputZipStream = null;
            FileOutputStream outputFileStream = null;

            if (!hasEnoughSpace()) {
                throw new ReportException (context.getString (Resources2.LogMessage.TPR_failed));
            }

            // The file name uses the caller's prefix, so UER and JFR zips share this code but use
            // separate pending vectors.
            File newFileIcs = new File (getLogFileDirectory (context), timestampedZipName (filePrefix));
            AppLogger.logFine ("Adding report %s to the list of pending reports.", newFileIcs.getName());

            // other threads wait until this file is removed from the pending list
            synchronized (pendingFiles) {
                // The file is registered before its output stream opens, so a report still being
                // created is never copied; a report that fails to open is removed again.
                pendingFiles.add (newFileIcs);
            }
            try {

                // The file is already in the pending list when it is opened, so a UER listing that
                // sees it waits until the finally block removes it.
                outputFileStream = new FileOutputStream (newFileIcs);
            } catch (FileNotFoundException e) {
                // A file that cannot be opened is removed again with notifyAll so that waiting
                // threads do not wait on a report that will never exist.
                synchronized (pendingFiles) {
                    pendingFiles.remove (newFileIcs);
                    pendingFiles.notifyAll();
                }
                throw new ReportException (e);
            }

            outputZipStream = new ZipOutputStream (outputFileStream);

            try {
                // The entry is named after the caller's label, for example
                // "UnhandledException.txt" for UER reports; a null label gives "Failure.txt".
                ZipEntry ze = new ZipEntry ((prefix != null ? prefix : "Failure") + ".txt");
                outputZipStream.putNextEntry (ze);
                StringBuilder failureText = new StringBuilder (75);
                // The message goes on its own first line, followed by the full stack trace, whose
                // first line usually repeats the message.
                String message = t.getMessage();
                if (message != null) {
                    failureText.append (message).append ("\n");
                }
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter (sw);
                t.printStackTrace (pw);
                failureText.append (sw);
                outputZipStream.write (failureText.toString().getBytes());
                outputZipStream.closeEntry();

                // Unlike createTPRZip, these sections share one try, so an IOException in any of
                // them drops the whole report.
                addLogcat (outputZipStream);
                addLogs (outputZipStream);
                addPreferences (context, outputZipStream);
                addAppInfo (context, outputZipStream);
                addHeapDump (context, outputZipStream, onComplete);
                addOtherFiles (context, outputZipStream, onComplete);
                // Closing here finishes the zip before the finally block marks it as no longer
                // pending.
                outputZipStream.close();
            } catch (IOException e) {
                try {
                    outputZipStream.close();
                } catch (IOException ce) {
                    // ignore
                }
                try {
                    outputFileStream.close();
                } catch (IOException ce) {
                    // ignore
                }
                // The partial zip is deleted after both streams are closed, so no damaged report
                // is picked up later.
                newFileIcs.delete();
                throw new ReportException (e);
            } finally {
                // mark the file complete by removing it from the list and
                // notifying any waiting threads.
                Log.i (TAG, "Removing report " + newFileIcs.getName() + " from the list of pending reports and notifying threads of completion.");
                // The finally block also runs for unchecked exceptions, so the pending entry is
                // cleared whatever happens and waiting threads wake up to re-check.
                synchronized (pendingFiles) {
                    pendingFiles.remove (newFileIcs);
                    pendingFiles.notifyAll();
                }
            }
        }
    }
    /**
     * Returns true if the class name of the throwable or of any of its causes
     * contains the given text, ignoring case.
     */
    private static boolean causeChainContains (Throwable t, String cls) {
        // Class.toString gives text such as "class java.lang.OutOfMemoryError", which contains
        // "outofmemory" once lowercased. The cause chain is followed until a null cause, so a
        // RuntimeException wrapping an OutOfMemoryError matches at the second level.
        return (t.getClass().toString().toLowerCase().contains (cls.toLowerCase()))
               ? true
               : (t.getCause() != null ? causeChainContains (t.getCause(), cls) : false);
    }

    /**
     * Dumps the hprof data to the log directory if the throwable was caused by an out of memory error.
     */
    public static void dumpHprofIfNeeded (Context context, Throwable t) {
        // The dump goes to dump.hprof in the log directory, where addHeapDump later copies it into
        // a report and deletes it.
        if (causeChainContains (t, "outofmemory")) {
            try {
                Debug.dumpHprofData (new File (getLogFileDirString (context), "dump.hprof").getAbsoluteFile().toString());
            } catch (IOException e) {
                // A failed dump is only logged; callers are not told about it.
                AppLogger.logFineThrowable (e);
            }
        }
    }

    /**
     * This will add a dumped heap to the tpr if there was a heap dump taken.
     * 
     * @param zos
     * @throws IOException
     */
    private static void addHeapDump (Context context, ZipOutputStream zos,  LogCondition onComplete) throws IOException {

        // Uses the path string directly, skipping the cached directory and write check of
        // getLogFileDirectory.
        File dumpFile = new File (getLogFileDirString (context), "dump.hprof");
        if (dumpFile.exists()) {
            addFile (zos, dumpFile, onComplete);
            // The dump is deleted even when the LogCondition cut its copy short, so each dump
            // reaches at most one report.
            dumpFile.delete();
        }
    }

    /**
     * Adds the output of logcat to the zip.
     * 
     * @param zos
     * @throws IOException
     */
    private static void addLogcat (ZipOutputStream zos) throws IOException {
        ZipEntry ze = new ZipEntry ("logCat.txt");

        // The entry is opened before logcat starts, so a failure still leaves an empty logCat.txt,
        // which the finally block closes.
        zos.putNextEntry (ze);
        BufferedReader br = null;
        Process p = null;
        int count = 0;
        try {

            // "-d" dumps the current buffer and exits instead of following it, and "-v time" adds
            // timestamps to each line.
            String command[] = new String[] {"logcat", "-v", "time", "-d"};
            p = Runtime.getRuntime().exec (command);
            br = new BufferedReader (new InputStreamReader (p.getInputStream()));
            String NL = System.getProperty ("line.separator");
            String line;
            // Lines are rewritten with the platform line separator, each encoded with the default
            // charset.
            while ((line = br.readLine()) != null) {
                count += line.length();
                zos.write (line.getBytes());
                zos.write (NL.getBytes());
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    //do nothing
                }
            }

            // The error stream is read only after standard output has ended; its lines go to the
            // Android log, not into the zip.
            br = new BufferedReader (new InputStreamReader (p.getErrorStream()));
            while ((line = br.readLine()) != null) {
                Log.e (TAG, line);
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
        } catch (Exception e) {
            // ignore: the report is still written without logcat output
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
            if (p != null) {
                // The process is destroyed in every case, so no logcat process outlives this call.
                p.destroy();
            }
            zos.closeEntry();
        }
    }

    /**
     * Adds the logs exported by the AppLogger to the zip.
     * 
     * @param zipper
     * @throws IOException
     */
    private static void addLogs (ZipOutputStream zipper) throws IOException {
        // The writer lets AppLogger open and close one zip entry per exported log through the
        // LogSink calls.
        ZipReportWriter zipWriter = new ZipReportWriter (zipper);
        try {
            // A false result or an IOException from the export is logged only, so the report goes
            // on without complete logs.
            if (!AppLogger.exportLogs (zipWriter)) {
                Log.e (TAG, "Problem exporting logs to zip. Quitting.");
            }
        } catch (IOException e) {
            Log.e (TAG, "Problem exporting logs to zip.", e);
        }

    }

    /**
     * Adds the default shared preferences to the zip, with secrets hidden and
     * other values masked.
     * 
     * @throws IOException
     */
    private static void addPreferences (Context context, ZipOutputStream outputZipStream) throws IOException {
        ZipEntry ze = new ZipEntry ("preferences_tpr.txt");

        outputZipStream.putNextEntry (ze);

        // Reads every entry of the default shared preferences, whatever its value type.
        Map<String, ?> preferences = PreferenceManager.getDefaultSharedPreferences (context).getAll();
        StringBuilder prefLine = new StringBuilder();
        for (Map.Entry<String, ?> p: preferences.entrySet()) {
            // The builder is reused for each key, so it is emptied before the next line is built.
            prefLine.setLength (0);
            prefLine.append (p.getKey()).append ("=");

            // hide these completely
            if (PASSWORD.equals (p.getKey()) || "com.pelrara.android.common.HttpClient.password".equals (p.getKey())
                || "com.pelrara.android.common.HttpClient.user_id".equals (p.getKey()) || (p.getKey() != null && p.getKey().endsWith (PASSWORD_KEY))
                || (p.getKey() != null && (p.getKey().equals ("com.pelrara.android.common.ts1")))
                || (p.getKey() != null && (p.getKey().equals ("com.pelrara.android.common.ts2")))
                || (p.getKey() != null && (p.getKey().equals ("com.pelrara.android.common.known_value")))
                || (p.getKey() != null && (p.getKey().equals ("com.pelrara.android.common.encryption_key")))) {
                // Values of the hidden keys are replaced with asterisks before any masking, so the
                // masking rules never see them.
                prefLine.append ("******");
            } else {
                // The prefs values may contain sensitive info, so obfuscate it
                Bundle b = new Bundle();
                // Non-string values such as booleans or numbers are turned into text so that the
                // masker, which works on a Bundle, can handle them.
                b.putString ( p.getKey(), p.getValue().toString());
                b = LogMasker.getInstance().maskBundle (b);
                // The masked value is read back under the same key from the Bundle that maskBundle
                // returned.
                prefLine.append (b.getString ( p.getKey()));
            }
            // Each preference becomes one key=value line.
            outputZipStream.write (prefLine.toString().getBytes());
            outputZipStream.write ("\n".getBytes());
        }

        outputZipStream.closeEntry();
    }

    /**
     * Adds an HTML page with memory, task, process and service information to the zip.
     * 
     * @throws IOException
     */
    private static void addAppInfo (Context context, ZipOutputStream outputZipStream) throws IOException {

        ZipEntry ze = new ZipEntry ("android_appInfo.html");
        outputZipStream.putNextEntry (ze);
        // All sections below come from this ActivityManager, apart from the JVM figures from
        // Runtime and the process-wide Debug memory figures.
        ActivityManager activityManager = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);

        outputZipStream.write ("<html><body>".getBytes());

        // Memory Summary information
        outputZipStream.write ("<h1>Memory:</h1><table></tr>\n".getBytes());
        // The memory class is the per-app heap limit reported by the system.
        outputZipStream.write (("<tr><td>MemoryClass=" + activityManager.getMemoryClass() + "</td></tr>").getBytes());
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object, which supplies the available, lowMemory and
        // threshold values written next.
        activityManager.getMemoryInfo (mi);
        outputZipStream.write (("\n<tr><td>available=</td><td>" + mi.availMem
                                + "</td></tr><tr><td>lowMemory=</td><td>"
                                + mi.lowMemory + "</td></tr><tr><td>threshold=</td><td>"
                                + mi.threshold + "</td></tr></table>").getBytes());
        outputZipStream.write ("<h1>JVM Memory</h1>\n<table><tr>".getBytes());
        outputZipStream.write ( ("<td>Free=" + Runtime.getRuntime().freeMemory() + "</td>\n").getBytes());
        outputZipStream.write ( ("<td>Total=" + Runtime.getRuntime().totalMemory() + "</td>\n").getBytes());
        outputZipStream.write ( ("<td>Max=" + Runtime.getRuntime().maxMemory() + "</td>\n").getBytes());
        outputZipStream.write ("</tr></table>\n".getBytes());
        // Debug Memory information
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        // These figures are for the current process; figures for each running process are fetched
        // further down.
        Debug.getMemoryInfo (memInfo);
        outputZipStream.write (("<h1>Debug Memory info</h1>\n").getBytes());
        outputZipStream.write ( ("<table><tr><th>component</th><th>privateDirty</th><th>pss</th><th>sharedDirty</th></tr>").getBytes());
        outputZipStream.write ( ("<tr><td>dalvik</td><td>" + memInfo.dalvikPrivateDirty + "</td>"
                                 + "<td>" + memInfo.dalvikPss + "</td>"
                                 + "<td>" + memInfo.dalvikSharedDirty + "</td></tr>\n").getBytes());
        outputZipStream.write ( ("<tr><td>native</td><td>" + memInfo.nativePrivateDirty + "</td>"
                                 + "<td>" + memInfo.nativePss + "</td>"
                                 + "<td>" + memInfo.nativeSharedDirty + "</td></tr>\n").getBytes());
        outputZipStream.write ( ("<tr><td>other</td><td>" + memInfo.otherPrivateDirty + "</td>"
                                 + "<td>" + memInfo.otherPss + "</td>"
                                 + "<td>" + memInfo.otherSharedDirty + "</td></tr>\n").getBytes());
        outputZipStream.write ( ("<tr><td>total</td><td>" + memInfo.getTotalPrivateDirty() + "</td>"
                                 + "<td>" + memInfo.getTotalPss() + "</td>"
                                 + "<td>" + memInfo.getTotalSharedDirty() + "</td></tr>\n").getBytes());
        outputZipStream.write ("</table>\n".getBytes());

        // Asks for up to 20 recent tasks with no flags.
        List<ActivityManager.RecentTaskInfo> recentTaskInfo = activityManager.getRecentTasks (20, 0);
        outputZipStream.write ("<h1>Recent Tasks:</h1>\n".getBytes());
        outputZipStream.write ("<table>".getBytes());
        outputZipStream.write ("<tr><th>baseIntent</th><th>id</th><th>origActivity</th></tr>".getBytes());
        for (ActivityManager.RecentTaskInfo recentTask : recentTaskInfo) {
            outputZipStream.write ("<tr><td>".getBytes());
            // The base intent is written through its toString form.
            outputZipStream.write (recentTask.baseIntent.toString().getBytes());
            outputZipStream.write (("</td><td>" + recentTask.id + "<td>").getBytes());
            if (recentTask.origActivity != null) {
                outputZipStream.write (("<td>" + recentTask.origActivity.toString() + "</td>").getBytes());
            }
            outputZipStream.write ("</tr>\n".getBytes());
        }
        outputZipStream.write ("</table>\n".getBytes());

        List<ActivityManager.ProcessErrorStateInfo> processErrorState = activityManager.getProcessesInErrorState();
        outputZipStream.write ("<h1>Processes in Error State:</h1>".getBytes());
        // A null list means no process is in an error state and is written as NONE; an empty list
        // would give a table with only its header row.
        if (processErrorState == null) {
            outputZipStream.write ("NONE\n".getBytes());
        } else {
            outputZipStream.write ("<table><tr><th>processName</th><th>condition</th><th>pid</th><th>uid</th><th>shortMg</th><th>longMsg</th><th>crashData</th></tr>".getBytes());
            for (ActivityManager.ProcessErrorStateInfo pesi : processErrorState) {
                outputZipStream.write ("\n\t".getBytes());
                outputZipStream.write ("<tr><td>".getBytes());
                outputZipStream.write (pesi.processName.getBytes());
                outputZipStream.write ("</td>".getBytes());
                outputZipStream.write ("<td>".getBytes());
                // Condition codes become readable labels; any other code is shown as "(none)".
                switch (pesi.condition) {
                case ActivityManager.ProcessErrorStateInfo.CRASHED:
                    outputZipStream.write ("CRASHED".getBytes());
                    break;
                case ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING:
                    outputZipStream.write ("NOT RESPONDING".getBytes());
                    break;
                case ActivityManager.ProcessErrorStateInfo.NO_ERROR:
                    outputZipStream.write ("NO ERROR".getBytes());
                    break;
                default:
                    outputZipStream.write ("(none)".getBytes());
                }
                outputZipStream.write ("</td>".getBytes());
                outputZipStream.write (("<td>" + pesi.pid + "</td>").getBytes());
                outputZipStream.write (("<td>" + pesi.uid + "</td>").getBytes());
                if (pesi.shortMsg != null) {
                    outputZipStream.write ("\n\t".getBytes());
                    outputZipStream.write ("<td>".getBytes());
                    outputZipStream.write (pesi.shortMsg.getBytes());
                    outputZipStream.write ("</td>".getBytes());
                } else {
                    outputZipStream.write ("<td>".getBytes());
                    outputZipStream.write ("</td>".getBytes());
                }
                if (pesi.longMsg != null) {
                    outputZipStream.write ("\n\t".getBytes());
                    outputZipStream.write ("<td>".getBytes());
                    outputZipStream.write (pesi.longMsg.getBytes());
                    outputZipStream.write ("</td>".getBytes());
                } else {
                    outputZipStream.write ("<td>".getBytes());
                    outputZipStream.write ("</td>".getBytes());
                }
                if (pesi.crashData != null) {
                    outputZipStream.write ("\n\t".getBytes());
                    outputZipStream.write ("<td><pre>".getBytes());
                    // crashData is written as raw bytes inside a pre block.
                    outputZipStream.write (pesi.crashData);
                    outputZipStream.write ("</pre></td></tr>".getBytes());
                } else {
                    outputZipStream.write ("<td>".getBytes());
                    outputZipStream.write ("</td></tr>".getBytes());
                }
            }
            outputZipStream.write ("</table>".getBytes());

        } // else

        //Running Application processes
        outputZipStream.write ("<h1>Running Application Processes:</h1>\n".getBytes());
        // Lists the app processes the system reports as running.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        outputZipStream.write ("<table><tr><th>processName</th><th>importance</th><th>importanceReason</th><th>pid</th><th>uid</th><th>importanceReasonComponent</th><th>importanceReasonPid</th><th>totalPrivateDirty</th><th>totalSharedDirty</th><th>totalPSS</th></tr>".getBytes());
        for (ActivityManager.RunningAppProcessInfo rapi : runningAppProcesses) {
            outputZipStream.write ("<tr><td>".getBytes());
            outputZipStream.write (rapi.processName.getBytes());
            outputZipStream.write (("</td><td>" + rapi.importance + "</td><td>").getBytes());
            // Reason codes become labels, with any other code shown as "(none)".
            switch (rapi.importanceReasonCode) {
            case ActivityManager.RunningAppProcessInfo.REASON_PROVIDER_IN_USE:
                outputZipStream.write ("PROVIDER_IN_USE".getBytes());
                break;
            case ActivityManager.RunningAppProcessInfo.REASON_SERVICE_IN_USE:
                outputZipStream.write ("SERVICE_IN_USE".getBytes());
                break;
            case ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN:
                outputZipStream.write ("UNKNOWN".getBytes());
                break;
            default:
                outputZipStream.write ("(none)".getBytes());
            }
            outputZipStream.write ("</td>".getBytes());
            outputZipStream.write (("<td>" + rapi.pid + "</td>").getBytes());
            outputZipStream.write (("<td>" + rapi.uid + "</td>").getBytes());

            ComponentName pc = rapi.importanceReasonComponent;
            if (pc != null) {
                outputZipStream.write ("<td>".getBytes());
                outputZipStream.write ( (pc.flattenToShortString() + "</td>").getBytes());
            } else {
                outputZipStream.write ("<td>".getBytes());
                outputZipStream.write ("</td>".getBytes());
            }
            outputZipStream.write ("<td>".getBytes());
            outputZipStream.write ( (Integer.toString (rapi.importanceReasonPid) + "</td>").getBytes());

            int[] myMemPid = new int[] {rapi.pid};
            // Memory is asked for one pid at a time, so the result array holds a single element,
            // read at index 0.
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo (myMemPid);
            outputZipStream.write (("<td>" + memoryInfoArray[ 0 ].getTotalPrivateDirty() + "</td>"
                                    + "<td>" + memoryInfoArray[ 0 ].getTotalSharedDirty() + "</td>"
                                    + "<td>" + memoryInfoArray[ 0 ].getTotalPss()
                                    + "</td></tr>").getBytes());
            outputZipStream.write ("\n".getBytes());
        }
        outputZipStream.write ("</table>".getBytes());

        //task info
        outputZipStream.write ("<h1>Running Tasks:</h1>\n".getBytes());
        // Asks for up to 100 running tasks.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks (100);
        outputZipStream.write ("<table>".getBytes());
        outputZipStream.write ("<tr><th>description</th><th>id</th><th>baseActivity</th><th>num activities</th><th>num running</th><th>topActivity</th><th>thumbnail</th></tr>".getBytes());
        for (ActivityManager.RunningTaskInfo rti : runningTaskInfo) {
            outputZipStream.write ("<tr><td>".getBytes());
            if (rti.description != null) {
                outputZipStream.write (rti.description.toString().getBytes());
            }
            outputZipStream.write ("</td>".getBytes());
            ComponentName pc = rti.baseActivity;
            if (pc != null) {
                outputZipStream.write ( ("<td>" + pc.flattenToString() + "</td>").getBytes());
            } else {
                outputZipStream.write ("<td>".getBytes());
                outputZipStream.write ("</td>".getBytes());
            }
            outputZipStream.write ( ("<td>" + rti.numActivities + "</td>").getBytes());
            outputZipStream.write ( ("<td>" + rti.numRunning + "</td>").getBytes());
            pc = rti.topActivity;
            if (pc != null) {
                outputZipStream.write ("<td>".getBytes());
                outputZipStream.write ( (pc.flattenToString() + "</td>").getBytes());
            } else {
                outputZipStream.write ("<td>".getBytes());
                outputZipStream.write ("</td>".getBytes());
            }
            if (rti.thumbnail != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The thumbnail is encoded as PNG, which is lossless and so ignores the quality
                // argument, then embedded as an inline base64 data URI.
                rti.thumbnail.compress (Bitmap.CompressFormat.PNG, 0, baos);
                outputZipStream.write ("<td><img src=\"data:image/png;base64,".getBytes());
                outputZipStream.write (Base64Encoder.encode (baos.toByteArray()));
                outputZipStream.write ("\"/></td>\n".getBytes());
            }
        }
        outputZipStream.write ("</table>".getBytes());

        // Services info
        outputZipStream.write ("<h1>Running Services:</h1>\n".getBytes());
        outputZipStream.write (("<table><tr><th>processName</th><th>service</th><th>pid</th><th>uid"
                               + "</th><th>activeSince</th><th>foreground</th><th>started</th>"
                               + "<th>crashCount</th><th>lastActivity</th></tr>").getBytes());

        // Asks for up to 100 running services.
        List<ActivityManager.RunningServiceInfo> allRsi = activityManager.getRunningServices (100);
        for (ActivityManager.RunningServiceInfo rsi : allRsi) {
            outputZipStream.write ("<tr>".getBytes());
            outputZipStream.write ( ("<td>" + rsi.process + "</td>"
                                     + "<td>" + rsi.service.flattenToString() + "</td>").getBytes() );
            outputZipStream.write ( ("<td>" + rsi.pid + "</td>").getBytes());
            outputZipStream.write ( ("<td>" + rsi.uid + "</td>").getBytes());
            outputZipStream.write ("<td>".getBytes());
            outputZipStream.write (Long.toString (rsi.activeSince).getBytes());
            outputZipStream.write ("</td>".getBytes());
            if (rsi.foreground) {
                outputZipStream.write ("<td>FOREGROUND</td>".getBytes());
            } else {
                outputZipStream.write ("<td>NOT_FOREGROUND</td>".getBytes());
            }
            if (rsi.started) {
                outputZipStream.write ("<td>STARTED</td>".getBytes());
            } else {
                outputZipStream.write ("<td>NOT_STARTED</td>".getBytes());
            }
            outputZipStream.write ( ("<td>" + rsi.crashCount + "</td>").getBytes());
            outputZipStream.write ("<td>".getBytes());
            outputZipStream.write (Long.toString (rsi.lastActivityTime).getBytes());
            outputZipStream.write ("</td>".getBytes());
            outputZipStream.write ("</tr>\n".getBytes());
        }
        // Closes the page body before the zip entry is closed.
        outputZipStream.write ("</table></body></html>".getBytes());
        outputZipStream.closeEntry();
    }

    /**
     * Adds the UER zips to the zip and deletes them, waiting for pending ones to be finished.
     * 
     * @param zos
     * @throws IOException
     * @throws ReportException 
     */
    private static void addUerFiles (Context context, ZipOutputStream zos, LogCondition onComplete) throws IOException, ReportException {
        // wait for reports that are still being written
        File logDirFile = getLogFileDirectory (context);
        // The listing is a snapshot, so a UER report started after this point is not part of this
        // report.
        File[] uerZipFiles = LotusUtils.listFilesByNameFilter (logDirFile, new UerFileFilter());

        for (File uerZip : uerZipFiles) {
            // The guarded wait runs in a loop because notifyAll fires for any finished report, so
            // each wake-up must re-check whether this file is still pending.
            synchronized (pendingUerFiles) {
                while (pendingUerFiles.contains (uerZip)) {
                    Log.i (TAG, "Not yet ready to write UER " + uerZip.getName() + " to TPR zip. Waiting...");
                    try {
                        // An interrupt is ignored and the loop simply waits again while the file
                        // is still pending.
                        pendingUerFiles.wait();
                    } catch (InterruptedException e) {
                        //ignore
                    }
                }
            }
            Log.i (TAG, "Ready to write UER " + uerZip.getName() + " to TPR zip.");
            addFile (zos, uerZip, onComplete);
            // Each UER zip is deleted once copied, so it appears in at most one TPR.
            uerZip.delete();
        }
    }

    /**
     * Adds the other files of the log directory to the zip.
     * 
     * @param zos
     * @throws IOException
     * @throws ReportException 
     */
    private static void addOtherFiles (Context context, ZipOutputStream zos, LogCondition onComplete) throws IOException, ReportException {

        // Lists files left after OtherFileFilter excludes logs, traces, directories and report
        // zips.
        File[] filesToAdd = LotusUtils.listFilesByFileFilter (getLogFileDirectory (context), new OtherFileFilter());

        for (int i = 0 ; i < filesToAdd.length ; i++) {
            // The condition is not checked between files here; each file is still cut short inside
            // addFileEntry once it is enabled.
            addFile (zos, filesToAdd[ i ], onComplete);
        }
    }

    /**
     * Writes a file to the zip.
     * 
     * @param zos
     * @param file
     * @throws IOException
     */
    private static void addFile (ZipOutputStream zos, File file, LogCondition onComplete) throws IOException {
        // Adds the file at the root of the zip under its own name.
        addFileEntry (zos, file, null, onComplete);
    }

    /**
     * Writes a file to the zip, optionally under a directory. Copying stops
     * early once the condition is enabled.
     * 
     * @param zos
     * @param file
     * @throws IOException
     */
    private static void addFileEntry (ZipOutputStream zos, File file, String directory, LogCondition onComplete) throws IOException {
        int count = 0;
        // Copies in chunks of up to 10000 bytes.
        byte[] buf = new byte[ 10000 ];

        // With a directory, the entry name gets a path, for example "logs/app.txt"; without one,
        // it is just the file name.
        String name = (directory == null) ? file.getName() : directory + "/" + file.getName();
        ZipEntry ze = new ZipEntry (name);
        zos.putNextEntry (ze);

        // The file is opened only after its entry has been started in the zip.
        InputStream fis = new FileInputStream (file);
        try {
            while (true) {
                count = fis.read (buf, 0, buf.length);
                if (count == -1) {
                    break;
                } else {
                    zos.write (buf, 0, count);
                }
                // Checked after each chunk, so at most one more chunk of up to 10000 bytes is
                // written once the condition is enabled, and the truncated entry is still closed
                // normally.
                if (onComplete != null && onComplete.isEnabled()) {
                    break;
                }
            }
        } finally {
            // The input file is closed even when writing to the zip fails.
            fis.close();
        }
        zos.closeEntry();
    }

    /**
     * Accepts UER report zips.
     */
    protected static class UerFileFilter implements FilenameFilter {
        @Override
        public boolean accept (File dir, String name) {
            // Pattern.matches needs the whole name to match, so only names made by
            // timestampedZipName with the UER prefix, a 14-digit timestamp and .zip are accepted.
            return Pattern.matches (UER_FILE_PREFIX + "\\d{14}\\.zip", name);
        }
    }

    /**
     * Accepts files of the log directory that are neither logs, traces nor reports.
     */
    protected static class OtherFileFilter implements FileFilter {
        @Override
        public boolean accept (File f) {
            // The initial value is always replaced by the combined test below.
            boolean result = true;
            String filename = f.getName();
            // Directories are excluded, and so are names matching AppLogger's trace or log
            // patterns in full or starting with any of the three report prefixes; everything else,
            // including dump.hprof, is accepted.
            result = !f.isDirectory() && !Pattern.matches (AppLogger.traceFilePattern.pattern(), filename)
                     && !Pattern.matches (AppLogger.logFilePattern.pattern(), filename) && !filename
                        .startsWith (UER_FILE_PREFIX) && !filename.startsWith (TPR_FILE_PREFIX)
                     && !filename.startsWith (JFR_FILE_PREFIX);
            return result;
        }
    }

    /**
     * Uer report thread.
     */
    private static class UerReportThread extends Thread {

        /**
         * The throwable written into the report, followed by the condition that cuts file copying
         * short and the context used to resolve paths and strings.
         */
        Throwable t;
        LogCondition logCondition;
        Context context;

        public UerReportThread (Context context, Throwable t, LogCondition onComplete) {
            this.t = t;
            this.logCondition = onComplete;
            this.context = context;
        }

        /**
         * Pruning runs before the new file is registered, so the report being written is never
         * counted or deleted by it.
         */
        @Override
        public void run() {
            try {
                // Remove old reports
                ProblemReportCollector.pruneUerFiles (context);

                // Create new report
                ProblemReportCollector.writeReportZip (context, UER_FILE_PREFIX, "UnhandledException", t, pendingUerFiles, logCondition);
            } catch (ReportException e) {
                // Failures are only logged, and the finished message below is logged whether or
                // not a report was written.
                AppLogger.logFineThrowable (e);
            }
            AppLogger.logFine ("Finished generating Unhandled Exception Report.");
        }
    }
    /**
     * JFR (JUnit Failure Report) thread.
     */
    private static class JfrReportThread extends Thread {

        /**
         * Used as the name of the failure entry; null gives "Failure.txt".
         */
        String message;
        Throwable t;
        LogCondition logCondition;
        Context context;


        public JfrReportThread (Context context, String message, Throwable t, LogCondition onComplete) {
            this.message = message;
            this.t = t;
            this.logCondition = onComplete;
            this.context = context;

        }

        @Override
        public void run() {
            // JFR reports are written straight away without pruning and tracked in their own
            // pending vector.
            try {
                // Create new report
                ProblemReportCollector.writeReportZip (context, JFR_FILE_PREFIX, message, t, pendingJfrFiles, logCondition);
            } catch (ReportException e) {
                // Failures are only logged, so the thread that started the report never learns of
                // them.
                AppLogger.logFineThrowable (e);
            }
            AppLogger.logFine ("Finished generating JUnit Failure Report.");
        }
    }

    /**
     * Returns the directory that holds the logs and reports.
     */
    public static File getLogFileDirectory (Context context) throws ReportException {

        // After the first call the cached directory is returned without any check.
        if (logDir != null) { return logDir; }

        logDir = new File (getLogFileDirString (context));
        // An IOException from the creation step is swallowed; the writability check below decides
        // the outcome.
        try {
            if (!logDir.exists()) {
                logDir.createNewFile();
            }
        } catch (IOException ioe) {
        }
        // Only a writable directory is returned; otherwise a ReportException is thrown.
        if (logDir.canWrite()) {
            return logDir;
        }
        throw new ReportException ("Cannot write to log file dir");
    }

    /**
     * Returns the path of the directory that holds the logs and reports.
     */
    public static String getLogFileDirString (Context context) {
        // The path is derived from FILE_ROOT through LotusUtils, with the extra argument passed as
        // given.
        File f = LotusUtils.getDirectory (context, FILE_ROOT, 0);
        return f.getAbsolutePath();
    }

    /**
     * Writes each exported log as an entry of the zip.
     */

    protected static class ZipReportWriter implements LogSink {

        /**
         * The zip stream stays owned by the report code; this writer only opens and closes entries
         * on it.
         */
        protected ZipOutputStream zipStream;

        public ZipReportWriter (ZipOutputStream zipStream) {
            this.zipStream = zipStream;
        }

        @Override
        public OutputStream openStream (String entryName) {
            // Starting a new entry on a ZipOutputStream closes any entry still open, so logs
            // cannot run into each other.
            ZipEntry ze = new ZipEntry (entryName);
            try {
                zipStream.putNextEntry (ze);
            } catch (IOException e) {
                Log.e (TAG, "Problem creating zip entry for " + entryName);
                // Returns null when the entry cannot be started, so the caller must check before
                // writing.
                return null;
            }
            // The zip stream itself is returned, so whatever the caller writes lands in the entry
            // just started.
            return zipStream;
        }

        @Override
        public void closeStream (OutputStream stream) {
            // Only the current entry is closed, which leaves the zip stream open for later entries
            // and for the final close by the report code.
            if (ZipOutputStream.class.isAssignableFrom (stream.getClass())) {
                try {
                    ( (ZipOutputStream) stream).closeEntry();
                } catch (IOException e) {
                    Log.e (TAG, "Problem closing entry on zip output stream.", e);
                }
            }
        }
    }
}
