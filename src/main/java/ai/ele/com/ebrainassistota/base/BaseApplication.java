package ai.ele.com.ebrainassistota.base;

import ai.ele.com.ebrainassistota.config.AppConfig;
import ai.ele.com.ebrainassistota.constants.AppConstant;
import ai.ele.com.ebrainassistota.data.local.EbrainConfigParam;
import ai.ele.com.ebrainassistota.data.local.preference.PreferenceDataRepository;
import ai.ele.com.ebrainassistota.mqtt.MqttClient;
import ai.ele.com.ebrainassistota.service.KeepAliveService;
import ai.ele.com.ebrainassistota.upgrade.CheckOtaManager;
import ai.ele.com.ebrainassistota.utils.LogUtil;
import ai.ele.com.ebrainassistota.utils.OtaVersionUtils;
import ai.ele.com.ebrainassistota.utils.ProcessUtil;
import ai.ele.com.ebrainassistota.utils.StringUtil;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import me.ele.dogger.Doge;
import me.ele.dogger.DogeConfig;
import me.ele.poll.lib.PollManager;

public class BaseApplication extends Application {
    private static BaseApplication sApplication;

    public static Context getContext() {
        return sApplication.getApplicationContext();
    }

    public static BaseApplication getApplication() {
        return sApplication;
    }

    /**
     * Only the main process starts the app: logging, the version file, the robot code and version
     * of the cabinet, the keep-alive service and the MQTT link.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        if (!ProcessUtil.isMainProcess(this)) {
            return;
        }
        // The poll handler binds to the looper of the thread that first asks for it, so this must
        // run on the main thread before Doge registers its callbacks.
        PollManager.init(this);
        PollManager.getInstance();
        Doge.initMain(new DogeConfig.Builder(this).build());

        OtaVersionUtils.putVersion();

        EbrainConfigParam configParam = CheckOtaManager.getInstance().readRobotCodeAndVersionFromFile();
        if (configParam != null) {
            AppConfig.mRobotCode = configParam.getRobotCode();
            AppConstant.mCurrentCabinetAppVersion = configParam.getRobotVersion();
            PreferenceDataRepository.getInstance(this).put("robot_version", "version", configParam.getRobotVersion());
        }
        LogUtil.logInfo("ebrain_assist_ota", "BaseApplication robotCode = " + AppConfig.mRobotCode
                + ",version = " + AppConstant.mCurrentCabinetAppVersion);

        startService(new Intent(this, KeepAliveService.class));

        if (!StringUtil.isNull(AppConfig.mRobotCode)) {
            MqttClient.getInstance().connect(this, AppConfig.mRobotCode, true);
        }
    }
}
