// Stand-in for the outside logging library's internal logger (not served by any registry):
// writes its lines to logcat.
package me.ele.trojan.log;

import android.util.Log;

public class Logger {

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
