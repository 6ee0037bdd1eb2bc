/*
 * A static logging facade formats each message once, prints it to Android logcat and, while file
 * logging runs, queues a level-prefixed copy to a background LogFileWriter. All debug, info, warn,
 * error, notice and logException/logError calls funnel into log, which drops anything below the
 * current level threshold. startFileLogging may start up to four named writers plus an optional
 * CSV writer, each on its own thread, and stopFileLogging stops them. The start/stop pair is
 * synchronized; the flags that log reads are volatile and shared across threads. purgeLogs sets
 * the order for tearing everything down.
 */
package com.zalrenex.maas360.logging;

import android.util.Log;

import java.io.File;

public final class AppLogger {


    public static final int LOG_APP_RESET_EVENT = 7;
    public static final int LOG_EVENT_ADMIN_DISABLED = 4;
    public static final int LOG_EVENT_APP_SHUTDOWN = 5;
    public static final int LOG_EVENT_APP_STARTUP = 6;
    public static final int LOG_EVENT_BAD_INTENT_HANDLING = 8;
    public static final int LOG_EVENT_REG_FAILED_ERROR = 3;
    public static final int LOG_EVENT_REMOVE_CORP_CONTROL_EVENT = 2;
    public static final int LOG_EVENT_UNCAUGHT_EXCEPTION = 1;
    /**
     * Level values match the android.util.Log priorities (VERBOSE 2 through ASSERT 7), so log can
     * hand the level straight to Log.println. DISABLE_LOG_LEVEL at 1000 sits above all of them, so
     * setting it makes every level test in log fail.
     */
    public static final int VERBOSE_LOG_LEVEL = 2;
    public static final int DEBUG_LOG_LEVEL = 3;
    public static final int INFO_LOG_LEVEL = 4;
    public static final int WARN_LOG_LEVEL = 5;
    public static final int ERROR_LOG_LEVEL = 6;
    public static final int ASSERT_LOG_LEVEL = 7;
    public static final int DISABLE_LOG_LEVEL = 1000;
    private static final String SEPARATOR = " | ";
    private static final String NEW_LINE = "\r\n";
    private static String loggerName = AppLogger.class.getSimpleName();
    /**
     * Set last by startFileLogging and cleared by stopFileLogging; volatile so log on any thread
     * sees the change without taking the class lock.
     */
    private static volatile boolean sWriteToFile = false;
    private static volatile boolean sWriteToConsole = true;
    /**
     * Gates writeCsvLine; it turns true only inside startCsvLogging, after the CSV writer thread
     * has been started.
     */
    private static volatile boolean sWriteLogToCSVFile = false;
    /**
     * CSV logging starts only when isLogToCSVEnabled is true and csvLoggingPath is non-empty;
     * CSV_DEBUG_COLUMNS becomes the first line queued to that file.
     */
    private static String CSV_DEBUG_COLUMNS = null;
    private static boolean isLogToCSVEnabled = false;
    private static String csvLoggingPath = null;
    /**
     * Each writer is non-null only after startFileLogging received a non-null name for it; a later
     * start replaces the object rather than restarting the old one.
     */
    private static LogFileWriter sLogFileWriter;
    private static LogFileWriter sStatsLogFileWriter;
    private static LogFileWriter sUpgradeLogFileWriter;
    private static LogFileWriter sCSVDebugFileWriter;
    private static LogFileWriter sXLogFileWriter;
    /**
     * sLogLevel is volatile so it can be read and modified without synchronization.
     */
    private static volatile int sLogLevel = INFO_LOG_LEVEL;
    /**
     * Shared by every logging thread; acquire and release are synchronized, so concurrent log
     * calls can draw from it.
     */
    private static final StringBuilderPool sStringBuilderPool = new StringBuilderPool(100);
    /**
     * This name is the Android tag that Log.println gets for every message, and the tag this class
     * uses for its own notices; the per-call tag is only part of the message text.
     */
    public static void setLoggerName(String loggerName) {
        AppLogger.loggerName = loggerName;
    }

