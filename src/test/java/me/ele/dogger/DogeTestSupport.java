/*
 * Helpers shared by the Doge tests: they reset the static singletons the libraries keep, wait for
 * the Trojan executor or for a condition, and read back the day's log. Each Doge test class calls
 * resetStatics in both setUp and tearDown, so every test starts with fresh instances.
 */
package me.ele.dogger;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.ele.dogger.controller.DogeController;
import me.ele.dogger.http.DogeClient;
import me.ele.dogger.utils.ConfigManager;
import me.ele.poll.lib.PollManager;
import me.ele.poll.lib.alarm.AlarmPollManager;
import me.ele.trojan.Trojan;
import me.ele.trojan.executor.TrojanExecutor;

import static org.junit.Assert.assertTrue;

/** The libraries keep their state in statics; each test starts them afresh. */
public final class DogeTestSupport {

    /**
     * A missing field name makes getDeclaredField throw, failing the test instead of leaving stale
     * state.
     */
    public static void resetStatics() throws Exception {
        Field pm = PollManager.class.getDeclaredField("sInstance");
        pm.setAccessible(true);
        // Reads the field itself rather than calling getInstance, so destroy only runs on an
        // instance that already exists and stops its polls before the reference is dropped.
        if (pm.get(null) != null) {
            PollManager.getInstance().destroy();
        }
        set(PollManager.class, "appContext");
        set(AlarmPollManager.class, "sInstance");
        set(Doge.class, "performancePollCallback");
        set(Doge.class, "checkUploadPollCallback");
        set(Doge.class, "dogeReceiver");
        set(ConfigManager.class, "sInstance");
        set(DogeController.class, "sInstance");
        set(DogeClient.class, "dogeApi");
    }

    private static void set(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The target is null because the fields are static.
        field.set(null, null);
    }

    /** Waits for the jobs already handed to the Trojan executor (Doge's setup among them). */
    public static void drainTrojan() throws InterruptedException {
        // Fails the test if the executor has not reached this countdown within 20 seconds.
        final CountDownLatch latch = new CountDownLatch(1);
        TrojanExecutor.getInstance().execute(latch::countDown);
        assertTrue(latch.await(20, TimeUnit.SECONDS));
    }

    /**
     * Checks the condition, then sleeps 20 ms between tries for up to 20 seconds before failing
     * with "timed out". A condition that holds at once returns without sleeping, and exceptions
     * from it propagate.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static String today() {
        return dayOf(System.currentTimeMillis());
    }

    public static String dayOf(long time) {
        // Formats in the default time zone with US digits, matching the day strings the tests
        // compare with server fields such as fileDate and logTime.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /** The day's log as Trojan hands it out for upload, once the records logged so far are written. */
    public static String todayLog() throws Exception {
        drainTrojan();
        // A day with no log gives an empty string, so the callers' contains checks fail with the
        // log text instead of a NullPointerException.
        File file = Trojan.prepareUploadLogFileSync("log", today());
        return file == null ? "" : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
