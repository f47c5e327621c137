package ai.ele.com.ebrainassistota.data.local;

/**
 * Contents of EbrainConfig/EbrainConfigInfo.txt, written by the cabinet app.
 */
public class EbrainConfigParam {
    private String robotCode;
    private String robotVersion;

    public String getRobotCode() {
        return robotCode;
    }

    public String getRobotVersion() {
        return robotVersion;
    }
}
