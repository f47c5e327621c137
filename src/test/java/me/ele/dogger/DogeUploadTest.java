/*
 * Drives the upload path against the local server: creating a task, polling it, fetching the
 * bucket config, uploading the day's log and reporting the result, including the failure cases.
 * setUp grants storage permissions and starts the server. It then initialises Doge with soleId u1,
 * a 1 ms retry delay and a 1 MB file limit, and waits for the Trojan executor. Tests poll server
 * and task state with await rather than assuming work is finished when a call returns.
 */
package me.ele.dogger;

import android.Manifest;
import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

import me.ele.dogger.stub.DogeStubServer;
import me.ele.dogger.utils.ConfigManager;
import me.ele.poll.lib.PollManager;

import static me.ele.dogger.DogeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log retrieval and upload requests against the stand-in server: tasks, OSS config, signed upload, report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DogeUploadTest {

    /**
     * Milliseconds in a day; subtracting multiples of it moves a task to an earlier day.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final DogeStubServer server = new DogeStubServer();
    private Application app;
    private ConfigManager config;

    @Before
    public void setUp() throws Exception {
        DogeTestSupport.resetStatics();
        server.start();
        System.setProperty("dogger.host", server.getUrl());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PollManager.init(app);
        PollManager.getInstance();
        Doge.initMain(new DogeConfig.Builder(app).soleId("u1").retryDelayMillis(1)
                .limitFileSizeMb(1).build());
        DogeTestSupport.drainTrojan();
        config = ConfigManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        DogeTestSupport.resetStatics();
        System.clearProperty("dogger.host");
        server.stop();
    }

    /**
     * Starts a poll check and waits for the work it hands to the Trojan executor.
     */
    private void check() throws Exception {
        Doge.startCheckPollTask();
        DogeTestSupport.drainTrojan();
    }

    // The server gets a task for this device, for the day of logTime, with the remark.
    @Test
    public void createUploadTaskAsksTheServerForATask() throws Exception {
        // One day back, so fileDate must be yesterday's string as formatted by dayOf.
        Doge.createUploadTask(System.currentTimeMillis() - DAY, "slow screen");
        await(() -> server.getTasks().size() == 1);
        JsonObject task = server.getTasks().get(0);
        assertEquals(app.getPackageName(), task.get("appId").getAsString());
        assertEquals("u1", task.get("soleId").getAsString());
        assertEquals("slow screen", task.get("remark").getAsString());
        assertEquals(DogeTestSupport.dayOf(System.currentTimeMillis() - DAY), task.get("fileDate").getAsString());
    }

    // Task -> OSS config -> the day's log uploaded with server-signed requests -> report -> deleted.
    @Test
    public void polledTaskUploadsTheDaysLogAndIsDeleted() throws Exception {
        Doge.log(false, "Trojan", "Order", "paid 42");
        Doge.createUploadTask(System.currentTimeMillis());
        await(() -> server.getTasks().size() == 1);
        check();
        // Done once the result is reported and the local list is empty, meaning the task was
        // removed after its report.
        await(() -> server.getResults().size() == 1 && config.isDogeTaskListEmpty());

        JsonObject result = server.getResults().get(0);
        assertTrue(result.toString(), result.get("success").getAsBoolean());
        assertEquals(DogeTestSupport.today(), result.get("logTime").getAsString());
        String key = result.get("key").getAsString();
        // The reported key addresses the uploaded object in the bucket, whose content holds the
        // logged text.
        String object = new String(server.getObject(server.getBucket(), key), StandardCharsets.UTF_8);
        assertTrue(object, object.contains("paid 42"));
        assertEquals(server.getEndPoint(), config.getOssBucketItem().getEndPoint());
        // Reporting also clears the server's task.
        assertTrue(server.getTasks().isEmpty());
    }

    // Failures: a day without a log file and a file over the size limit are reported as failed.
    @Test
    public void missingOrOversizedFileIsReportedAsFailed() throws Exception {
        StringBuilder big = new StringBuilder();
        // Appending 16 characters at a time stops at exactly 1,126,400 characters, which is more
        // than 1 MB whether that means 1,000,000 or 1,048,576 bytes.
        while (big.length() < 1100 * 1024) {
            big.append("0123456789abcdef");
        }
        Doge.log(false, "Trojan", "Big", big.toString());
        // Three days back has no log file, and today's log holds the oversized record, giving one
        // failure of each kind.
        Doge.createUploadTask(System.currentTimeMillis() - 3 * DAY);
        Doge.createUploadTask(System.currentTimeMillis());
        await(() -> server.getTasks().size() == 2);
        check();
        await(() -> server.getResults().size() == 2 && config.isDogeTaskListEmpty());

        String reasons = "";
        for (JsonObject result : server.getResults()) {
            assertFalse(result.get("success").getAsBoolean());
            reasons += result.get("reason").getAsString() + ";";
        }
        assertTrue(reasons, reasons.contains("log file not exist in local"));
        assertTrue(reasons, reasons.contains("log file size:"));
        // Neither failed task uploaded anything.
        assertTrue(server.getObjectNames().isEmpty());
    }

    // A failed report keeps the uploaded task; the next check reports it without uploading again.
    @Test
    public void failedReportKeepsTheTaskUntilTheNextCheck() throws Exception {
        Doge.log(false, "Trojan", "Order", "paid 7");
        Doge.createUploadTask(System.currentTimeMillis());
        await(() -> server.getTasks().size() == 1);
        // Arranges for the report path to fail, so the first run uploads the log but keeps its
        // task.
        server.failNext("tasks/result", 2);
        check();
        await(() -> server.getObjectNames().size() == 1);
        // The kept task is marked as uploaded.
        await(() -> config.getDogeTaskList().get(0).isUploadSucceed());

        // Checks again until the kept task is reported (the first run may still be reporting).
        await(() -> {
            // Each poll of the condition starts another check until the list is empty.
            check();
            return config.isDogeTaskListEmpty();
        });
        List<JsonObject> results = server.getResults();
        // One result and one object show the kept task was reported without a second upload; the
        // object name is the bucket followed by the reported key.
        assertEquals(1, results.size());
        assertEquals(server.getObjectNames().get(0), server.getBucket() + "/" + results.get(0).get("key").getAsString());
        assertEquals(1, server.getObjectNames().size());
    }
}
