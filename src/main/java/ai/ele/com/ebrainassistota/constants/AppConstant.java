package ai.ele.com.ebrainassistota.constants;

public class AppConstant {
    /**
     * Extras of the cabinet's heartbeat that ask for an update.
     */
    public static final String OTA_NEED_UPDATE_VERSION_KEY = "need_update_version";
    public static final String OTA_NEED_UPDATE_MD5_KEY = "need_update_md5";
    public static final String OTA_NEED_UPDATE_URL_KEY = "need_update_url";

    public static long heartBeatCount = 0L;
    public static String mOriginalMd5 = "";
    public static String mCurrentCabinetAppVersion = "";
}
