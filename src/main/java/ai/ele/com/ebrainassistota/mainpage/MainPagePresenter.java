/*
 * Decides whether a version reported with a download URL should be fetched, and if so starts
 * UpdateVersionService with the URL and a file name. The single instance holds no state of its
 * own. It relies on the download flag in UpdateDownloadProgress and on the cabinet version that
 * the application reads at start-up.
 */
package ai.ele.com.ebrainassistota.mainpage;

import ai.ele.com.ebrainassistota.base.BaseApplication;
import ai.ele.com.ebrainassistota.constants.AppConstant;
import ai.ele.com.ebrainassistota.upgrade.UpdateDownloadProgress;
import ai.ele.com.ebrainassistota.upgrade.UpdateVersionService;
import ai.ele.com.ebrainassistota.utils.LogUtil;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class MainPagePresenter {
    private static MainPagePresenter mInstance;

    /**
     * Created on first use without locking.
     */
    public static MainPagePresenter getInstance() {
        if (mInstance == null) {
            mInstance = new MainPagePresenter();
        }
        return mInstance;
    }

    /**
     * Starts UpdateVersionService for the apk of this version, unless a download is running or
     * the cabinet already runs this version.
     */
    public void checkNewVersion(String version, String url) {
        // Checked first, so a second offer that arrives during a download is dropped, whatever its
        // version.
        if (UpdateDownloadProgress.getInstance().isDownloading()) {
            LogUtil.logInfo("ebrain_assist_ota", "checkNewVersion: apk is downloading, version = " + version);
            return;
        }
        // For example, if the cabinet runs 1.2.0, an offer of 1.2.0 stops here and 1.2.1 goes on
        // to download. TextUtils.equals also treats two nulls as equal.
        if (TextUtils.equals(version, AppConstant.mCurrentCabinetAppVersion)) {
            LogUtil.logInfo("ebrain_assist_ota", "checkNewVersion: current version is " + version);
            return;
        }
        LogUtil.logInfo("ebrain_assist_ota", "checkNewVersion: version = " + version + ",url = " + url);
        Context context = BaseApplication.getContext();
        Intent intent = new Intent(context, UpdateVersionService.class);
        intent.putExtra(UpdateVersionService.DOWNLOAD_URL, url);
        // The version goes into the file name, so version 1.2.1 is saved as smartcabinet_1.2.1.apk
        // and different versions never share a file.
        intent.putExtra(UpdateVersionService.DOWNLOAD_NAME, "smartcabinet_" + version + ".apk");
        context.startService(intent);
    }
}
