/*
 * Alarm-based source that runs alongside PollManager's tick. start builds a PendingIntent to
 * AlarmReceiver carrying the interval. On KitKat and later it sends that intent at once, and
 * AlarmReceiver then arms one-shot alarms through startNextIntentIfNeed, forming a chain. Older
 * versions use one repeating alarm. init must run before start so the context and AlarmManager
 * exist.
 */
package me.ele.poll.lib.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import me.ele.poll.lib.config.PollConstants;

/**
 * 备份方案
 */
public class AlarmPollManager {

    private Context appContext;

    private AlarmManager alarmManager;

    private PendingIntent pendingIntent;

    private volatile static AlarmPollManager sInstance;

    private AlarmPollManager() {
    }

    public static AlarmPollManager getInstance() {
        if (sInstance == null) {
            synchronized (AlarmPollManager.class) {
                if (sInstance == null) {
                    sInstance = new AlarmPollManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        this.appContext = context.getApplicationContext();
        alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
    }

    public void start(long pollInterval) {
        pollInterval = Math.max(PollConstants.DEFAULT_ALARM_INTERVAL, pollInterval);
        Intent intent = new Intent(appContext, AlarmReceiver.class);
        intent.putExtra(PollConstants.EXTRA_POLL_INTERVAL, pollInterval);
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // interval extra, so a restart replaces the earlier alarm instead of adding one.
        pendingIntent = PendingIntent.getBroadcast(appContext, PollConstants.REQUEST_POLL_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The immediate broadcast makes AlarmReceiver schedule the first one-shot alarm.
            appContext.sendBroadcast(intent);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), pollInterval, pendingIntent);
        }
    }

    public void stop() {
        // Nothing is cancelled before start has created the PendingIntent.
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    public void startNextIntentIfNeed(long pollInterval) {
        // setAlarmClock takes a wall-clock time from currentTimeMillis, while the KitKat branch
        // uses elapsedRealtime with ELAPSED_REALTIME_WAKEUP; below KitKat nothing is scheduled
        // here, since the repeating alarm already covers it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager
                    .AlarmClockInfo(System.currentTimeMillis() + pollInterval, null);
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock
                    .elapsedRealtime() + pollInterval, pendingIntent);
        }
    }

}
