/*
 * Thin wrappers that send info and error messages to the trojan Logger under the fixed tag "Doge".
 */
package me.ele.dogger.helper;

/**
 * @Description Doge专用Log
 */
public class Logger {

    public static void i(String message) {
        me.ele.trojan.log.Logger.i("Doge", message);
    }

    public static void e(String message) {
        me.ele.trojan.log.Logger.e("Doge", message);
    }

}
