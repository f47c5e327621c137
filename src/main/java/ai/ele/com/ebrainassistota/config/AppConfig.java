package ai.ele.com.ebrainassistota.config;

import android.os.Environment;

/**
 * Settings of the two roles (cabinet and robot) and the state of the current OTA task.
 */
public class AppConfig {
    public static String mRobotCode = "";
    public static int mTaskId = 0;
    public static String mVersion = "";
    public static String mMd5 = "";
    public static boolean mIsCabinet = false;

    private static long mLastHeartBeat = 0L;

    public static boolean isCabinet() {
        return mIsCabinet;
    }

    public static void setIsCabinet(boolean isCabinet) {
        mIsCabinet = isCabinet;
    }

    public static long getLastHeartBeat() {
        return mLastHeartBeat;
    }

    public static void setLastHeartBeat(long lastHeartBeat) {
        mLastHeartBeat = lastHeartBeat;
    }

    /**
     * Topic template, formatted with the client id.
     */
    public static String getMqttOtaTopic(boolean isCabinet) {
        return isCabinet ? "ota/cabinet/%s" : "ota/robot/%s";
    }

    public static String getMqttUserName(boolean isCabinet) {
        return isCabinet ? "cabinet" : "robot";
    }

    public static String getMqttPassword(boolean isCabinet) {
        return isCabinet ? "cabinet" : "robot";
    }

    public static String getEbrainPackageName(boolean isCabinet) {
        return isCabinet ? "com.ele.ai.smartcabinet" : "com.ele.ai.robot";
    }

    public static String getEbrainClassName(boolean isCabinet) {
        return isCabinet ? "com.ele.ai.smartcabinet.MainActivity" : "com.ele.ai.robot.MainActivity";
    }

    /**
     * Public external folder that the apk is downloaded to. From Android 10 on DownloadManager
     * only takes the standard folders, so both roles use Download.
     */
    public static String getOtaAppName(boolean isCabinet) {
        return Environment.DIRECTORY_DOWNLOADS;
    }
}
