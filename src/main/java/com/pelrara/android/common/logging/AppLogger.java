/*
 * Collects log calls from any thread into two in-memory priority queues, and a low-priority
 * background thread appends them to rotating files in the app's files directory: an HTML log of
 * non-trace records and a tab-separated trace file. initialize must run first to create the queues
 * and writer and to read the enable flags and size from shared preferences. start then opens the
 * files and starts the thread; until it runs, every record goes only to logcat. logRecord sits
 * behind every logging helper and wakes the writer every twenty records, while flushPending,
 * exportLogs and shutdown drain the queues on demand. exportLogs copies each current file to a
 * LogSink and adds the closing footer that live files lack while the writer runs.
 */
package com.pelrara.android.common.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.text.format.Time;
import android.util.Log;
import android.util.Pair;

import com.pelrara.android.common.BaseApplication;
import com.pelrara.android.common.DateUtils2;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.Resources2;
import com.pelrara.android.common.mdm.MDM;
import com.pelrara.android.common.mdm.consumer.MDMListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * AppLogger provides a deferred, asynchronous logging mechanism in which all log writes are batched and
 * buffered in memory. If not disabled by configuration or by sub-classing, this is also re-routed to logcat.
 *
 */
public abstract class AppLogger
{
    /**
     * Hook for writing a custom header or footer; when one of the static StreamWriter fields below
     * is set, it replaces the built-in bytes.
     */
    public static interface StreamWriter
    {
        public void write( OutputStream stream ) throws IOException;
    }

    public static final Level severeLevel = Level.SEVERE;
    public static final Level warningLevel = Level.WARNING;
    public static final Level infoLevel = Level.INFO;
    public static final Level fineLevel = Level.FINE;
    public static final Level finerLevel = Level.FINER;
    public static final Level finestLevel = Level.FINEST;

    /**
     * Matches only the two rotating log files, logs0.html (current) and logs1.html (previous);
     * export and delete use it to pick files from the files directory.
     */
    public static final Pattern logFilePattern = Pattern.compile( "logs[01]\\.html" );
    public static final String logFileRegex = logFilePattern.pattern();
    /**
     * Matches trace0.txt and trace1.txt as LogWriter writes them, but also any other traceN.txt
     * name, so export and delete pick those up too.
     */
    public static final Pattern traceFilePattern = Pattern.compile( "trace(\\d+)\\.txt" );
    public static final String traceFileRegex = traceFilePattern.pattern();

    /**
     * initialize writes these defaults to preferences only when a key is absent; after that the
     * stored values win.
     */
    public static boolean loggingEnabledDefault = true;
    public static boolean debugLoggingEnabledDefault = false;
    public static Level defaultLevel = fineLevel;
    /**
     * Preference units are thousands of bytes: loadLogSize turns 2000 into a 2,000,000-byte limit.
     */
    public static int defaultLogSize = 2000;

    public static String logTag = "AppLogger";
    public static String appTitle = "ExampleCo";

    /**
     * Closing tags for the HTML log, appended on the writer's final drain and to every exported
     * log copy unless logFooter is set.
     */
    public static final byte[] logFooterBytes = "</body></html>".getBytes();
    public static final byte[] traceHeaderBytes = "".getBytes();
    public static final byte[] traceFooterBytes = "".getBytes();
    /**
     * Optional overrides; when one is null, the matching byte constant above is written instead.
     */
    public static StreamWriter traceHeader = null;
    public static StreamWriter logHeader = null;
    public static StreamWriter traceFooter = null;
    public static StreamWriter logFooter = null;

    /**
     * Cached by the load methods from preferences and read on every logging call by isLoggable and
     * the private checks.
     */
    protected static boolean loggingEnabled;
    protected static boolean debugLoggingEnabled;
    static boolean logCatEnabled;
    static boolean sourceInfoEnabled;
    /**
     * Byte limit set by loadLogSize; the writer uses half of it as the trace file's rollover size.
     */
    protected static long logSizeLimit;
    /**
     * True only between start and shutdown; before start, every level counts as loggable and
     * records go only to logcat. It also serves as the lock that serializes initialize.
     */
    private static final AtomicBoolean started = new AtomicBoolean( false );

    protected static Context appContext;
    protected static SharedPreferences prefs;
    protected static SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    /**
     * Pending records ordered by creation sequence, so the writer drains them oldest first. The
     * log queue holds non-trace records; the trace queue holds trace records plus copies of
     * non-trace ones while logging is enabled.
     */
    protected static PriorityBlockingQueue<LogRecord> logQueue;
    protected static PriorityBlockingQueue<LogRecord> traceQueue;
    /**
     * Records added since the last wake; only touched inside the class-locked logRecord.
     */
    protected static int pendingCount;
    protected static LogWriter logWriter;

