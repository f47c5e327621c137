/*
 * Serializes a fixed version name and code as JSON into OtaConfig.txt inside an EbrainConfig
 * folder on external storage, creating the folder and file when absent, and reports whether every
 * step succeeded.
 */
package ai.ele.com.ebrainassistota.utils;

import ai.ele.com.ebrainassistota.data.local.OtaVersion;

import android.os.Environment;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class OtaVersionUtils {
    public static boolean putVersion() {
        String versionName = "1.8";
        int versionCode = 8;
        OtaVersion version = new OtaVersion(versionName, versionCode);

        boolean result = false;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EbrainConfig";
        if (FileUtils.createOrExistsDir(path)) {
            String filePath = path + "/OtaConfig.txt";
            if (FileUtils.createOrExistsFile(filePath)) {
                // IDENTITY naming makes the JSON keys match OtaVersion's Java field names exactly.
                Gson gson = new GsonBuilder().setFieldNamingStrategy(FieldNamingPolicy
                        .IDENTITY).create();
                String jsonData = gson.toJson(version);
                // getBytes() encodes with the platform default charset.
                result = FileIOUtils.writeFileFromBytesByStream(filePath, jsonData
                        .getBytes());
            }
        }

        // Stays false if the directory or file could not be created, or if the write failed.
        return result;
    }
}