    /**
     * The CSV check runs before the sWriteToFile check, so a CSV writer can start even when file
     * logging is already running. A null name skips that writer. Being synchronized keeps two
     * concurrent callers from both seeing sWriteToFile false.
     */
    public static synchronized void startFileLogging(String name, String xLogName,
            String upgradeLogName, String statsDebugLogName) {
        if (!sWriteLogToCSVFile && isLogToCSVEnabled && csvLoggingPath != null
                && !csvLoggingPath.isEmpty()) {
            startCsvLogging();
        }
        if (sWriteToFile) {
            // Logged at debug level, so this notice appears only when the threshold is DEBUG or
            // lower.
            debug(loggerName, "Already started file logging, doing nothing");
        } else {
            if (name != null) {
                sLogFileWriter = new LogFileWriter(name);
                Thread loggerThread = new Thread(sLogFileWriter);
                loggerThread.setName("MaaS360LogFileWriter");
                loggerThread.start();
            }

            if (upgradeLogName != null) {
                sUpgradeLogFileWriter = new LogFileWriter(upgradeLogName);
                Thread upgradeLoggerThread = new Thread(sUpgradeLogFileWriter);
                upgradeLoggerThread.setName("MaaS360LogFileWriter-Upgrade");
                upgradeLoggerThread.start();
            }

            if (xLogName != null) {
                sXLogFileWriter = new LogFileWriter(xLogName);
                Thread xLoggerThread = new Thread(sXLogFileWriter);
                xLoggerThread.setName("MaaS360LogFileWriter-X");
                xLoggerThread.start();
            }

            if (statsDebugLogName != null) {
                sStatsLogFileWriter = new LogFileWriter(statsDebugLogName);
                Thread statsLoggerThread = new Thread(sStatsLogFileWriter);
                statsLoggerThread.setName("MaaS360LogFileWriter-Stats");
                statsLoggerThread.start();
            }

            sWriteToFile = true;
        }
    }

    /**
     * The flag is set before writeCsvLine because writeCsvLine drops lines while it is false. This
     * makes the column header the first queued line, unless the level is DISABLE, in which case
     * the header is dropped.
     */
    private static void startCsvLogging() {
        sCSVDebugFileWriter = new LogFileWriter(csvLoggingPath);
        Thread loggerThread = new Thread(sCSVDebugFileWriter);
        loggerThread.setName("MaaS360CSVDebugFileWriter");
        loggerThread.start();
        sWriteLogToCSVFile = true;
        writeCsvLine(CSV_DEBUG_COLUMNS);
    }

