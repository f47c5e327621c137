/*
 * Process-wide flag held by a lazily created singleton. UpdateVersionService sets it true when it
 * enqueues an APK download and false when a download-complete broadcast arrives.
 */
package ai.ele.com.ebrainassistota.upgrade;

public class UpdateDownloadProgress {
    private static UpdateDownloadProgress mInstance;
    private boolean isDownloading = false;

    public static UpdateDownloadProgress getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateDownloadProgress();
        }
        return mInstance;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }
}