    /**
     * Sets up queues, writer and preference-backed settings for a new context and returns true.
     * Returns false for a null context, for the context already in use, or when no default
     * preferences exist. Does not start writing; call start afterwards.
     */
    public static boolean initialize( Context context )
    {
        boolean retValue = false;

        if ( null != context && context != appContext )
        {
            synchronized ( started )
            {
                // Shutdown the logger (if it's already been initialized)
                shutdown();

                // Initialize required parts of logger
                appContext = context;
                // These are initial capacities only; both queues grow without bound.
                logQueue = new PriorityBlockingQueue<LogRecord>( 20 );
                traceQueue = new PriorityBlockingQueue<LogRecord>( 50 );
                // Built after appContext is set, because its constructor reads the context's date
                // and time formats.
                logWriter = new LogWriter();

                // Listen for property changes
                prefListener = new SharedPreferences.OnSharedPreferenceChangeListener()
                {
                    @Override
                    public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
                    {
                        if ( "com.pelrara.android.common.LoggingEnabled".equals( key ) )
                        {
                            loadLoggingEnabled();
                        }
                        else if ( "com.pelrara.android.common.LoggingSize".equals( key ) )
                        {
                            loadLogSize();
                        }
                        else if ( "com.pelrara.android.common.DebugLoggingEnabled".equals( key ) )
                        {
                            loadDebugLoggingEnabled();
                        }
                    }
                };

                prefs = BaseApplication.getDefaultPreferences( appContext );
                if ( null != prefs )
                {
                    // The logcat flag is read once here, with its current value as fallback, and
                    // the listener does not refresh it.
                    logCatEnabled = prefs.getBoolean( "com.pelrara.android.common.LogCatEnabled", logCatEnabled );
                    
                    // Seed missing keys so other preference readers see the defaults; existing
                    // values are left untouched.
                    if ( !prefs.contains( "com.pelrara.android.common.LoggingEnabled" ) )
                    {
                        prefs.edit().putBoolean( "com.pelrara.android.common.LoggingEnabled", loggingEnabledDefault )
                                .commit();
                    }
                    if ( !prefs.contains( "com.pelrara.android.common.DebugLoggingEnabled" ) )
                    {
                        prefs.edit()
                                .putBoolean( "com.pelrara.android.common.DebugLoggingEnabled", debugLoggingEnabledDefault )
                                .commit();
                    }
                    if ( !prefs.contains( "com.pelrara.android.common.LoggingSize" ) )
                    {
                        prefs.edit().putInt( "com.pelrara.android.common.LoggingSize", defaultLogSize ).commit();
                    }

                    // Register first, then read all three values once, so later changes reach the
                    // cached fields through the listener.
                    prefs.registerOnSharedPreferenceChangeListener( prefListener );
                    loadLoggingEnabled();
                    loadDebugLoggingEnabled();
                    loadLogSize();

                    retValue = true;
                }
            }
        }
        return retValue;
    }

    /**
     * Opens both files, creating each with a header if needed, and starts the writer thread.
     * Requires a successful initialize, since logWriter is created there; a Thread can only be
     * started once, so a second call on the same writer throws.
     */
    public static void start()
    {
        logWriter.openFiles();
        logWriter.start();
        // Set last, so records are queued only once the files and thread exist.
        started.set( true );
    }

    /**
     * Sets the title used in the thread name and HTML header, then initializes at once and defers
     * start until MDM reports InitializationComplete. The title is set before initialize so the
     * new writer picks it up.
     */
    public static boolean initializeWithTitle( Context context, String title )
    {
        appTitle = title;
        // Wait until MDM gets initialized before starting log writer thread
        MDM.instance().addMDMListener( new MDMListener()
        {

            @Override
            public Pair<Integer, String> handleOperation( Context context, String updateSet, Bundle params,
                    Bundle operationOutput )
            {
                // Only this operation matters, and the listener removes itself so start runs once.
                // The logFiner call comes before start, so it reaches logcat only.
                if ( updateSet.equals( "InitializationComplete" ) )
                {
                    AppLogger.logFiner( "AppLogger - handleOperation Initialization Complete." );
                    start();
                    MDM.instance().removeMDMListener( this );
                }
                // Returns null here and in handleConfig: this listener produces no result of its
                // own.
                return null;
            }

            @Override
            public Pair<Boolean, String> handleConfig( Context context, Bundle settings )
            {
                return null;
            }

            @Override
            public void onAllowAccessChanged( Context context, boolean serverAllowsAccess )
            {
            }
        } );
        return initialize( context );
    }

    /**
     * Acts only once started: closes the writer, which drains both queues on this thread, and
     * detaches from preferences. Before start nothing is undone, so an initialized but unstarted
     * logger keeps its context. Always returns true.
     */
    public static boolean shutdown()
    {
        if ( started.get() )
        {
            logWriter.close();
    
            prefs.unregisterOnSharedPreferenceChangeListener( prefListener );
    
            prefs = null;
            prefListener = null;
            appContext = null;
            started.set(false);
        }

        return true;
    }

    /**
     * Fine-level ENTRY marker; it is recorded when logging is enabled or before start, and carries
     * a caller source only when source info is enabled.
     */
    public static void logEntry()
    {
        if ( isLoggingEnabled() )
        {
            logRecord( fineLevel, null, null, 0, null, "ENTRY", (Object[])null );
        }
    }
    
    public static void logEntryMessage( String string, Object... params )
    {
        if ( isLoggingEnabled() )
        {
            logRecord( fineLevel, null, null, 0, null, "ENTRY: " + string, params );
        }
    }

    public static void logExit()
    {
        if ( isLoggingEnabled() )
        {
            logRecord( fineLevel, null, null, 0, null, "EXIT", (Object[])null );
        }
    }

    public static void logExitMessage( String string, Object... params )
    {
        if ( isLoggingEnabled() )
        {
            logRecord( fineLevel, null, null, 0, null, "EXIT: " + string, params );
        }
    }

    public static void logExitValue( Object value )
    {
        if ( isLoggingEnabled() )
        {
            // The value becomes the single format argument, so a null value prints as the text
            // null.
            logRecord( fineLevel, null, null, 0, null, "EXIT: %s", value );
        }
    }

    /**
     * Resolves the string resource with its arguments before logging, so params are not formatted
     * a second time; needs appContext from initialize.
     */
    public static void logSevereResource( int strId, Object... params )
    {
        logRecord( severeLevel, null, null, 0, null, appContext.getString( strId, params ), (Object[])null );
    }

