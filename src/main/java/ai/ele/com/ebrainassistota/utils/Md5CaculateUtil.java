package ai.ele.com.ebrainassistota.utils;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncryptUtils;

import java.io.File;

public class Md5CaculateUtil {
    /**
     * MD5 of the file as 32 lower-case hex digits, or null if the file cannot be read.
     */
    public static String getMD5(File file) {
        byte[] md5 = EncryptUtils.encryptMD5File(file);
        if (md5 == null) {
            LogUtil.logInfo("ebrain_assist_ota", "getMD5 failed, file = " + file);
            return null;
        }
        return ConvertUtils.bytes2HexString(md5, false);
    }
}
