// Stand-in for the outside logging library's settings (not served by any registry): the values that
// Trojan reads when it opens a day's log file and writes a record.
package me.ele.trojan.config;

public class TrojanConfigManager {

    private static final TrojanConfigManager INSTANCE = new TrojanConfigManager();

    private volatile boolean enableLog = true;
    private volatile boolean enableBackup;
    private volatile String deviceId;
    private volatile String userInfo;
    private volatile int logVersion;

    private TrojanConfigManager() {
    }

    public static TrojanConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    /**
     * Records go straight to a plain file here, never through a memory map, so the backup copy
     * that this switch asks for is the file itself; the value is only kept.
     */
    public void setEnableBackup(boolean enableBackup) {
        this.enableBackup = enableBackup;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public int getLogVersion() {
        return logVersion;
    }

    public void setLogVersion(int logVersion) {
        this.logVersion = logVersion;
    }
}