    /**
     * Severe, warning and info records skip the enable checks and are queued whenever the logger
     * is started.
     */
    public static void logSevere( String message )
    {
        logRecord( severeLevel, null, null, 0, null, message, (Object[])null );
    }

    public static void logSevereResourceWithCause( Throwable cause, int strId, Object... params )
    {
        logRecord( severeLevel, null, null, 0, cause, appContext.getString( strId, params ), (Object[])null );
    }

    public static void logWarningResource( int strId, Object... params )
    {
        logRecord( warningLevel, null, null, 0, null, appContext.getString( strId, params ), (Object[])null );
    }

    public static void logWarning( String message )
    {
        logRecord( warningLevel, null, null, 0, null, message, (Object[])null );
    }

    public static void logWarning( String message, Object... params )
    {
        logRecord( warningLevel, null, null, 0, null, message, params );
    }

    public static void logWarningWithCause( Throwable cause, int strId, Object... params )
    {
        // Falls back to the cause's own message when there is no context, so this also works
        // before initialize or after shutdown; cause must then be non-null.
        String warningMessage = appContext == null ? cause.getLocalizedMessage() : appContext.getString( strId, params );
        logRecord( warningLevel, null, null, 0, cause, warningMessage, (Object[])null );
    }

    public static void logInfo( String message )
    {
        logRecord( infoLevel, null, null, 0, null, message, (Object[])null );
    }

    /**
     * A null message is dropped here rather than queued as an empty record.
     */
    public static void logFine( String message, Object... params )
    {
        if ( null != message && isLoggingEnabled() )
        {
            logRecord( fineLevel, null, null, 0, null, message, params );
        }
    }

    public static void logFineThrowable( Throwable cause )
    {
        if ( isLoggingEnabled() )
        {
            // With a null message, the record's text becomes the cause's non-localized message,
            // since fine is a trace level.
            logRecord( fineLevel, null, null, 0, cause, null, (Object[])null );
        }
    }

    public static void logFineThrowableMessage( Throwable cause, String message, Object... params )
    {
        if ( isLoggingEnabled() )
        {
            logRecord( fineLevel, null, null, 0, cause, message, params );
        }
    }

    /**
     * Finer records pass only with debug logging on, or before start.
     */
    public static void logFiner( String message, Object... params )
    {
        if ( null != message && isDebugLoggable() )
        {
            logRecord( finerLevel, null, null, 0, null, message, params );
        }
    }

    public static void logFinerThrowable( Throwable cause )
    {
        if ( isDebugLoggable() )
        {
            logRecord( finerLevel, null, null, 0, cause, null, (Object[])null );
        }
    }

    public static void logFinerThrowableMessage( Throwable cause, String message, Object... params )
    {
        if ( isDebugLoggable() )
        {
            logRecord( finerLevel, null, null, 0, cause, message, params );
        }
    }

    /*
     * The short forms below (info, debug, error, entry, exit, ...) write through the same records
     * as the log* methods above: info/notice at info level, warning at warning level, error at
     * severe level, debug at fine level and trace at finer level. Like them, each calls logRecord
     * directly so the source of a trace record is the caller.
     */

    /** The level below fine that only debug logging lets through. */
    public static final Level VERBOSE = finestLevel;

    public static void info( String message, Object... params )
    {
        logRecord( infoLevel, null, null, 0, null, message, params );
    }

    public static void i( String message )
    {
        logRecord( infoLevel, null, null, 0, null, message, (Object[])null );
    }

    public static void infoMessage( String message )
    {
        logRecord( infoLevel, null, null, 0, null, message, (Object[])null );
    }

    public static void notice( String message, Object... params )
    {
        logRecord( infoLevel, null, null, 0, null, message, params );
    }

    public static void warning( String message )
    {
        logRecord( warningLevel, null, null, 0, null, message, (Object[])null );
    }

    public static void warningWithMessage( Throwable cause, String message )
    {
        logRecord( warningLevel, null, null, 0, cause, message, (Object[])null );
    }

    public static void error( String message, Object... params )
    {
        logRecord( severeLevel, null, null, 0, null, message, params );
    }

    public static void error( Throwable cause )
    {
        logRecord( severeLevel, null, null, 0, cause, null, (Object[])null );
    }

    public static void error( Throwable cause, String message, Object... params )
    {
        logRecord( severeLevel, null, null, 0, cause, message, params );
    }

    public static void errorMessage( String message )
    {
        logRecord( severeLevel, null, null, 0, null, message, (Object[])null );
    }

    public static void errorWithMessage( Throwable cause, String message )
    {
        logRecord( severeLevel, null, null, 0, cause, message, (Object[])null );
    }

    public static void logError( Throwable cause )
    {
        logRecord( severeLevel, null, null, 0, cause, null, (Object[])null );
    }

    public static void logException( Throwable cause )
    {
        logRecord( severeLevel, null, null, 0, cause, null, (Object[])null );
    }

    public static void logThrowable( Throwable cause )
    {
        logRecord( severeLevel, null, null, 0, cause, null, (Object[])null );
    }

    public static void exception( Throwable cause )
    {
        logRecord( severeLevel, null, null, 0, cause, null, (Object[])null );
    }

    /**
     * Same as logSevereResource: the resource text is resolved first and needs appContext.
     */
    public static void errorResource( int strId, Object... params )
    {
        logRecord( severeLevel, null, null, 0, null, appContext.getString( strId, params ), (Object[])null );
    }

    public static void errorWithResource( Throwable cause, int strId, Object... params )
    {
        logRecord( severeLevel, null, null, 0, cause, appContext.getString( strId, params ), (Object[])null );
    }

