/*
 * Writes each non-empty message under its tag to both the Android debug log and DogeLogUtil; null
 * or empty messages are dropped.
 */
package ai.ele.com.ebrainassistota.utils;

import android.text.TextUtils;
import android.util.Log;

import me.ele.dogger.DogeLogUtil;

public class LogUtil {
    public static void logInfo(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Log.d(tag, msg);
        DogeLogUtil.log(tag, msg);

    }
}
