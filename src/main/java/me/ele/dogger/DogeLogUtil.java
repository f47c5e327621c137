/*
 * Shortcut logger that forwards to Trojan.log under the fixed module name "Trojan" with the
 * caller's tag. log passes false for the crypt flag and logCipher passes true; otherwise the
 * overloads take varargs strings, a string list or JSON-style objects, like Doge.log.
 */
package me.ele.dogger;

import java.util.List;

import me.ele.dogger.utils.AppProcessUtil;
import me.ele.trojan.Trojan;

public class DogeLogUtil {

    // ----------------non-crypt log----------------------
    public static void log(String logsTag, String... messages) {
        // Outside the main process the message is dropped, not queued.
        if (!AppProcessUtil.isMainProcess()) {
            return;
        }
        Trojan.log(false, "Trojan", logsTag, messages);
    }

    public static void log(String logsTag, List<String> messages) {
        if (!AppProcessUtil.isMainProcess()) {
            return;
        }
        Trojan.log(false, "Trojan", logsTag, messages);
    }


    public static void log(String logsTag, Object... jsonData) {
        Trojan.log(false, "Trojan", logsTag, jsonData);
    }

    // ----------------cipher log----------------------
    public static void logCipher(String logsTag, String... messages) {
        if (!AppProcessUtil.isMainProcess()) {
            return;
        }
        Trojan.log(true, "Trojan", logsTag, messages);
    }

    public static void logCipher(String logsTag, List<String> messages) {
        if (!AppProcessUtil.isMainProcess()) {
            return;
        }
        Trojan.log(true, "Trojan", logsTag, messages);
    }

    public static void logCipher(String logsTag, Object... jsonData) {
        if (!AppProcessUtil.isMainProcess()) {
            return;
        }
        Trojan.log(true, "Trojan", logsTag, jsonData);
    }

}