    /**
     * Writer fields are left set after stopping, so closeWriters can still queue close markers to
     * threads that are draining their queues.
     */
    public static synchronized void stopFileLogging() {
        if (sWriteLogToCSVFile) {
            sCSVDebugFileWriter.stop();
            sWriteLogToCSVFile = false;
        }

        if (!sWriteToFile) {
            error(loggerName, "Already stopped file logging, doing nothing");
        } else {
            if (sLogFileWriter != null) sLogFileWriter.stop();
            if (sXLogFileWriter != null) sXLogFileWriter.stop();
            if (sUpgradeLogFileWriter != null) sUpgradeLogFileWriter.stop();
            if (sStatsLogFileWriter != null) sStatsLogFileWriter.stop();
            sWriteToFile = false;
        }
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static void setLogLevel(int newLevel) {
        sLogLevel = newLevel;
    }

    public static void setWriteToConsole(boolean writeToConsole) {
        sWriteToConsole = writeToConsole;
    }

    /**
     * Example: thread "main", tag "Net", messages "a" and "b" give "main | Net | ab", because
     * messages are joined with no separator. The file copy becomes "I | main | Net | ab", and
     * RollingLogFile then prefixes the timestamp.
     */
    private static void log(int level, String tag, Throwable exception, String... messages) {
        // With the threshold at INFO (4), a debug call (3) returns here before any allocation,
        // while warn (5) passes.
        if (level < sLogLevel) {
            return;
        }

        StringBuilder str = sStringBuilderPool.acquire();
        str.append(Thread.currentThread().getName()).append(SEPARATOR).append(tag)
                .append(SEPARATOR);
        if (messages != null) {
            for (String message : messages) {
                str.append(message);
            }
        }
        if (exception != null) {
            // The throwable's toString goes first; appendThrowable then adds its message again,
            // the stack frames and the cause chain.
            str.append("\r\n").append(exception).append("\r\n");
            appendThrowable(exception, str);
        }
        String finalMessage = str.toString();
        // The text is already copied into finalMessage, so the builder goes back to the pool
        // before any output.
        sStringBuilderPool.release(str);
        if (sWriteToConsole) {
            Log.println(level, loggerName, finalMessage);
        }
        // Both checks are needed: startFileLogging with a null main name sets sWriteToFile while
        // leaving sLogFileWriter null.
        if (sWriteToFile && sLogFileWriter != null) {
            str = sStringBuilderPool.acquire();
            str.append(levelToChar(level)).append(SEPARATOR).append(finalMessage);
            sLogFileWriter.enqueue(LogMessage.fromString(str.toString()));
            sStringBuilderPool.release(str);
        }
    }

    /**
     * Any level outside 2..7 is written as 'D'.
     */
    private static char levelToChar(int level) {
        switch (level) {
            case VERBOSE_LOG_LEVEL:
                return 'V';
            case DEBUG_LOG_LEVEL:
                return 'D';
            case INFO_LOG_LEVEL:
                return 'I';
            case WARN_LOG_LEVEL:
                return 'W';
            case ERROR_LOG_LEVEL:
                return 'E';
            case ASSERT_LOG_LEVEL:
                return 'A';
            default:
                return 'D';
        }
    }

    public static void debug(String tag, String... messages) {
        log(DEBUG_LOG_LEVEL, tag, null, messages);
    }

    /**
     * Log with the throwable information, with the given tag.
     * 
     * @param tag
     *            Tag to describe the source of the log message
     * @param throwable
     *            throwable instance to reveal the info
     */
    public static void debug(String tag, Throwable throwable) {
        // The cast passes a null array instead of an array holding one null, so log skips the
        // message loop and prints only the throwable.
        log(DEBUG_LOG_LEVEL, tag, throwable, (String[]) null);
    }

    /**
     * Log with the throwable information, with the given tag and addition messages.
     * 
     * @param tag
     *            Tag to describe the source of the log message
     * @param throwable
     *            throwable instance to reveal the info
     * @param messages
     *            additional messages appended to the log line.
     */
    public static void debug(String tag, Throwable throwable, String... messages) {
        log(DEBUG_LOG_LEVEL, tag, throwable, messages);
    }

    public static void info(String tag, String... messages) {
        log(INFO_LOG_LEVEL, tag, null, messages);
    }

    public static void info(String tag, Throwable exception, String... messages) {
        log(INFO_LOG_LEVEL, tag, exception, messages);
    }

    public static void error(String tag, String... messages) {
        log(ERROR_LOG_LEVEL, tag, null, messages);
    }

    /**
     * Log with the throwable information, with the given tag.
     * 
     * @param tag
     *            Tag to describe the source of the log message
     * @param throwable
     *            throwable instance to reveal the info
     */
    public static void error(String tag, Throwable throwable) {
        log(ERROR_LOG_LEVEL, tag, throwable, (String[]) null);
    }

    /**
     * Log with the throwable information, with the given tag and addition messages.
     * 
     * @param tag
     *            Tag to describe the source of the log message
     * @param throwable
     *            throwable instance to reveal the info
     * @param messages
     *            additional messages appended to the log line.
     */
    public static void error(String tag, Throwable throwable, String... messages) {
        log(ERROR_LOG_LEVEL, tag, throwable, messages);
    }

    public static void warn(String tag, String... messages) {
        log(WARN_LOG_LEVEL, tag, null, messages);
    }

    public static void warn(String tag, Throwable throwable, String... messages) {
        log(WARN_LOG_LEVEL, tag, throwable, messages);
    }

    /**
     * The Object[] overloads turn each element into text with String.valueOf, so a null element
     * prints as "null"; a null array stays null and log adds no message text.
     */
    public static void debug(String tag, Object[] messages) {
        log(DEBUG_LOG_LEVEL, tag, null, toStrings(messages));
    }

    public static void info(String tag, Object[] messages) {
        log(INFO_LOG_LEVEL, tag, null, toStrings(messages));
    }

    public static void warn(String tag, Object[] messages) {
        log(WARN_LOG_LEVEL, tag, null, toStrings(messages));
    }

    public static void error(String tag, Object[] messages) {
        log(ERROR_LOG_LEVEL, tag, null, toStrings(messages));
    }

    /**
     * notice is an alias for info; logException and logError below are aliases for error.
     */
    public static void notice(String tag, String... messages) {
        info(tag, messages);
    }

    public static void logException(String tag, Throwable throwable, String... messages) {
        error(tag, throwable, messages);
    }

    public static void logError(String tag, Throwable throwable) {
        error(tag, throwable);
    }

    private static String[] toStrings(Object[] messages) {
        if (messages == null) {
            return null;
        }
        String[] strings = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            strings[i] = String.valueOf(messages[i]);
        }
        return strings;
    }


