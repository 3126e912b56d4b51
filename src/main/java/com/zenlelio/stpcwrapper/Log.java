package com.zenlelio.stpcwrapper;

/**
 * Wraps android.util.Log with a level filter set for the whole process. Each call that is filtered
 * out returns 0 and never reaches android.util.Log.
 */
public class Log {

    // Priority constant for the println method; use Log.d.
    public static final int DEBUG = 3;

    // Priority constant for the println method; use Log.e.
    public static final int ERROR = 6;

    // Priority constant for the println method; use Log.v.
    public static final int VERBOSE = 2;

    // Priority constant for the println method; use Log.w.
    public static final int WARN = 5;

    // Priority constant for the println method; use Log.i.
    public static final int INFO = 4;

    // Priority constant for the println method; use Log.wtf.
    public static final int ASSERT = 7;

    // Level greater than ASSERT, so nothing at all is logged.
    public static final int OFF = 100;

    /**
     * Starts at OFF, so nothing is logged until set_current_log_level is called with a lower
     * level.
     */
    private static int current_log_level = OFF;


    /*
    Send a Log.VERBOSE log message.

     Parameters
        tag String: Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
        msg String: The message you would like logged.
     */
    public static int v(String tag, String msg) {
        // Reaches android.util.Log only when the current level is VERBOSE or lower.
        if(is_logable(VERBOSE)) {
            return android.util.Log.v(tag, msg);
        }
        return 0;
    }

    /*
        Send a Log.VERBOSE log message and log the exception.

        Parameters
            tag String: Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
            msg String: The message you would like logged.
            tr Throwable: An exception to log
     */

    public static int v(String tag, String msg, Throwable tr) {
        if(is_logable(VERBOSE)) {
            return android.util.Log.v(tag, msg, tr);
        }
        return 0;
    }

    /*
        Send a Log.DEBUG log message.

        Parameters
            tag String: Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
            msg String: The message you would like logged.
     */
    public static int d(String tag, String msg) {
        if(is_logable(DEBUG)) {
            return android.util.Log.d(tag, msg);
        }
        return 0;
    }

    /*
        Send a Log.DEBUG log message and log the exception.

        Parameters
            tag String: Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
            msg String: The message you would like logged.
            tr Throwable: An exception to log
     */
    public static int d(String tag, String msg, Throwable tr) {
        if(is_logable(DEBUG)) {
            return android.util.Log.d(tag, msg, tr);
        }
        return 0;
    }

    /*
        Send an Log.INFO log message.

        Parameters
            tag String: Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
            msg String: The message you would like logged.
     */
    public static int i(String tag, String msg) {
        if(is_logable(INFO)) {
            return android.util.Log.i(tag, msg);
        }
        return 0;
    }

    /*
        Send a Log.INFO log message and log the exception.

        Parameters
            tag String: Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
            msg String: The message you would like logged.
            tr Throwable: An exception to log
     */
    public static int i(String tag, String msg, Throwable tr) {
        if(is_logable(INFO)) {
            return android.util.Log.i(tag, msg, tr);
        }
        return 0;
    }

    /*
        Send a Log.WARN log message.

        Parameters
            tag String: Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
            msg String: The message you would like logged.
     */
    public static int w(String tag, String msg) {
        if(is_logable(WARN)) {
            return android.util.Log.w(tag, msg);
        }
        return 0;
    }

    /*
        Send a Log.WARN log message and log the exception.

        Parameters
            tag String: Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
            msg String: The message you would like logged.
            tr Throwable: An exception to log
     */
    public static int w(String tag, String msg, Throwable tr) {
        if(is_logable(WARN)) {
            return android.util.Log.w(tag, msg, tr);
        }
        return 0;
    }

    /*
        Send an Log.ERROR log message.

        Parameters
            tag String: Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
            msg String: The message you would like logged.
     */
    public static int e(String tag, String msg) {
        if(is_logable(ERROR)) {
            return android.util.Log.e(tag, msg);
        }
        return 0;
    }

    /*
        Send a Log.ERROR log message and log the exception.

        Parameters
            tag String: Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
            msg String: The message you would like logged.
            tr Throwable: An exception to log
     */
    public static int e(String tag, String msg, Throwable tr) {
        if(is_logable(ERROR)) {
            return android.util.Log.e(tag, msg, tr);
        }
        return 0;
    }

    /*
    Check whether a log message at the specified level is logged with the current log level.
            level int: The level to check.

     Returns

            boolean: true if a log message at "level" level is loggable.

     */
    public static boolean is_logable(int level) {
        // A message is logged when its level is at or above the current one. For example, with the
        // level set to WARN, w and e log, while d does not.
        return (current_log_level<=level);
    }

    /**
     * Accepts any int without checking it; a value above ASSERT, like OFF, turns off all output.
     * The field is not volatile or synchronized, so a change made on one thread has no guaranteed
     * visibility on others.
     */
    public static void set_current_log_level(int level) {
        current_log_level = level;
    }
}
