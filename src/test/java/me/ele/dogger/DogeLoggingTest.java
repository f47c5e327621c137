/*
 * Exercises Doge after initMain: the setup of polling, the broadcast receiver and the crash
 * handler, then the log entry points and the records written for system events. It also covers the
 * OkHttp event listener, which hands one JSON record per call to the configured tracker. setUp
 * installs recorder as the default uncaught handler before init, so the handler Doge puts in its
 * place can be seen passing crashes on to it. tearDown restores the handler that was there before.
 * Most assertions read the day's log back through todayLog.
 */
package me.ele.dogger;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.ele.dogger.lancet.DogeOkHttpLogEventListener;
import me.ele.dogger.receiver.DogeReceiver;
import me.ele.dogger.stub.DogeStubServer;
import me.ele.poll.lib.PollManager;
import me.ele.trojan.Trojan;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static me.ele.dogger.DogeTestSupport.await;
import static me.ele.dogger.DogeTestSupport.todayLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Init, log API, crash/performance/lifecycle/battery/network records, http events. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DogeLoggingTest {

    private final DogeStubServer server = new DogeStubServer();
    /**
     * Filled by the tracker lambda given to the config; the error argument is ignored.
     */
    private final List<JSONObject> tracked = new ArrayList<>();
    /**
     * A one-element array so the handler lambda can store the last crash.
     */
    private final Throwable[] crashed = new Throwable[1];
    private final Thread.UncaughtExceptionHandler recorder = (thread, error) -> crashed[0] = error;
    private Thread.UncaughtExceptionHandler previous;
    private Application app;

    @Before
    public void setUp() throws Exception {
        DogeTestSupport.resetStatics();
        server.start();
        System.setProperty("dogger.host", server.getUrl());
        app = RuntimeEnvironment.getApplication();
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(recorder);
        PollManager.init(app);
        PollManager.getInstance();
        // soleId starts as u1, and a 1 ms retry delay keeps any retries short.
        Doge.initMain(new DogeConfig.Builder(app).soleId("u1").retryDelayMillis(1)
                .dogeHttpTracker((json, error) -> tracked.add(json)).build());
        DogeTestSupport.drainTrojan();
    }

    @After
    public void tearDown() throws Exception {
        DogeTestSupport.resetStatics();
        Thread.setDefaultUncaughtExceptionHandler(previous);
        System.clearProperty("dogger.host");
        server.stop();
    }

    /**
     * Advances the main looper's clock by the given seconds, running every timer due in that span,
     * which is how poll ticks are made to fire.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // Polls set up, receiver and crash handler in place, checks reach the server for the
    // current soleId; destroy stops the polls.
    @Test
    public void initMainSetsUpTheLibrary() throws Exception {
        // Doge sets the poll interval to 30 seconds.
        assertEquals(30000, PollManager.getInstance().getPollInterval());
        int receivers = 0;
        // Exactly one DogeReceiver must be registered, and its filter must take both battery and
        // connectivity broadcasts.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof DogeReceiver) {
                receivers++;
                assertTrue(wrapper.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED));
                assertTrue(wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
        assertEquals(1, receivers);
        // Doge has replaced recorder as the default handler.
        assertNotSame(recorder, Thread.getDefaultUncaughtExceptionHandler());

        // The task is created for u2, and the result carrying u2 shows the check uses the
        // refreshed id, not the u1 given at init.
        Doge.refreshSoleId("u2");
        server.createTask(app.getPackageName(), "u2", 0, "");
        Doge.startCheckPollTask();
        await(() -> server.getResults().size() == 1);
        assertEquals("u2", server.getResults().get(0).get("soleId").getAsString());

        // After destroy, neither this log call nor a minute of poll time may add a record: no
        // "After" entry and no "Mem" entry from the performance poll.
        Doge.destroy();
        Doge.log(false, "Trojan", "After", "destroy");
        DogeTestSupport.drainTrojan();
        Trojan.initSync(app);
        // Sixty seconds covers two 30-second poll intervals.
        idle(60);
        String log = todayLog();
        assertFalse(log, log.contains("\"After\"") || log.contains("\"Mem\""));
    }

    // Every log entry point writes its record to the day's file.
    @Test
    public void logApiWritesTheDaysFile() throws Exception {
        Doge.log(false, "Trojan", "Pay", "order 1");
        DogeLogUtil.log("Scan", "code 2");
        DogeLogUtil.logCipher("Secret", "pin 3");
        String log = todayLog();
        assertTrue(log, log.contains("order 1") && log.contains("Scan") && log.contains("code 2")
                && log.contains("Secret") && log.contains("pin 3"));
    }

    // Crash, memory/threads on the poll tick, activity lifecycle, battery and network type.
    @Test
    public void systemRecordsLandInTheLog() throws Exception {
        // Taking an activity through setup yields the "ALife" lifecycle records, onResume among
        // them.
        Robolectric.buildActivity(Activity.class).setup();
        // The level extra shows up in the log as level:37.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Passing the 30-second interval once lets the poll write its memory and thread records.
        idle(31);
        DogeTestSupport.drainTrojan();
        IllegalStateException boom = new IllegalStateException("boom");
        // Calling the handler directly, rather than throwing, keeps the test thread alive while
        // the crash is still recorded and passed on.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertSame(boom, crashed[0]);

        String log = todayLog();
        for (String expected : new String[]{"\"ALife\"", "onResume", "\"Bat\"", "level:37", "\"Net\"",
                "\"Mem\"", "\"Threads\"", "\"Exception\"", "boom"}) {
            assertTrue(expected + " in " + log, log.contains(expected));
        }
    }

    // A client built with the factory hands one JSON record per call to the tracker.
    @Test
    public void okHttpCallsAreTracked() throws Exception {
        // Port 0 lets the system choose a free loopback port, which is read back for the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            // A length of -1 sends the 204 with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        http.start();
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .eventListenerFactory(DogeOkHttpLogEventListener.FACTORY).build();
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/orders/1";
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(204, response.code());
            }
            // Waits for the record instead of assuming it exists as soon as execute returns.
            await(() -> tracked.size() == 1);
            JSONObject json = tracked.get(0);
            assertEquals("GET", json.getString("method"));
            assertEquals("127.0.0.1", json.getString("host"));
            assertEquals("/orders/1", json.getString("path"));
            assertEquals(204, json.getInt("http_code"));
            assertTrue(todayLog().contains("HttpLogEvent"));
        } finally {
            http.stop(0);
        }
    }
}
