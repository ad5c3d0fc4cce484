/*
 * Formats a message by replacing each "{}" with the next argument's string form, then sends it to
 * android.util.Log under one fixed tag.
 */
package common.util.log;

import android.util.Log;

/**
 * The app's logger, on android.util.Log. Each "{}" in the message takes the next argument; a
 * Throwable given last is also logged with its stack trace.
 */
public final class Logger {
    private static final String TAG = "WifiADB";

    private Logger() {
    }

    public static void debug(String format, Object... args) {
        log(Log.DEBUG, format, args);
    }

    public static void info(String format, Object... args) {
        log(Log.INFO, format, args);
    }

    public static void warn(String format, Object... args) {
        log(Log.WARN, format, args);
    }

    public static void error(String format, Object... args) {
        log(Log.ERROR, format, args);
    }

    private static void log(int priority, String format, Object... args) {
        StringBuilder message = new StringBuilder();
        int from = 0;
        int next;
        // Stops at the first missing placeholder: "a {} b {}" with args (1) gives "a 1 b {}", and
        // extra arguments are left out of the text.
        for (Object arg : args) {
            next = format.indexOf("{}", from);
            if (next < 0) break;
            message.append(format, from, next).append(arg);
            from = next + 2;
        }
        message.append(format.substring(from));
        // The Throwable also fills a placeholder if one is left: error("failed {}", e) logs
        // "failed " plus e's toString, then the stack trace.
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            message.append('\n').append(Log.getStackTraceString((Throwable) args[args.length - 1]));
        }
        Log.println(priority, TAG, message.toString());
    }
}
