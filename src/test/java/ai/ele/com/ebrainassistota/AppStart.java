/*
 * Brings the app up under Robolectric against a local MQTT broker and prints what it logs. The
 * class-level hooks reuse OtaFlowTest's broker start and stop, so mqttServer already points at the
 * broker when the base class's per-test setup copies it into the app's property. The single test
 * starts the application with cabinet config R1/2.0, builds the launcher activity taken from the
 * manifest, and waits for the MQTT client to report that it is connected.
 */
package ai.ele.com.ebrainassistota;

import ai.ele.com.ebrainassistota.mqtt.MqttClient;

import android.app.Activity;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric from its launcher activity, with an MQTT broker on this machine,
 * and prints what it logs: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart extends AppTestBase {
    @BeforeClass
    public static void broker() throws Exception {
        OtaFlowTest.startBroker();
    }

    /**
     * Also sets mqttServer back to the closed loopback port for the classes that follow.
     */
    @AfterClass
    public static void stop() throws Exception {
        OtaFlowTest.stopBroker();
    }

    /**
     * Passes once the client connects, and fails after 10 s otherwise.
     */
    @Test
    public void start() throws Exception {
        // Sends Android Log output to stdout so the run shows the app's logs.
        ShadowLog.stream = System.out;
        android.app.Application app = startApp("R1", "2.0");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is loaded by name from the manifest's intent, so the test needs no
        // compile-time reference to it.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        waitFor("MQTT link", () -> MqttClient.getInstance().isConnect());
        System.out.println("AppStart: " + activity.getClass().getName() + " up, MQTT connected to "
                + mqttServer);
    }
}
