/*
 * Launches the main app's activity as a new task, using a package and class name. StartAppManager
 * is a lazy singleton used by KeepAliveService's watchdog and by UpdateVersionService after an
 * install.
 */
package ai.ele.com.ebrainassistota.upgrade;

import ai.ele.com.ebrainassistota.base.BaseApplication;
import ai.ele.com.ebrainassistota.config.AppConfig;
import ai.ele.com.ebrainassistota.utils.LogUtil;

import android.content.ComponentName;
import android.content.Intent;

public class StartAppManager {
    private static StartAppManager INSTANCE;

    private StartAppManager() {

    }

    public static StartAppManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StartAppManager();
        }
        return INSTANCE;
    }

    /**
     * Builds an explicit MAIN/LAUNCHER intent. FLAG_ACTIVITY_NEW_TASK is required because it is
     * started from the application context rather than an activity. The cabinet_start_by=ota extra
     * tells the launched app who started it. Any failure, such as a missing activity, is only
     * logged. The "started" log only means startActivity returned.
     */
    public void startEbrainApp(String packageName, String className) {
        try {
            LogUtil.logInfo("ebrain_assist_ota", "start activate Ebrain apk");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("cabinet_start_by", "ota");
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            BaseApplication.getContext().startActivity(intent);
            LogUtil.logInfo("ebrain_assist_ota", "Ebrain app started successed");
        } catch (Exception e) {
            LogUtil.logInfo("ebrain_assist_ota", "Ebrain app not found!!! " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Picks the package and class from AppConfig according to AppConfig.mIsCabinet.
     */
    public void startEbrainApp() {
        StartAppManager.getInstance().startEbrainApp(AppConfig.getEbrainPackageName(AppConfig.mIsCabinet), AppConfig.getEbrainClassName(AppConfig.mIsCabinet));
    }


}
