// Stand-in for at.pansy.android.logging.helper.LoggingHelper, whose library is not served. It sets
// up java.util.logging to write to logcat (android.util.Log) and to a log file in the cache folder;
// the file is shared through the app's FileProvider (authority <package>.provider, which must cover
// the cache folder).
package at.pansy.android.logging.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class LoggingHelper {

    private static final String LOG_DIR = "log";
    private static final int LOG_FILE_LIMIT = 512 * 1024;
    private static final int LOG_FILE_COUNT = 2;

    private static String logTag = "LoggingHelper";
    private static FileHandler fileHandler;
    private static File logFile;
    private static boolean uncaughtHandlerInstalled;

    private LoggingHelper() {
    }

    /**
     * The root logger gets the log file and, if logcat is set, logcat as its only
     * handlers, all at the given level. Safe to call again, e.g. to change the level; the file is
     * opened once per cache folder and appended to.
     */
    public static synchronized void configure(Context context, String tag, boolean logcat, Level level) {
        logTag = tag;
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            if (handler != fileHandler) {
                root.removeHandler(handler);
            }
        }

        File dir = new File(context.getCacheDir(), LOG_DIR);
        // a new cache folder (another application instance in the same process) gets a new file
        if (fileHandler != null && !new File(dir, "app0.log").equals(logFile)) {
            root.removeHandler(fileHandler);
            fileHandler.close();
            fileHandler = null;
        }
        if (fileHandler == null) {
            try {
                dir.mkdirs();
                fileHandler = new FileHandler(new File(dir, "app%g.log").getPath(), LOG_FILE_LIMIT, LOG_FILE_COUNT, true);
                fileHandler.setFormatter(new FileFormatter());
                fileHandler.setEncoding("UTF-8");
                root.addHandler(fileHandler);
                // the generation being written; older ones roll over to app1.log
                logFile = new File(dir, "app0.log");
            }
            catch (IOException e) {
                Log.w(tag, "unable to open log file", e);
            }
        }
        if (fileHandler != null) {
            fileHandler.setLevel(level);
        }

        if (logcat) {
            Handler logcatHandler = new LogcatHandler(tag);
            logcatHandler.setLevel(level);
            root.addHandler(logcatHandler);
        }
        root.setLevel(level);
    }

    public static void flush() {
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            handler.flush();
        }
    }

    /**
     * Uncaught exceptions are logged at SEVERE and flushed, then
     * passed on to the handler that was set before.
     */
    public static synchronized void setupUncaughtExceptionHandler() {
        if (uncaughtHandlerInstalled) {
            return;
        }
        uncaughtHandlerInstalled = true;

        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Logger.getLogger("").log(Level.SEVERE, "uncaught exception in thread " + thread.getName(), e);
                flush();
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    /**
     * A send intent to the address with subject and body, carrying the log file.
     */
    public static void shareLog(Context context, String email, String subject, String body) {
        flush();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        File file;
        synchronized (LoggingHelper.class) {
            file = logFile;
        }
        if (file != null && file.exists()) {
            try {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            catch (IllegalArgumentException e) {
                Log.w(logTag, "unable to attach log file", e);
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Log.w(logTag, "no app to share the log with", e);
        }
    }

    private static String stackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private static class FileFormatter extends Formatter {

        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

        @Override
        public synchronized String format(LogRecord record) {
            StringBuilder line = new StringBuilder();
            line.append(dateFormat.format(new Date(record.getMillis())))
                .append(' ').append(record.getLevel().getName())
                .append(' ').append(record.getLoggerName())
                .append(": ").append(formatMessage(record)).append('\n');
            if (record.getThrown() != null) {
                line.append(stackTrace(record.getThrown()));
            }
            return line.toString();
        }
    }

    private static class LogcatHandler extends Handler {

        private final String tag;

        LogcatHandler(String tag) {
            this.tag = tag;
            setFormatter(new FileFormatter());
        }

        @Override
        public void publish(LogRecord record) {
            if (!isLoggable(record)) {
                return;
            }
            int level = record.getLevel().intValue();
            int priority;
            if (level >= Level.SEVERE.intValue()) {
                priority = Log.ERROR;
            }
            else if (level >= Level.WARNING.intValue()) {
                priority = Log.WARN;
            }
            else if (level >= Level.INFO.intValue()) {
                priority = Log.INFO;
            }
            else if (level >= Level.FINE.intValue()) {
                priority = Log.DEBUG;
            }
            else {
                priority = Log.VERBOSE;
            }

            String message = getFormatter().formatMessage(record);
            if (record.getThrown() != null) {
                message += '\n' + stackTrace(record.getThrown());
            }
            Log.println(priority, tag, message);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }
}