    public static void errorWithException( Throwable cause, int strId, Object... params )
    {
        logRecord( severeLevel, null, null, 0, cause, appContext.getString( strId, params ), (Object[])null );
    }

    /**
     * Same gate and level as logFine.
     */
    public static void debug( String message, Object... params )
    {
        if ( null != message && isLoggingEnabled() )
        {
            logRecord( fineLevel, null, null, 0, null, message, params );
        }
    }

    public static void debugValue( Object value )
    {
        if ( isLoggingEnabled() )
        {
            // The value is passed through a plain %s format, so any object's toString is used.
            logRecord( fineLevel, null, null, 0, null, "%s", value );
        }
    }

    public static void trace( String message, Object... params )
    {
        if ( null != message && isDebugLoggable() )
        {
            logRecord( finerLevel, null, null, 0, null, message, params );
        }
    }

    public static void entry( String string, Object... params )
    {
        if ( isLoggingEnabled() )
        {
            logRecord( fineLevel, null, null, 0, null, "ENTRY: " + string, params );
        }
    }

    public static void exit( String string, Object... params )
    {
        if ( isLoggingEnabled() )
        {
            logRecord( fineLevel, null, null, 0, null, "EXIT: " + string, params );
        }
    }

    public static void traceEntry()
    {
        if ( isLoggingEnabled() )
        {
            logRecord( fineLevel, null, null, 0, null, "ENTRY", (Object[])null );
        }
    }

    public static void logMethod()
    {
        if ( isLoggingEnabled() )
        {
            logRecord( fineLevel, null, null, 0, null, "ENTRY", (Object[])null );
        }
    }

    /**
     * Drains pending records to disk first, then copies every log and trace file in the files
     * directory to the sink. Returns false if any file was skipped or the sink gave no stream, but
     * keeps going. An IOException from a copy ends the loop and propagates.
     */
    public static boolean exportLogs( LogSink sink ) throws IOException
    {
        File[] logFiles;
        boolean retValue;
        boolean result;

        flushPending();

        logFiles = LotusUtils.listFilesSafely( LotusUtils.getFilesDir( appContext ) );

        retValue = true;
        for ( File file : logFiles )
        {
            String name = file.getName();

            // The trace check runs first and its result chooses the footer; a name reaches
            // isLogFileName only when it is not a trace file.
            if ( ( result = isTraceFileName( name ) ) || isLogFileName( name ) )
            {
                // retValue only moves from true to false, so a single failure marks the whole
                // export.
                if ( !exportFile( file, sink, result ) && retValue )
                {
                    retValue = false;
                }
            }
        }

        return retValue;
    }

    /**
     * Full-string match: logs0.html matches, mylogs0.html does not.
     */
    public static boolean isLogFileName( String name )
    {
        return Pattern.matches( logFileRegex, name );
    }

    public static boolean isTraceFileName( String name )
    {
        return Pattern.matches( traceFileRegex, name );
    }

    /**
     * Pauses the writer so flushes skip the queues, deletes the matching files, then recreates
     * fresh files with headers and resumes. Records queued in the meantime stay queued and go into
     * the new files. Returns false if any delete failed.
     */
    public static boolean deleteLogs()
    {
        if ( null != logWriter )
            logWriter.pause();

        File[] logFiles = LotusUtils.listFilesSafely( LotusUtils.getFilesDir( appContext ) );
        boolean retValue = true;
        for ( File file : logFiles )
        {
            String name = file.getName();

            if ( isTraceFileName( name ) || isLogFileName( name ) )
            {
                if ( !file.delete() && retValue )
                    retValue = false;
            }
        }

        if ( null != logWriter )
        {
            logWriter.openFiles();
            logWriter.resumeWriting();
        }

        return retValue;
    }

    /**
     * Before start every level passes. After start, debug logging lets everything through, levels
     * above fine such as info, warning and severe always pass, fine passes when logging is
     * enabled, and finer and finest need debug logging. Example: with logging on and debug off,
     * fine gives true and finer gives false.
     */
    public static boolean isLoggable( Level level )
    {
        return debugLoggingEnabled
                || ( loggingEnabled && level == fineLevel )
                || !started.get()
                || level.intValue() > fineLevel.intValue();
    }

    private static boolean isDebugLoggable()
    {
        return debugLoggingEnabled || !started.get();
    }

    private static boolean isLoggingEnabled()
    {
        return loggingEnabled || !started.get();
    }

    /**
     * Runs the writer's flush on the calling thread, so it blocks until both queues are written,
     * unless the writer is paused or closed.
     */
    public static void flushPending()
    {
        if ( null != logWriter )
            logWriter.flush();
    }

    /**
     * Lets the writer thread run one flush without waiting for it.
     */
    public static void wakeLogWriter()
    {
        if ( null != logWriter )
            logWriter.wake();
    }

