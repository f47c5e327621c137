/*
 * Relaunches this app after the device boots. On the boot-completed broadcast it sets an alarm to
 * open the app's own launcher activity ten seconds later, then ends the process with System.exit.
 * Any other action is only logged.
 */
package ai.ele.com.ebrainassistota.receiver;

import ai.ele.com.ebrainassistota.base.BaseApplication;
import ai.ele.com.ebrainassistota.utils.LogUtil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.logInfo("ebrain_assist_ota", "BootCompleteReceiver, action=" + action);
        if (action != null && action.equals("android.intent.action.BOOT_COMPLETED")) {
            startApp(context);
        }
    }

    private void startApp(Context context) {
        try {
            Intent newIntent = BaseApplication.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(BaseApplication.getApplication().getApplicationContext().getPackageName());
            PendingIntent restartIntent = PendingIntent.getActivity(BaseApplication.getApplication(), 0,
                    newIntent, PendingIntent.FLAG_ONE_SHOT);

            AlarmManager mgr = (AlarmManager) BaseApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
            // An RTC alarm fires at wall-clock time now + 10*1000 ms. FLAG_ONE_SHOT lets the
            // pending intent be sent once. The process exits right after scheduling, so the alarm
            // is what brings the app back.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 10*1000, restartIntent);
            System.exit(0);
        } catch (Exception ex) {
            LogUtil.logInfo("ebrain_assist_ota", "BootCompleteReceiver, ex=" + ex);
        }
    }
}