    /**
     * The platform line separator is used here, while log itself uses \r\n. Each cause recurses
     * with a "Caused by: " line holding its toString, followed by its message and frames.
     */
    private static void appendThrowable(Throwable throwable, StringBuilder str) {
        str.append(System.getProperty("line.separator"))
                .append(throwable.getMessage());
        StackTraceElement[] traceElements = throwable.getStackTrace();
        for (int i = 0; i < traceElements.length; i++) {
            StackTraceElement ste = traceElements[i];
            str.append(System.getProperty("line.separator"));
            str.append("at ");
            str.append(ste.toString());
        }
        Throwable cause = throwable.getCause();
        if (cause != null) {
            str.append(System.getProperty("line.separator")).append("Caused by: ").append(cause);
            appendThrowable(cause, str);
        }
    }

    /**
     * Files are kept only when the level is exactly DEBUG; any other level, VERBOSE included,
     * queues close markers. The deletion happens later on each writer thread, when it reaches its
     * marker.
     */
    public static void deleteLogFiles() {
        if (sLogLevel == DEBUG_LOG_LEVEL) {
            info(loggerName, "log level is set to debug, so skip deleting log files");
        } else {
            closeWriters();
        }
    }

    /**
     * requestClose puts the marker behind messages already queued, so those are written before the
     * files are deleted. It blocks while a writer's queue is full.
     */
    private static void closeWriters() {
        if (sLogFileWriter != null) {
            sLogFileWriter.requestClose();
        }

        if (sXLogFileWriter != null) {
            sXLogFileWriter.requestClose();
        }
        if (sUpgradeLogFileWriter != null) {
            sUpgradeLogFileWriter.requestClose();
        }
        if (sStatsLogFileWriter != null) {
            sStatsLogFileWriter.requestClose();
        }
        if (sCSVDebugFileWriter != null) {
            sCSVDebugFileWriter.requestClose();
        }
    }

    /**
     * The line is dropped when logging is disabled or CSV logging has not started;
     * LogFileWriter.enqueue also checks the disabled level.
     */
    public static void writeCsvLine(String csvLine) {
        if (sLogLevel != DISABLE_LOG_LEVEL) {
            if (sWriteLogToCSVFile) {
                StringBuilder str = sStringBuilderPool.acquire();
                str.append(csvLine).append(NEW_LINE);
                sCSVDebugFileWriter.enqueue(LogMessage.fromString(str.toString()));
                sStringBuilderPool.release(str);
            }
        }
    }


    /**
     * The level and console output are reset on every call. If file logging is already running,
     * the new file names are ignored until stopFileLogging; startFileLogging repeats the check
     * under its lock.
     */
    public static void enableLogging(int logLevel, String normalLogFileName, String xLogFileName,
            String appUpgradeLogFileName, String dataStorageLogFileName) {
        //Reset the loglevel to new value always.
        setLogLevel(logLevel);
        setWriteToConsole(true);
        //Start file logging only if it is not already running
        if (!sWriteToFile) {
            startFileLogging(normalLogFileName, xLogFileName, appUpgradeLogFileName,
                    dataStorageLogFileName);
        }
    }

    /**
     * Order matters. With DISABLE set first, enqueue refuses new lines and the stop notice is
     * suppressed. Stopping clears the writers' active flags. deleteLogFiles then queues close
     * markers, which requestClose does not level-check, so the draining threads still delete their
     * files. The folder contents go next, and console output is switched off last.
     */
    public static void purgeLogs(String privateFolderPath) {
        setLogLevel(DISABLE_LOG_LEVEL);
        stopFileLogging();
        deleteLogFiles();
        deleteRecursively(privateFolderPath);
        setWriteToConsole(false);
    }

    /**
     * Children are deleted depth-first, so each directory is empty before its own delete; the
     * folder at path itself is kept. listFiles returns null for a missing path or a plain file,
     * which ends the recursion.
     */
    private static void deleteRecursively(String path) {
        File mainFolder = new File(path);
        File files[] = mainFolder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteRecursively(file.getPath());
            }
            file.delete();
        }
    }
}