    /**
     * Builds a record and routes it to logcat and, after start, to the queues. Returns false only
     * when the logger has not started. Synchronized on the class, which protects pendingCount and
     * keeps sequence numbers in call order.
     */
    protected static synchronized boolean logRecord( Level level, String className, String methodName, int lineNumber,
            Throwable cause, String message, Object... params )
    {
        // Fine and finer count as trace; finest and every other level take the log-file path.
        boolean isTrace = ( fineLevel == level || finerLevel == level );

        String source;
        if ( null == className || null == methodName )
        {
            if ( sourceInfoEnabled && isTrace )
            {
                // Index 0 is this method and index 1 the helper that called it, so index 2 is the
                // helper's caller.
                StackTraceElement[] stack = new Throwable().getStackTrace();
                StackTraceElement location = stack[2];
    
                source = formatSource( location.getClassName(), location.getMethodName(), location.getLineNumber() );
            }
            else
            {
                // Finding the caller costs a stack walk, so it is done only for trace records and
                // only with source info enabled.
                source = "Unknown Source";
            }
        }
        else
        {
            source = formatSource( className, methodName, lineNumber );
        }

        LogRecord record = new LogRecord( level, source, cause, message, params );

        // Non-trace records always reach logcat; trace records do so only when logcat is enabled
        // or before start.
        if ( !started.get() || !isTrace || logCatEnabled )
        {
            writeToLogcat( level, source, cause, record.getMessageText() );
            
            // Before start there are no files or running writer, so the record is discarded after
            // logcat.
            if ( !started.get() )
            {
                return false;
            }
        }

        if ( isTrace )
        {
            traceQueue.add( record );
        }
        else
        {
            // Non-trace records go to the HTML log and, while logging is enabled, also to the
            // trace file, so the trace file holds the full timeline.
            logQueue.add( record );

            if ( loggingEnabled )
                traceQueue.add( record );
        }

        // The writer is woken once per twenty records. Fewer stay queued until the next wake,
        // flushPending, export or shutdown. Example: the twentieth call resets the count to 0 and
        // wakes it.
        if ( 20 <= ++pendingCount )
        {
            pendingCount = 0;
            wakeLogWriter();
        }

        return true;
    }

    /**
     * Maps levels to logcat priorities: fine and finer to verbose, info to info, warning to warn,
     * and any other level, including severe and finest, to error. The source string serves as the
     * tag.
     */
    protected static void writeToLogcat( Level level, String source, Throwable cause, String message )
    {
        if ( null != cause )
        {
            if ( fineLevel == level || finerLevel == level )
            {
                Log.v( source, message, cause );
            }
            else if ( infoLevel == level )
            {
                Log.i( source, message, cause );
            }
            else if ( warningLevel == level )
            {
                Log.w( source, message, cause );
            }
            else
            {
                Log.e( source, message, cause );
            }
        }
        else
        {
            if ( fineLevel == level || finerLevel == level )
            {
                Log.v( source, message );
            }
            else if ( infoLevel == level )
            {
                Log.i( source, message );
            }
            else if ( warningLevel == level )
            {
                Log.w( source, message );
            }
            else
            {
                Log.e( source, message );
            }
        }
    }

    /**
     * Builds Class.method:line, leaving out the method when it is empty and the line when it is
     * zero or negative. Example: ("Foo", "bar", 12) gives Foo.bar:12 and ("Foo", "", 0) gives Foo.
     * Both names must be non-null.
     */
    protected static String formatSource( String className, String methodName, int lineNumber )
    {
        int lenMethod = methodName.length();
        StringBuilder builder = new StringBuilder( className.length() + lenMethod + 8 );
        builder.append( className );

        if ( 0 < lenMethod )
        {
            builder.append( '.' ).append( methodName );
        }

        if ( 0 < lineNumber )
        {
            builder.append( ':' ).append( lineNumber );
        }

        return builder.toString();
    }

    /**
     * Does nothing once shutdown has cleared prefs, so the cached flag keeps its last value.
     */
    protected static void loadLoggingEnabled()
    {
        if ( null != prefs )
        {
            loggingEnabled = prefs.getBoolean( "com.pelrara.android.common.LoggingEnabled", loggingEnabledDefault );
        }
    }

    protected static void loadDebugLoggingEnabled()
    {
        if ( null != prefs )
        {
            debugLoggingEnabled = prefs.getBoolean( "com.pelrara.android.common.DebugLoggingEnabled", debugLoggingEnabledDefault );
        }
    }

    /**
     * The stored value is in thousands of bytes, and values under 100 are raised to a 100,000-byte
     * minimum. Example: 50 gives 100,000, the default 2000 gives 2,000,000, and the trace limit
     * then becomes half of that.
     */
    protected static void loadLogSize()
    {
        if ( null != prefs )
        {
            int size = prefs.getInt( "com.pelrara.android.common.LoggingSize", 100 );
            logSizeLimit = ( 100 > size ) ? 100000 : size * 1000;

            if ( null != logWriter )
                logWriter.updateSizeLimit();
        }
    }

    /**
     * Copies one file to the sink in 2000-byte blocks and appends the matching footer. Returns
     * false for a missing or non-regular file or a null stream from the sink. Open and read
     * failures are logged and rethrown, and once opened the input is closed here and the output
     * handed back to the sink in every case.
     */
    protected static boolean exportFile( File file, LogSink sink, boolean isTrace ) throws IOException
    {
        InputStream istream = null;
        OutputStream ostream = null;
        boolean retValue = false;

        if ( null == file || null == sink || !file.exists() || !file.isFile() )
        {
            return retValue;
        }

        try
        {
            istream = new FileInputStream( file );

            ostream = sink.openStream( file.getName() );
            if ( null == ostream )
            {
                return retValue;
            }

            byte[] block = new byte[2000];
            // read returns -1 at end of file; a zero count simply writes nothing.
            for ( int count = istream.read( block ); -1 < count; count = istream.read( block ) )
            {
                ostream.write( block, 0, count );
            }

            if ( isTrace )
            {
                // Write trace file footer
                if ( null != traceFooter )
                {
                    traceFooter.write( ostream );
                }
                else
                {
                    ostream.write( traceFooterBytes );
                }
            }
            else
            {
                // Write log file footer
                if ( null != logFooter )
                {
                    logFooter.write( ostream );
                }
                else
                {
                    ostream.write( logFooterBytes );
                }
            }

            retValue = true;
        }
        catch ( FileNotFoundException fnf )
        {
            Log.e( logTag, "Failed to open file " + file.getName() + " for exporting.", fnf );

            throw fnf;
        }
        catch ( IOException ioe )
        {
            Log.e( logTag, "Problem exporting contents of " + file.getName() + ".", ioe );

            throw ioe;
        }
        finally
        {
            // Close the input stream
            if ( null != istream )
            {
                try
                {
                    istream.close();
                }
                catch ( IOException ioe )
                {
                    Log.w( logTag, "Problem closing " + file.getName() + " after reading.", ioe );
                }
            }

            // Close the output stream
            if ( null != ostream )
            {
                sink.closeStream( ostream );
            }
        }

        return retValue;
    }

