package ai.ele.com.ebrainassistota.data.remote.repository;

/**
 * Keeps the id of the apk download enqueued with DownloadManager.
 */
public class DataRepository {
    private static DataRepository mInstance;
    private long mDownloadApkId = -1L;

    public static synchronized DataRepository getInstance() {
        if (mInstance == null) {
            mInstance = new DataRepository();
        }
        return mInstance;
    }

    public void setDownloadApkId(long downloadApkId) {
        mDownloadApkId = downloadApkId;
    }
}
