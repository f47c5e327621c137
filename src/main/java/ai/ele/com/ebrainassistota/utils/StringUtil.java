package ai.ele.com.ebrainassistota.utils;

public class StringUtil {
    /**
     * True for null or an empty string.
     */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }
}