    /**
     * Background thread that drains the queues into the files. Its writing methods are
     * synchronized on the writer, so flushes from the thread, from flushPending and from close
     * never interleave. Streams are opened per batch and closed at its end.
     */
    protected static class LogWriter extends Thread
    {
        /**
         * closed ends all writing for good; suspended only skips flushes until resumeWriting;
         * stopRequested makes run exit.
         */
        private boolean closed;
        private boolean suspended;
        private boolean stopRequested;
        private OutputStream logStream;
        private OutputStream traceStream;
        private ConditionVariable condition;
        private File logFile;
        private File traceFile;
        private long logFileSize;
        private long traceFileSize;
        private long traceSizeLimit;
        private DateFormat dateFormat;
        private DateFormat timeFormat;
        private StringBuilder buffer;

        public LogWriter()
        {
            super( appTitle + " Log Thread" );
            // Below normal priority, so logging yields to other work.
            setPriority( Thread.NORM_PRIORITY - 1 );

            condition = new ConditionVariable();
            dateFormat = DateUtils2.getShortDateFormat( appContext );
            // Follows the device's 12- or 24-hour setting as it was at construction; later changes
            // are not picked up.
            timeFormat = new SimpleDateFormat( android.text.format.DateFormat.is24HourFormat( appContext ) ? "HH:mm:ss"
                    : "h:mm:ss a" );
            buffer = new StringBuilder( 1000 );
        }

        @Override
        public void run()
        {
            // Waits until wake or close opens the condition, flushes, then closes the condition
            // again so the next block waits.
            while ( !closed )
            {
                condition.block();

                // Set by close, which has already drained the queues itself.
                if ( stopRequested )
                {
                    break;
                }

                flush();

                condition.close();
            }
        }

        public synchronized void openFiles()
        {
            // Opens without rolling: creates each file with a header if it does not exist and
            // records its current size.
            openLogFile( false );
            openTraceFile( false );
        }

        /**
         * Final drain on the calling thread unless paused, then lets run exit; later flush calls
         * do nothing. writeLogs adds the HTML footer only when records are left to write.
         */
        public synchronized void close()
        {
            if ( !closed )
            {
                // Set before writing so writeLogs sees it and appends the footer.
                closed = true;
                if ( !suspended )
                {
                    writeLogs();
                    writeTraces();
                }

                stopRequested = true;
                condition.open();
            }
        }

        public synchronized void resumeWriting()
        {
            suspended = false;
        }

        public synchronized void pause()
        {
            suspended = true;
        }

        public synchronized void flush()
        {
            if ( !closed && !suspended )
            {
                writeLogs();
                writeTraces();
            }
        }

        public void wake()
        {
            if ( null != condition )
                condition.open();
        }

        /**
         * The trace rollover size is half the configured limit; for example, 2,000,000 bytes gives
         * 1,000,000.
         */
        public synchronized void updateSizeLimit()
        {
            traceSizeLimit = logSizeLimit / 2;
        }

        /**
         * Appends all queued records as HTML to logs0.html, rolling to logs1.html when the next
         * record would push the file past 100,000 bytes. If the stream cannot be opened, the
         * queued records are dropped; a failed write loses only that record.
         */
        private void writeLogs()
        {
            if ( logQueue.isEmpty() )
            {
                return;
            }

            try
            {
                ensureLogStream();
            }
            catch ( IOException ioe )
            {
                Log.e( logTag, "Problem opening log file output stream. Lost pending logs.", ioe );

                // Lost these pending logs
                logQueue.clear();

                return;
            }

            while ( !logQueue.isEmpty() )
            {
                // Clear buffer
                if ( buffer.length() > 2000 )
                {
                    buffer = new StringBuilder( 1000 );
                }
                else
                {
                    buffer.setLength( 0 );
                }

                // Add record to buffer
                LogRecord record = logQueue.remove();
                record.appendHtml( buffer, dateFormat, timeFormat );
                byte[] bytes = buffer.toString().getBytes();

                // Example: at 99,900 bytes, a 200-byte record triggers the roll first and lands in
                // the new file.
                if ( 100000L < logFileSize + bytes.length )
                {
                    closeLogStream();
                    openLogFile( true );

                    try
                    {
                        ensureLogStream();
                    }
                    catch ( IOException ioe )
                    {
                        Log.e( logTag, "Problem opening log file output stream. Lost pending logs.", ioe );

                        // Lost these pending logs
                        logQueue.clear();

                        return;
                    }
                }

                try
                {
                    logStream.write( bytes );
                    logFileSize += bytes.length;
                }
                catch ( IOException e )
                {
                    Log.e( logTag, "Could not add to log: " + buffer.toString(), e );
                }
            }

            // Only the final drain from close writes the footer; ordinary flushes leave the file
            // open for later appends.
            if ( closed )
            {
                try
                {
                    // Write the log file footer
                    if ( null != logFooter )
                    {
                        logFooter.write( logStream );
                    }
                    else
                    {
                        logStream.write( logFooterBytes );
                    }
                }
                catch ( Exception e )
                {
                    Log.e( logTag, "Problem writing log footer.", e );
                }
            }

            // Closing after each batch makes every flush a separate append, so the file on disk is
            // complete between flushes.
            closeLogStream();
        }

