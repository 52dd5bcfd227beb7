/*
 * Stand-in for Cling's FixedAndroidLogHandler (org.fourthline.cling.android): written for this
 * project, not the real library. A java.util.logging handler that writes to android.util.Log.
 */
package org.fourthline.cling.android;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/** Sends java.util.logging records to the Android log, tagged with the logger's short name. */
public class FixedAndroidLogHandler extends Handler {

    /** Android log tags longer than this are refused on older releases. */
    private static final int MAX_TAG = 23;

    private final Formatter formatter = new SimpleFormatter();

    @Override
    public void publish(LogRecord record) {
        if (record == null || !isLoggable(record)) {
            return;
        }
        String message = formatter.formatMessage(record);
        if (record.getThrown() != null) {
            StringWriter trace = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(trace));
            message = message + "\n" + trace;
        }
        Log.println(priority(record.getLevel()), tag(record.getLoggerName()), message);
    }

    @Override
    public void flush() {
        // Log.println writes straight through; nothing is buffered here.
    }

    @Override
    public void close() {
        setLevel(Level.OFF);
    }

    private static int priority(Level level) {
        int value = level.intValue();
        if (value >= Level.SEVERE.intValue()) {
            return Log.ERROR;
        } else if (value >= Level.WARNING.intValue()) {
            return Log.WARN;
        } else if (value >= Level.INFO.intValue()) {
            return Log.INFO;
        } else if (value >= Level.FINE.intValue()) {
            return Log.DEBUG;
        }
        return Log.VERBOSE;
    }

    private static String tag(String loggerName) {
        if (loggerName == null || loggerName.isEmpty()) {
            return "cling";
        }
        String tag = loggerName.substring(loggerName.lastIndexOf('.') + 1);
        if (tag.isEmpty()) {
            tag = loggerName;
        }
        return tag.length() > MAX_TAG ? tag.substring(0, MAX_TAG) : tag;
    }
}
