/*
 * Foreground service that keeps the helper alive and restarts the cabinet app when its heartbeats
 * stop. onCreate goes foreground and calls startCheckAliveTask. That starts a thread that logs
 * once a minute, plus a self-rescheduling RxJava timer chain that measures how long ago
 * HeartBeatReceiver stored its last heartbeat. A gap over TIME_DIFF launches the app through
 * StartAppManager. onStartCommand returns START_STICKY. onDestroy cancels the chain and the
 * thread, then starts the service again.
 */
package ai.ele.com.ebrainassistota.service;

import ai.ele.com.ebrainassistota.R;
import ai.ele.com.ebrainassistota.config.AppConfig;
import ai.ele.com.ebrainassistota.mqtt.MqttClient;
import ai.ele.com.ebrainassistota.upgrade.StartAppManager;
import ai.ele.com.ebrainassistota.utils.LogUtil;
import ai.ele.com.ebrainassistota.utils.StringUtil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class KeepAliveService extends Service {
    private static final String TAG = "KeepAliveService";
    public static final int NOTICE_ID = 100;
    /**
     * Heartbeat staleness threshold in milliseconds: 30 * 1000 = 30,000.
     */
    public static final int TIME_DIFF = 30 * 1000;
    /**
     * Minutes counted by aliveThread. count below counts watchdog checks, and is used only to
     * throttle logging and tag log lines.
     */
    long aliveMinutes = 0L;
    long count = 0L;
    /**
     * Holds the single pending watchdog timer. Each reschedule cancels the previous one first.
     */
    private Subscription checkCabinetAliveSubscription;
    private Thread aliveThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"KeepAliveService---->onCreate被调用，启动前台service");
        //如果API不低于18，需要弹出一个可见通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle("KeepAppAlive");
            builder.setContentText("KeepAliveService is runing...");
            // onDestroy cancels the notification with this same NOTICE_ID.
            startForeground(NOTICE_ID, builder.build());
            startCheckAliveTask();
        } else {
            //如果API低于18，直接启动
            startForeground(NOTICE_ID, new Notification());
            startCheckAliveTask();
        }
    }

    /**
     * step1.设置为集盒
     * step2.判断mqtt是否连接并且robotCode不为空
     * step3.判断Cabinet apk是否正在运行
     * */
    private void startCheckAliveTask() {
        // Set first because the isCabinet check below decides whether the watchdog chain starts.
        AppConfig.setIsCabinet(true);

        aliveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until interrupted. Each pass sleeps 60 s, then logs. The MQTT/robotCode
                // check only writes a log line.
                while(true) {
                    aliveMinutes++;
                    try {
                        Thread.sleep(60 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogUtil.logInfo("ebrain_assist_ota", "e = " + e);
                        // onDestroy interrupts it: the next onCreate starts a new one.
                        return;
                    }
                    LogUtil.logInfo("ebrain_assist_ota", "KeepAliveService alive minute = " + aliveMinutes);
                    if (!MqttClient.getInstance().isConnect() && !StringUtil.isNull(AppConfig.mRobotCode)) {
                        LogUtil.logInfo("ebrain_assist_ota", "Mqtt没有连接并且robotCode不为空");
                    }
                }
            }
        });
        aliveThread.start();

        if(AppConfig.isCabinet()) {
            // The first watchdog check runs 10 s after start.
            checkCabinetAliveDelay(10);
        }

        // HideNotificationService is started every time this task starts.
        Intent intent = new Intent(this, HideNotificationService.class);
        startService(intent);
    }

    /**
     * Cancels any pending check and schedules checkCabinetAliveImpl after the given number of
     * seconds on an io thread. Because the check reschedules itself, this forms an endless chain:
     * 7 s after a launch attempt, 2 s while heartbeats are fresh.
     */
    private void checkCabinetAliveDelay(int second) {
        if(checkCabinetAliveSubscription != null) {
            checkCabinetAliveSubscription.unsubscribe();
        }

       checkCabinetAliveSubscription =  Observable.timer(second, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        checkCabinetAliveImpl();
                    }
                });
    }

    private void checkCabinetAliveImpl() {
        long now = System.currentTimeMillis();
        long diff = now - AppConfig.getLastHeartBeat();

        // Example: last heartbeat 45,000 ms ago > 30,000, so launch and recheck in 7 s. 10,000 ms
        // ago, so just recheck in 2 s.
        if(diff > TIME_DIFF) {
            LogUtil.logInfo("ebrain_assist_ota", "Cabinet未运行，启动Cabinet "+count);
            StartAppManager.getInstance().startEbrainApp();
            checkCabinetAliveDelay(7);
        } else {
            // Logs at counts 0, 30, 60…; with 2 s checks this is about once a minute while the app
            // is healthy.
            if(count%30 == 0) {
                LogUtil.logInfo("ebrain_assist_ota", "Cabinet正在运行 "+count);
            }
            checkCabinetAliveDelay(2);
        }

        count++;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除前台通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(NOTICE_ID);
        }

        // Unsubscribing ends the timer chain. The interrupt makes aliveThread's sleep throw and
        // return. Both must stop before the restart below, whose onCreate starts fresh ones.
        if(checkCabinetAliveSubscription != null) {
            checkCabinetAliveSubscription.unsubscribe();
        }
        aliveThread.interrupt();

        Log.d(TAG,"KeepAliveService---->onDestroy，前台service被杀死");
        // Starting itself from onDestroy means stopping the service brings it straight back.
        Intent intent = new Intent(getApplicationContext(), KeepAliveService.class);
        startService(intent);
    }

}