        /**
         * Same loop as writeLogs but for trace0.txt, using the plain-text record form and the
         * preference-based limit; no footer is written here.
         */
        private void writeTraces()
        {
            if ( traceQueue.isEmpty() )
            {
                return;
            }

            try
            {
                ensureTraceStream();
            }
            catch ( IOException ioe )
            {
                Log.e( logTag, "Problem opening trace file output stream. Lost pending trace.", ioe );

                // Lost these pending traces
                traceQueue.clear();

                return;
            }

            while ( !traceQueue.isEmpty() )
            {
                // Clear buffer
                if ( buffer.length() > 2000 )
                {
                    buffer = new StringBuilder( 1000 );
                }
                else
                {
                    buffer.setLength( 0 );
                }

                // Add record to buffer
                LogRecord record = traceQueue.remove();
                record.appendTo( buffer );
                byte[] bytes = buffer.toString().getBytes();

                // Example: with a 1,000,000-byte limit and 999,950 bytes already written, a
                // 100-byte record rolls the file first.
                if ( traceSizeLimit < traceFileSize + bytes.length )
                {
                    closeTraceStream();
                    openTraceFile( true );

                    try
                    {
                        ensureTraceStream();
                    }
                    catch ( IOException ioe )
                    {
                        Log.e( logTag, "Problem opening trace file output stream. Lost pending trace.", ioe );

                        // Lost these pending traces
                        traceQueue.clear();

                        return;
                    }
                }

                try
                {
                    traceStream.write( bytes );
                    traceFileSize += bytes.length;
                }
                catch ( IOException e )
                {
                    Log.e( logTag, "Could not add to trace: " + buffer.toString(), e );
                }
            }

            closeTraceStream();
        }

        /**
         * With rollLogs, deletes logs1.html, renames the current file to it and starts a new
         * logs0.html. A header goes in whenever the file is new, written through a temporary
         * stream that is closed again. logFileSize is then reset to the file's length so the
         * rollover check counts existing content.
         */
        private void openLogFile( boolean rollLogs )
        {
            boolean writeHeader = false;
            File logsDir = LotusUtils.getFilesDir( appContext );

            if ( null == logFile )
            {
                logFile = new File( logsDir, "logs0.html" );
            }

            if ( !logFile.exists() )
            {
                writeHeader = true;
            }

            if ( rollLogs )
            {
                File oldFile = new File( logsDir, "logs1.html" );

                if ( oldFile.exists() )
                {
                    oldFile.delete();
                }

                logFile.renameTo( oldFile );
                logFile = new File( logsDir, "logs0.html" );
                writeHeader = true;
            }

            if ( writeHeader )
            {
                try
                {
                    ensureLogStream();
                    if ( null != logHeader )
                    {
                        logHeader.write( logStream );
                    }
                    else
                    {
                        String header = String.format(
                                "<html dir=\"<!-- ENTER_GUIDIR_HERE -->\">" + 
                                "<head>" +
                                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
                                "<title>%s</title>" +
                                "</head><body>",
                                appTitle );

                        logStream.write( header.getBytes() );
                    }
                }
                catch ( IOException ioe )
                {
                    Log.e( logTag, "Problem writing header to log file output stream.", ioe );
                }
                finally
                {
                    closeLogStream();
                }
            }

            logFileSize = logFile.length();
        }

        private void ensureLogStream() throws IOException
        {
            if ( null == logStream )
            {
                // Append mode, so reopening after each batch continues the same file.
                logStream = new FileOutputStream( logFile, true );
            }
        }

        private void closeLogStream()
        {
            if ( null != logStream )
            {
                try
                {
                    logStream.close();
                }
                catch ( IOException e )
                {
                    Log.e( logTag, "Problem closing log output stream.", e );
                }
                // Cleared so ensureLogStream reopens the file on the next write.
                logStream = null;
            }
        }

        /**
         * Mirror of openLogFile for trace0.txt and trace1.txt, using traceHeader or the trace
         * header bytes.
         */
        private void openTraceFile( boolean rollTraces )
        {
            boolean writeHeader = false;
            File logsDir = LotusUtils.getFilesDir( appContext );

            if ( null == traceFile )
            {
                traceFile = new File( logsDir, "trace0.txt" );
            }

            if ( !traceFile.exists() )
            {
                writeHeader = true;
            }

            if ( rollTraces )
            {
                File oldFile = new File( logsDir, "trace1.txt" );

                if ( oldFile.exists() )
                {
                    oldFile.delete();
                }

                traceFile.renameTo( oldFile );
                traceFile = new File( logsDir, "trace0.txt" );
                writeHeader = true;
            }

            if ( writeHeader )
            {
                try
                {
                    ensureTraceStream();
                    if ( null != traceHeader )
                    {
                        traceHeader.write( traceStream );
                    }
                    else
                    {
                        traceStream.write( traceHeaderBytes );
                    }
                }
                catch ( IOException ioe )
                {
                    Log.e( logTag, "Problem writing header to trace file output stream.", ioe );
                }
                finally
                {
                    closeTraceStream();
                }
            }

            traceFileSize = traceFile.length();
        }

        private void ensureTraceStream() throws IOException
        {
            if ( null == traceStream )
            {
                traceStream = new FileOutputStream( traceFile, true );
            }
        }

