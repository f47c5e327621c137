/*
 * Starts the app the way Android would, under Robolectric, and checks its startup, heartbeat,
 * keep-alive, boot and helper behavior, with the test acting as the cabinet app and the host. Each
 * test begins with startApp, which writes the cabinet config file when given a code and then runs
 * the main looper. The application's shadow then shows which services, activities and alarms the
 * app asked for. The base class resets the statics around every test, so the tests do not depend
 * on their order.
 */
package ai.ele.com.ebrainassistota;

import ai.ele.com.ebrainassistota.base.BaseApplication;
import ai.ele.com.ebrainassistota.config.AppConfig;
import ai.ele.com.ebrainassistota.constants.AppConstant;
import ai.ele.com.ebrainassistota.mainpage.MainActivity;
import ai.ele.com.ebrainassistota.service.HideNotificationService;
import ai.ele.com.ebrainassistota.service.KeepAliveService;
import ai.ele.com.ebrainassistota.upgrade.UpdateVersionService;
import ai.ele.com.ebrainassistota.utils.LogUtil;
import ai.ele.com.ebrainassistota.utils.NetworkUtil;
import ai.ele.com.ebrainassistota.utils.ProcessUtil;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;

import me.ele.dogger.Doge;
import me.ele.dogger.DogeTestSupport;
import me.ele.trojan.Trojan;
import me.ele.trojan.executor.TrojanExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lazy loading means the Application is created only when startApp first asks for it, after the
 * base class has set the system properties the app reads on start.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest extends AppTestBase {

    /** The manifest: the Application and the launcher activity come up. */
    @Test
    public void startReadsCabinetConfigAndStartsServices() throws Exception {
        // Doge sets the log folder up on the Trojan executor: held there, the app logs first.
        Trojan.destroy();
        // The latch stays closed until startApp has returned, so the task blocks the executor for
        // the whole startup. countDown then lets the queued Doge work continue.
        CountDownLatch hold = new CountDownLatch(1);
        TrojanExecutor.getInstance().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        BaseApplication app = startApp("R1", "2.0");
        hold.countDown();
        // The robot code and version from the config file must appear in the startup log line, for
        // example R1 and 2.0.
        assertTrue(DogeTestSupport.todayLog().contains("BaseApplication robotCode = R1,version = 2.0"));
        assertTrue(ProcessUtil.isMainProcess(app));
        assertNotNull(Doge.getContext());
        // The app writes its own version file to external storage on start, and the expected JSON
        // fixes version name 1.8 and code 8.
        String own = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "EbrainConfig/OtaConfig.txt").toPath()));
        assertEquals("{\"versionName\":\"1.8\",\"versionCode\":8}", own);
        // The config file's values reach the static config, and the version is also saved to
        // preferences.
        assertEquals("R1", AppConfig.mRobotCode);
        assertEquals("2.0", AppConstant.mCurrentCabinetAppVersion);
        SharedPreferences prefs = app.getSharedPreferences("robot_version", Context.MODE_PRIVATE);
        assertEquals("2.0", prefs.getString("version", null));
        // getNextStartedService returns and removes the oldest request, so these two lines check
        // the order: KeepAliveService first, then MqttService.
        assertEquals(KeepAliveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MqttService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Exactly one service binding exists after startup.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // The launcher intent comes from the manifest, which must name MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The activity survives create, start and resume, so it did not finish itself during
        // setup.
        assertFalse(activity.isFinishing());
    }

    /**
     * Without a config file no robot code is read, and the MQTT service is not requested.
     */
    @Test
    public void startWithoutRobotCodeDoesNotConnect() throws Exception {
        BaseApplication app = startApp(null, null);
        assertEquals(KeepAliveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // After KeepAliveService the queue is empty.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Each heartbeat counts and stores its time; a new MD5 starts the update once. */
    @Test
    public void heartBeatWithNewMd5ChecksNewVersionOnce() throws Exception {
        Application app = startApp(null, null);
        // Drops the startup requests so that only requests caused by the heartbeat remain.
        shadowOf(app).clearStartedServices();
        // A nonzero task id lets the test see the heartbeat reset it to 0.
        AppConfig.mTaskId = 5;
        // The broadcast carries the heartbeat time plus the version, MD5 and URL of a pending
        // update. The URL points at a closed loopback port, so no real server is involved.
        Intent beat = new Intent("com.ele.ai.smartcabinet.HEART_BEAT").putExtra("heart_beat", 1234L)
                .putExtra(AppConstant.OTA_NEED_UPDATE_VERSION_KEY, "3.0")
                .putExtra(AppConstant.OTA_NEED_UPDATE_MD5_KEY, "abc")
                .putExtra(AppConstant.OTA_NEED_UPDATE_URL_KEY, "http://127.0.0.1:1/a.apk");
        app.sendBroadcast(beat);
        // Runs the registered receivers, which handle the broadcast on the main looper.
        idle();
        assertEquals(1, AppConstant.heartBeatCount);
        assertEquals(1234L, AppConfig.getLastHeartBeat());
        assertEquals(0, AppConfig.mTaskId);
        assertEquals("abc", AppConfig.mMd5);
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateVersionService.class.getName(), update.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/a.apk", update.getStringExtra(UpdateVersionService.DOWNLOAD_URL));
        // The download name only has to contain the version, here 3.0.
        assertTrue(update.getStringExtra(UpdateVersionService.DOWNLOAD_NAME).contains("3.0"));

        // putExtra changes the same intent, so only the time differs. With the same MD5 the
        // heartbeat still counts and stores 5678, but no second update starts.
        app.sendBroadcast(beat.putExtra("heart_beat", 5678L));
        idle();
        assertEquals(2, AppConstant.heartBeatCount);
        assertEquals(5678L, AppConfig.getLastHeartBeat());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Heartbeats without an MD5 only count. */
    @Test
    public void heartBeatWithoutMd5OnlyCounts() throws Exception {
        Application app = startApp(null, null);
        shadowOf(app).clearStartedServices();
        Intent beat = new Intent("com.ele.ai.smartcabinet.HEART_BEAT").putExtra("heart_beat", 42L);
        app.sendBroadcast(beat);
        // The same intent sent twice counts twice, and the stored time stays 42.
        app.sendBroadcast(beat);
        idle();
        assertEquals(2, AppConstant.heartBeatCount);
        assertEquals(42L, AppConfig.getLastHeartBeat());
        // Without an MD5 extra, no service is started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Foreground, notification hidden, the cabinet relaunched only after a stale heartbeat. */
    @Test
    public void keepAliveHidesNotificationAndRelaunchesOnStaleHeartBeat() throws Exception {
        Application app = startApp(null, null);
        shadowOf(app).clearStartedServices();
        // Building the service here plays the host creating it; onCreate puts it in the foreground
        // under NOTICE_ID.
        KeepAliveService keepAlive = Robolectric.buildService(KeepAliveService.class).create().get();
        assertEquals(KeepAliveService.NOTICE_ID, shadowOf(keepAlive).getLastForegroundNotificationId());
        // isCabinet was set back to false by the reset and now holds true.
        assertTrue(AppConfig.isCabinet());
        // The next request is the hide service, started by the app; the test runs it with flags 0
        // and start id 1.
        HideNotificationService hide = Robolectric.buildService(HideNotificationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // The hide service leaves the foreground and stops itself, and after that no notification
        // with NOTICE_ID is posted.
        assertTrue(shadowOf(hide).isForegroundStopped());
        assertTrue(shadowOf(hide).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(KeepAliveService.NOTICE_ID));

        // With a fresh heartbeat, 10 s on the test scheduler produce no relaunch.
        AppConfig.setLastHeartBeat(System.currentTimeMillis());
        // advance moves only the RxJava test scheduler that replaces the computation and IO
        // schedulers, then idles the looper; no wall-clock time passes.
        advance(10);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The heartbeat is set 1 s further back than TIME_DIFF, so the check within the next 2 s
        // finds it stale and launches the cabinet's MainActivity, tagged as started by ota.
        AppConfig.setLastHeartBeat(System.currentTimeMillis() - KeepAliveService.TIME_DIFF - 1000);
        advance(2);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.ele.ai.smartcabinet", "com.ele.ai.smartcabinet.MainActivity"),
                relaunch.getComponent());
        assertEquals("ota", relaunch.getStringExtra("cabinet_start_by"));
    }

    /** The launcher activity is scheduled 10 s ahead, then the process ends. */
    @Test
    public void bootSchedulesLauncherAndExits() throws Exception {
        Application app = startApp(null, null);
        // An array cell lets the anonymous SecurityManager record the status; -1 means exit was
        // not called.
        final int[] exitStatus = {-1};
        // Turns System.exit into an exception, so the JVM running the tests survives while the
        // exit status is still recorded.
        SecurityManager noExit = new SecurityManager() {
            // Allows every other permission, so this manager blocks nothing but exit.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        };
        // Taken before the broadcast as the lower bound for the alarm time.
        long before = System.currentTimeMillis();
        System.setSecurityManager(noExit);
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle();
        } finally {
            // Removed in finally, so the manager does not outlive this test even if the broadcast
            // throws.
            System.setSecurityManager(null);
        }
        // Status 0 shows that the app called System.exit(0) while handling the boot broadcast.
        assertEquals(0, exitStatus[0]);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the last RTC alarm and skips alarms of other types.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            alarm = a.type == AlarmManager.RTC ? a : alarm;
        }
        // The trigger must be 10 s after some moment during the broadcast: with before at t, it
        // lies between t+10000 and now+10000 ms.
        assertTrue(alarm.triggerAtTime >= before + 10000 && alarm.triggerAtTime <= System.currentTimeMillis() + 10000);
        // The alarm's pending intent opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /** Process, network and log helpers. */
    @Test
    public void utilitiesReadProcessNetworkAndLog() throws Exception {
        Application app = startApp(null, null);
        // In the main process, the process name equals the package name.
        assertEquals(app.getPackageName(), ProcessUtil.getProcessName(app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network maps to NETWORK_WIFI, and removing the active network gives
        // NETWORK_CLASS_UNKNOWN.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkUtil.NETWORK_WIFI, NetworkUtil.getNetWorkType(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NetworkUtil.NETWORK_CLASS_UNKNOWN, NetworkUtil.getNetWorkType(app));

        // Clears earlier logs so that only this test's entries for t7 are counted.
        ShadowLog.clear();
        LogUtil.logInfo("t7", "hello");
        LogUtil.logInfo("t7", "");
        // Only the "hello" call produces an entry; the second call adds none, as the count of one
        // shows.
        assertEquals(1, ShadowLog.getLogsForTag("t7").size());
        assertEquals("hello", ShadowLog.getLogsForTag("t7").get(0).msg);
    }
}
