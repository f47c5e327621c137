// Stand-in for the outside logging library (not served by any registry). Each record is one JSON
// line appended to a per-day file under the app's files folder (files/logs/yyyy-MM-dd.log);
// prepareUploadLogFileSync hands back a snapshot of a day's file for upload.
package me.ele.trojan;

import android.content.Context;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.ele.trojan.config.TrojanConfigManager;
import me.ele.trojan.executor.TrojanExecutor;
import me.ele.trojan.log.Logger;

public class Trojan {

    private static final String TAG = "Trojan";
    private static final String LOG_DIR = "logs";
    private static final String UPLOAD_DIR = "upload";
    private static final String LOG_SUFFIX = ".log";
    // The day format of file names, and of the fileDate that prepareUploadLogFileSync takes.
    private static final String DAY_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private static final Object LOCK = new Object();
    private static final Gson GSON = new Gson();
    private static volatile File logDir;

    /**
     * Initialises on the background executor, ahead of the records logged after this call.
     */
    public static void init(final Context context) {
        TrojanExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                initSync(context);
            }
        });
    }

    public static void initSync(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), LOG_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.e(TAG, "initSync-->cannot create " + dir);
            return;
        }
        logDir = dir;
    }

    /**
     * Later records carry the new user; a record of the change is written too.
     */
    public static void refreshUser(String user) {
        TrojanConfigManager.getInstance().setUserInfo(user);
        log(false, TAG, "User", String.valueOf(user));
    }

    /**
     * Stops writing until the next init. Files already written stay.
     */
    public static void destroy() {
        logDir = null;
    }

    public static void log(boolean cryptFlag, String moduleName, String tag, String... msgList) {
        JsonArray messages = new JsonArray();
        if (msgList != null) {
            for (String msg : msgList) {
                messages.add(msg);
            }
        }
        write(cryptFlag, moduleName, tag, messages);
    }

    public static void log(boolean cryptFlag, String moduleName, String tag, List<String> msgList) {
        log(cryptFlag, moduleName, tag, msgList == null ? null : msgList.toArray(new String[0]));
    }

    /**
     * Each object is stored as its JSON form.
     */
    public static void log(boolean cryptFlag, String moduleName, String tag, Object... jsonObjList) {
        write(cryptFlag, moduleName, tag, GSON.toJsonTree(jsonObjList == null
                ? new Object[0] : jsonObjList).getAsJsonArray());
    }

    /**
     * Returns a copy of the day's log file, taken while no record is being written, or null when
     * that day has no file. fileDate is "yyyy-MM-dd". The stand-in keeps one kind of log file,
     * so fileType does not change which file is returned.
     */
    public static File prepareUploadLogFileSync(String fileType, String fileDate) {
        File dir = logDir;
        if (dir == null || fileDate == null) {
            return null;
        }
        synchronized (LOCK) {
            File dayFile = new File(dir, fileDate + LOG_SUFFIX);
            if (!dayFile.isFile()) {
                return null;
            }
            File uploadFile = new File(new File(dir, UPLOAD_DIR), dayFile.getName());
            if (!FileUtils.copy(dayFile, uploadFile)) {
                Logger.e(TAG, "prepareUploadLogFileSync-->cannot copy to " + uploadFile);
                return null;
            }
            return uploadFile;
        }
    }

    /**
     * The record's time is taken here; the write is handed to the executor in call order, so a
     * record logged before the executor has run init still lands once init has run.
     */
    private static void write(final boolean cryptFlag, final String moduleName, final String tag,
                              final JsonArray messages) {
        final Date now = new Date();
        TrojanExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                writeSync(cryptFlag, moduleName, tag, messages, now);
            }
        });
    }

    private static void writeSync(boolean cryptFlag, String moduleName, String tag, JsonArray messages, Date now) {
        File dir = logDir;
        TrojanConfigManager config = TrojanConfigManager.getInstance();
        if (dir == null || !config.isEnableLog()) {
            return;
        }
        JsonObject record = new JsonObject();
        record.addProperty("time", new SimpleDateFormat(TIME_FORMAT, Locale.US).format(now));
        record.addProperty("module", moduleName);
        record.addProperty("tag", tag);
        record.addProperty("user", config.getUserInfo());
        // No cipher is applied here: a record asked to be encrypted is stored as it is, marked.
        record.addProperty("crypt", cryptFlag);
        record.add("msg", messages);
        synchronized (LOCK) {
            File dayFile = new File(dir, new SimpleDateFormat(DAY_FORMAT, Locale.US).format(now) + LOG_SUFFIX);
            String text = record + "\n";
            if (!dayFile.exists()) {
                JsonObject header = new JsonObject();
                header.addProperty("deviceId", config.getDeviceId());
                header.addProperty("logVersion", config.getLogVersion());
                text = header + "\n" + text;
            }
            if (!FileIOUtils.writeFileFromBytesByStream(dayFile, text.getBytes(Charset.forName("UTF-8")), true)) {
                Logger.e(TAG, "log-->cannot write " + dayFile);
            }
        }
    }
}
