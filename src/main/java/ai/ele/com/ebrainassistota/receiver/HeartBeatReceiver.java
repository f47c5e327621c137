/*
 * Handles the cabinet app's heartbeat broadcasts. Each one bumps a counter and stores its tick as
 * the last heartbeat time. KeepAliveService's watchdog compares that time with
 * System.currentTimeMillis. A broadcast may also carry an offered update's version, MD5 and URL.
 * When it does and the MD5 is new, that MD5 becomes the expected hash for verification and
 * MainPagePresenter is asked to check the version.
 */
package ai.ele.com.ebrainassistota.receiver;

import ai.ele.com.ebrainassistota.config.AppConfig;
import ai.ele.com.ebrainassistota.constants.AppConstant;
import ai.ele.com.ebrainassistota.mainpage.MainPagePresenter;
import ai.ele.com.ebrainassistota.utils.LogUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class HeartBeatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(TextUtils.equals(action, "com.ele.ai.smartcabinet.HEART_BEAT")) {
            // A missing extra yields 0, which the watchdog sees as a heartbeat far in the past.
            long tick = intent.getLongExtra("heart_beat", 0);
            AppConstant.heartBeatCount = AppConstant.heartBeatCount + 1;
            LogUtil.logInfo("ebrain_assist_ota", "HeartBeatReceiver 收到心跳：" + tick+" count:" + AppConstant.heartBeatCount);
            AppConfig.setLastHeartBeat(tick);

            String needUpdateVersion = intent.getStringExtra(AppConstant.OTA_NEED_UPDATE_VERSION_KEY);
            String needUpdateMd5 = intent.getStringExtra(AppConstant.OTA_NEED_UPDATE_MD5_KEY);
            String needUpdateUrl = intent.getStringExtra(AppConstant.OTA_NEED_UPDATE_URL_KEY);
            // A null MD5 means no update is offered. Comparing against mOriginalMd5, and then
            // overwriting it, means later heartbeats that repeat the same MD5 trigger nothing.
            if (needUpdateMd5 != null && !AppConstant.mOriginalMd5.equals(needUpdateMd5)) {
                // Task id 0 turns off every MQTT status upload in the upgrade classes, since each
                // upload is guarded by mTaskId != 0.
                AppConfig.mTaskId = 0;
                // UpdateVersionService compares the downloaded APK's computed MD5 with this value
                // before installing.
                AppConfig.mMd5 = needUpdateMd5;
                LogUtil.logInfo("ebrain_assist_ota", "自动升级或者页面手动点击升级:needUpdateVersion =" + needUpdateVersion +
                        ",needUpdateMd5 =" + needUpdateMd5 + ",needUpdateUrl =" + needUpdateUrl);
                AppConstant.mOriginalMd5 = needUpdateMd5;
                LogUtil.logInfo("ebrain_assist_ota", "originalMd5 =" + AppConstant.mOriginalMd5);
                MainPagePresenter.getInstance().checkNewVersion(needUpdateVersion, needUpdateUrl);
            }
        }
    }
}