        private void closeTraceStream()
        {
            if ( null != traceStream )
            {
                try
                {
                    traceStream.close();
                }
                catch ( IOException e )
                {
                    Log.e( logTag, "Problem closing trace output stream.", e );
                }
                traceStream = null;
            }
        }
    }

    /**
     * One queued entry: level, source, cause and a message already formatted at creation, plus the
     * sequence, time and thread captured then. Ordered by sequence, so the queues release records
     * in creation order.
     */
    protected static class LogRecord implements Comparable
    {
        /**
         * Shared counter; logRecord creates records under its class lock, which keeps the
         * increments in order.
         */
        private static volatile long sequenceCounter;
        private Level level;
        private long sequence;
        private long timeMillis;
        private long threadId;
        private String source;
        private Throwable throwable;
        private String throwableMessage;
        private String message;

        {
            // Instance initializer, run before the constructor body, so each record gets the next
            // sequence number and its creation time and thread.
            sequence = ++sequenceCounter;
            timeMillis = System.currentTimeMillis();
            threadId = Thread.currentThread().getId();
        }

        @Override
        public int compareTo( Object another )
        {
            LogRecord otherRecord = (LogRecord) another;
            // Only another LogRecord may be compared; any other type fails the cast.
            return compareSequence( otherRecord );
        }

        LogRecord( Level level, String source, Throwable throwable, String message, Object... params )
        {
            this.level = level;
            this.source = source;

            // Cache the Throwable for later formatting
            if ( null != throwable )
            {
                this.throwable = throwable;
                // Trace levels keep the plain message of the cause, while other levels keep its
                // localized one.
                throwableMessage = ( fineLevel == level || finerLevel == level ) ? throwable.getMessage()
                        : throwable.getLocalizedMessage();
            }

            // Cache the formatted message
            if ( null != message )
            {
                // Formats once at creation and keeps the result; with no params the message is
                // kept as is, so a literal % needs no escaping. Example: ("count %d", 3) becomes
                // count 3.
                this.message = ( null != params && 0 < params.length ) ? String.format( message, params ) : message;
            }
        }

        public int compareSequence( LogRecord record )
        {
            // Positive when this record is newer than the other.
            long diff = sequence - record.sequence;
            return (int) diff;
        }

        public String getMessageText()
        {
            // Uses the message first, then the cause's message, then an empty string, so logcat
            // and the HTML never get null.
            return null != message ? message : ( null != throwableMessage ? throwableMessage : "" );
        }

        /**
         * Writes one tab-separated trace line made of date and time with milliseconds, thread id,
         * level name, source, then the text; a cause adds its stack trace.
         */
        public void appendTo( StringBuilder builder )
        {
            String messageText = null;

            // Format time
            Time time = new Time();
            time.set( timeMillis );
            // Time has only second precision, so milliseconds are appended separately, zero-padded
            // to three digits.
            builder.append( time.format( "%Y/%m/%d %T." ) ).append( String.format( "%03d", timeMillis % 1000 ) );

            // Format thread id
            builder.append( "\t" ).append( threadId );

            // Format level
            builder.append( "\t" ).append( level.getName() );

            // Format source
            builder.append( "\t" ).append( null != source ? source : "Unknown Source" );

            // Format message
            builder.append( "\t" );

            // Determine message text
            if ( null != message )
            {
                messageText = message;
            }
            else if ( null != throwableMessage )
            {
                messageText = throwableMessage;
            }

            // Format message
            if ( null != messageText || ( null == messageText && null == throwable ) )
            {
                builder.append( messageText ).append( "\n" );
            }

            // Format throwable
            if ( null != throwable )
            {
                // The cause's message gets its own line only when a separate message took the text
                // line; otherwise it already appeared there.
                if ( null != message && null != throwableMessage )
                {
                    builder.append( throwableMessage ).append( "\n" );
                }

                // Output formatted stack trace
                StringWriter writer = new StringWriter();
                PrintWriter printer = new PrintWriter( writer );
                throwable.printStackTrace( printer );
                builder.append( writer ).append( "\n" );
            }
        }

        /**
         * Writes one HTML line: small-font date and time, a colored localized label for info,
         * warning and severe or the level's localized name otherwise, then the text with newlines
         * turned into <br/>. No stack trace is included.
         */
        public void appendHtml( StringBuilder builder, DateFormat dateFormat, DateFormat timeFormat )
        {
            Date logDate = new Date( timeMillis );

            // Format date
            builder.append( "<font size=\"-2\">" ).append( dateFormat.format( logDate ) );
            builder.append( "&nbsp;" ).append( timeFormat.format( logDate ) ).append( "</font>&nbsp;" );

            // Format level
            if ( infoLevel == level )
            {
                builder.append( "<font color=\"green\">" ).append(
                        appContext.getString( Resources2.LogMessage.loglevel_info ) )
                        .append( "</font>&nbsp;" );
            }
            else if ( warningLevel == level )
            {
                builder.append( "<font color=\"orange\">" ).append(
                        appContext.getString( Resources2.LogMessage.loglevel_warning ) )
                        .append( "</font>&nbsp;" );
            }
            else if ( severeLevel == level )
            {
                builder.append( "<font color=\"red\">" ).append(
                        appContext.getString( Resources2.LogMessage.loglevel_severe ) )
                        .append( "</font>&nbsp;" );
            }
            else
            {
                builder.append( level.getLocalizedName() ).append( "&nbsp;" );
            }

            // Format message
            builder.append( getMessageText().replaceAll( "\n", "<br/>" ) ).append( "<br/>" );
        }

        /**
         * Gives the trace-file form of the record, stack trace included.
         */
        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder( 200 );
            appendTo( builder );
            return builder.toString();
        }
    }
}
