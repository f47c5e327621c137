/*
 * Checks Doge's rules without a live exchange with a server. It covers how ConfigManager merges
 * polled tasks and keeps them across a reset, how many attempts DogeRetry makes, and when each of
 * the three chains skips a task. It also checks which URLs DogeHost treats as white. setUp
 * initialises Doge for a non-main process and gives ConfigManager a config whose white list holds
 * one caller entry; it sets the host property so DogeHost has a grand host to report.
 */
package me.ele.dogger;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import me.ele.dogger.bean.http.OssBucketItem;
import me.ele.dogger.bean.http.PollTaskItem;
import me.ele.dogger.bean.local.DogeTask;
import me.ele.dogger.controller.chain.impl.OssConfigChain;
import me.ele.dogger.controller.chain.impl.ReportChain;
import me.ele.dogger.controller.chain.impl.UploadChain;
import me.ele.dogger.helper.DogeTaskHelper;
import me.ele.dogger.http.DogeHost;
import me.ele.dogger.http.DogeRetry;
import me.ele.dogger.http.DogeService;
import me.ele.dogger.utils.ConfigManager;

import rx.Observable;
import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Dogger rules: task merging, retries, chain skipping and white-listed hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DogeRulesTest {

    private static final Gson GSON = new Gson();
    private ConfigManager config;
    private DogeConfig dogeConfig;

    @Before
    public void setUp() throws Exception {
        DogeTestSupport.resetStatics();
        System.setProperty("dogger.host", "http://localhost:9/dogger/");
        Application app = RuntimeEnvironment.getApplication();
        Doge.initNotMain(app);
        // the caller's list may be fixed-size
        dogeConfig = new DogeConfig.Builder(app).whiteList(
                Collections.singletonList("http://mine.example/api")).build();
        config = ConfigManager.getInstance();
        config.init(dogeConfig);
    }

    @After
    public void tearDown() throws Exception {
        DogeTestSupport.resetStatics();
        System.clearProperty("dogger.host");
    }

    /**
     * Builds the JSON array by hand, relying on Gson accepting unquoted names and single quotes. A
     * comma goes in only once the builder holds more than "[". The id is appended to a fixed date
     * prefix, so only single-digit ids give a well-formed day. poll() with no ids gives an empty
     * list.
     */
    private static List<PollTaskItem> poll(long... ids) {
        StringBuilder json = new StringBuilder("[");
        for (long id : ids) {
            json.append(json.length() > 1 ? "," : "").append("{taskId:").append(id)
                    .append(",fileType:'log',fileDate:'2026-01-0").append(id).append("'}");
        }
        return GSON.fromJson(json.append("]").toString(), new TypeToken<List<PollTaskItem>>() {
        }.getType());
    }

    /**
     * Task ids in the order ConfigManager holds them.
     */
    private List<Long> ids() {
        List<Long> ids = new ArrayList<>();
        for (DogeTask task : config.getDogeTaskList()) {
            ids.add(task.getTaskId());
        }
        return ids;
    }

    // The polled list is the truth: new tasks join, known ones keep their state, the rest go,
    // an empty poll clears; the list survives a restart.
    @Test
    public void mergeOfPolledTasks() throws Exception {
        config.mergeDogeTasks(poll(1, 2));
        // Marks task 2, at index 1, as failed with reason "x".
        DogeTaskHelper.updateTaskWhenFail(config.getDogeTaskList().get(1), "x");
        Iterator<DogeTask> before = config.getDogeTaskList().iterator();
        config.mergeDogeTasks(poll(2, 3));
        // Task 1 dropped, task 2 kept and task 3 added, in polled order.
        assertEquals(Arrays.asList(2L, 3L), ids());
        // a list handed out earlier is not changed under its reader
        assertEquals(1L, before.next().getTaskId());
        // Task 2 keeps its failed state through the merge.
        assertTrue(config.getDogeTaskList().get(0).isUploadFailed());
        assertTrue(config.getDogeTaskList().get(1).isUploadStarted());

        // Fresh statics and a new ConfigManager must read the stored list back, with its order and
        // its failure reason.
        DogeTestSupport.resetStatics();
        config = ConfigManager.getInstance();
        config.init(dogeConfig);
        assertEquals(Arrays.asList(2L, 3L), ids());
        assertEquals("x", config.getDogeTaskList().get(0).getFailReason());

        // An empty poll removes every stored task.
        config.mergeDogeTasks(poll());
        assertTrue(config.isDogeTaskListEmpty());
    }

    // The count given to DogeRetry is the number of attempts in all.
    @Test
    public void retryCountIsTheNumberOfAttempts() {
        // For 1 and 3 the deferred source runs exactly that many times before the error reaches
        // the subscriber; 3 is the first try plus two retries.
        for (int attempts : new int[]{1, 3}) {
            AtomicInteger calls = new AtomicInteger();
            TestSubscriber<Object> subscriber = new TestSubscriber<>();
            Observable.defer(() -> {
                calls.incrementAndGet();
                return Observable.error(new RuntimeException("down"));
            }).retryWhen(new DogeRetry(attempts, 1)).subscribe(subscriber);
            subscriber.assertError(RuntimeException.class);
            assertEquals(attempts, calls.get());
        }
    }

    // Enquiry runs until a config is cached, upload needs the config, report needs a finished
    // task; a task no longer stored is skipped by all three.
    @Test
    public void chainsSkipByTaskStateAndCachedConfig() {
        DogeService service = new DogeService(null);
        OssConfigChain enquiry = new OssConfigChain(service);
        UploadChain upload = new UploadChain(null, service);
        ReportChain report = new ReportChain(service);
        config.mergeDogeTasks(poll(1));
        DogeTask task = config.getDogeTaskList().get(0);

        // Skips in order enquiry, upload, report. Before a config is cached only enquiry runs;
        // once one is cached only upload runs; after success only report runs; once deleted all
        // three skip, even though the task object is still held here.
        assertEquals("[false, true, true]", skips(enquiry, upload, report, task));
        config.setOssBucketItem(GSON.fromJson("{endPoint:'http://127.0.0.1:1',bucket:'b'}", OssBucketItem.class));
        assertEquals("[true, false, true]", skips(enquiry, upload, report, task));
        DogeTaskHelper.updateTaskWhenSuccess(task, "key");
        assertEquals("[true, true, false]", skips(enquiry, upload, report, task));
        config.deleteDogeTask(1);
        assertEquals("[true, true, true]", skips(enquiry, upload, report, task));

        // An item with an empty endPoint leaves no cached item, even though a valid one was set
        // before.
        config.setOssBucketItem(GSON.fromJson("{endPoint:'',bucket:'b'}", OssBucketItem.class));
        assertEquals(null, config.getOssBucketItem());
    }

    /**
     * Formats the three answers as a list string so one assertion covers all of them.
     */
    private static String skips(OssConfigChain a, UploadChain b, ReportChain c, DogeTask task) {
        return Arrays.asList(a.isSkip(task), b.isSkip(task), c.isSkip(task)).toString();
    }

    // The dogger host (here from "dogger.host"), the caller's list and the collectors are white.
    @Test
    public void whiteListedHosts() {
        // The grand host is the value of the property set in setUp.
        assertEquals("http://localhost:9/dogger/", DogeHost.getGrandHost());
        assertTrue(DogeHost.isWhiteHost("http://localhost:9/dogger/tasks"));
        // A path under the caller's white-list entry counts as white.
        assertTrue(DogeHost.isWhiteHost("http://mine.example/api/user"));
        assertTrue(DogeHost.isWhiteHost("https://apm.collector.example/skynet/batch"));
        assertTrue(DogeHost.isWhiteHost(""));
        // A URL matching none of the sources is not white.
        assertFalse(DogeHost.isWhiteHost("http://other.example/api"));
    }
}
