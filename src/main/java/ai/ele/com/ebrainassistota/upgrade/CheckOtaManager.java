/*
 * Confirms an OTA upgrade after the new app is launched. checkOtaResult waits 15 s and reads the
 * app's JSON config from external storage. It stores the reported version in AppConstant, then
 * reports over MQTT whether that version equals the expected one. Reports go out only when a task
 * id is set. A new call cancels any check still pending.
 */
package ai.ele.com.ebrainassistota.upgrade;

import ai.ele.com.ebrainassistota.config.AppConfig;
import ai.ele.com.ebrainassistota.constants.AppConstant;
import ai.ele.com.ebrainassistota.data.local.EbrainConfigParam;
import ai.ele.com.ebrainassistota.mqtt.MqttClient;
import ai.ele.com.ebrainassistota.utils.StringUtil;

import android.os.Environment;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CheckOtaManager {
    private static CheckOtaManager INSTANCE;
    private Subscription mSubscription;

    private CheckOtaManager() {

    }

    /**
     * Lazily creates the single instance on first call.
     */
    public static CheckOtaManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CheckOtaManager();
        }

        return INSTANCE;
    }

    public void checkOtaResult(final String version) {
        // Cancels an earlier pending check so only the most recent expected version is tested.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }

        // Fires once, 15 s later, delivered on the main thread.
        mSubscription = Observable.timer(15, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        EbrainConfigParam configParam = readRobotCodeAndVersionFromFile();
                        // 配置文件不存在或为空
                        if (configParam == null) {
                            return;
                        }
                        String currentVersion = configParam.getRobotVersion();
                        // A null or empty version in the file skips both the stored version and
                        // the report.
                        if (!StringUtil.isNull(currentVersion)) {
                            AppConstant.mCurrentCabinetAppVersion = configParam.getRobotVersion();
                            if (currentVersion.equals(version)) {
                                // Task id 0 means no report is sent, for either outcome.
                                if (AppConfig.mTaskId != 0) {
                                    MqttClient.getInstance().uploadOtaStatus(AppConfig.mTaskId, "start Ebrain apk Success", "", true);
                                }
                            } else {
                                if (AppConfig.mTaskId != 0) {
                                    MqttClient.getInstance().uploadOtaStatus(AppConfig.mTaskId, "start Ebrain apk Failed", "", false);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Reads <external storage>/EbrainConfig/EbrainConfigInfo.txt, creating the directory and an
     * empty file if they are missing. An empty file parses to null through Gson. Null is also
     * returned if the directory or file cannot be created.
     */
    public EbrainConfigParam readRobotCodeAndVersionFromFile() {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "EbrainConfig";
        if(FileUtils.createOrExistsDir(dir)) {
            String pathFile = dir + "/" + "EbrainConfigInfo.txt";
            if(FileUtils.createOrExistsFile(pathFile)) {
                // IDENTITY naming means JSON keys must match EbrainConfigParam field names
                // exactly.
                Gson gson = new GsonBuilder().setFieldNamingStrategy(FieldNamingPolicy.IDENTITY).create();
                return gson.fromJson(FileIOUtils.readFile2String(pathFile), EbrainConfigParam.class);
            }
        }

        return null;
    }
}
