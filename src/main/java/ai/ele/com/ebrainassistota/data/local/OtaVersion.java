package ai.ele.com.ebrainassistota.data.local;

/**
 * Version of this app, written to EbrainConfig/OtaConfig.txt.
 */
public class OtaVersion {
    private String versionName;
    private int versionCode;

    public OtaVersion(String versionName, int versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }
}
