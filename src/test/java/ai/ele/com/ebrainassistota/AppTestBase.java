package ai.ele.com.ebrainassistota;

import ai.ele.com.ebrainassistota.base.BaseApplication;
import ai.ele.com.ebrainassistota.config.AppConfig;
import ai.ele.com.ebrainassistota.constants.AppConstant;
import ai.ele.com.ebrainassistota.mqtt.MqttClient;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the app runs as Android would start it, the test plays the host. */
public abstract class AppTestBase {
    /** The broker the app is pointed at; a closed loopback port unless a test runs one. */
    protected static String mqttServer = "tcp://127.0.0.1:1";
    private final java.util.Map<String, String> savedProperties = new java.util.HashMap<>();

    protected final TestScheduler scheduler = new TestScheduler();

    @Before
    public void resetState() throws Exception {
        // The host binds MqttService by building it (Robolectric); dogger talks to a closed loopback port.
        setProperty("robolectric.bindRealServices", "true");
        setProperty("dogger.host", "http://127.0.0.1:1/");
        setProperty("ota.mqtt.server", mqttServer);
        RxJavaHooks.setOnComputationScheduler(s -> scheduler);
        RxJavaHooks.setOnIOScheduler(s -> scheduler);
        resetStatics();
    }

    /** Statics outlive a test in Robolectric's class loader: back to their first values. */
    private static void resetStatics() throws Exception {
        String[][] singletons = {{"mqtt.MqttClient", "mInstance"}, {"upgrade.CheckOtaManager", "INSTANCE"},
                {"upgrade.InstallManager", "INSTANCE"}, {"upgrade.StartAppManager", "INSTANCE"},
                {"upgrade.UpdateDownloadProgress", "mInstance"}, {"mainpage.MainPagePresenter", "mInstance"},
                {"data.local.preference.PreferenceDataRepository", "mInstance"}};
        for (String[] s : singletons) {
            java.lang.reflect.Field f = Class.forName("ai.ele.com.ebrainassistota." + s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        AppConfig.mRobotCode = AppConfig.mVersion = AppConfig.mMd5 = "";
        AppConfig.mTaskId = 0;
        AppConfig.mIsCabinet = false;
        AppConfig.setLastHeartBeat(0);
        AppConstant.heartBeatCount = 0;
        AppConstant.mOriginalMd5 = AppConstant.mCurrentCabinetAppVersion = "";
    }

    @After
    public void stopApp() throws Exception {
        MqttClient client = MqttClient.getInstance();
        client.stop();
        // The callbacks of this run's client must not hear the next run's service.
        java.lang.reflect.Field f = MqttClient.class.getDeclaredField("mqttAndroidClient");
        f.setAccessible(true);
        if (f.get(client) != null) {
            ((MqttAndroidClient) f.get(client)).unregisterResources();
        }
        RxJavaHooks.reset();
        resetStatics();
        for (java.util.Map.Entry<String, String> e : savedProperties.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
    }

    private void setProperty(String key, String value) {
        savedProperties.put(key, System.setProperty(key, value));
    }

    /** The cabinet app's config file, written before the app starts when code is not null. */
    protected static void writeCabinetConfig(String code, String version) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "EbrainConfig");
        dir.mkdirs();
        Files.write(new File(dir, "EbrainConfigInfo.txt").toPath(),
                ("{\"robotCode\":\"" + code + "\",\"robotVersion\":\"" + version + "\"}").getBytes());
    }

    protected static BaseApplication startApp(String code, String version) throws Exception {
        if (code != null) {
            writeCabinetConfig(code, version);
        }
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        idle();
        return app;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper until the condition holds, at most 10 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    protected void advance(int seconds) {
        scheduler.advanceTimeBy(seconds, TimeUnit.SECONDS);
        idle();
    }

    /** The host side of startService: creates and starts each service the app asked for. */
    @SuppressWarnings("unchecked")
    protected static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (cls != MqttService.class) { // that one already runs through its bind
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
        }
        idle();
    }
}
