/*
 * Drives the whole OTA path against an in-process Moquette broker: the test publishes update
 * commands as the server, reads the app's reports through a broker interceptor, and plays the
 * Android host by running started services, finishing downloads and registering packages.
 * startBroker picks a free port and sets mqttServer before the base class copies it into the app's
 * property. reports turns what the app published into a short string for the tests to compare. The
 * broker, the server client and the spy lists are static and shared by all tests, so clear empties
 * them after each test and awaitOldClientGone waits for the previous app client to leave.
 */
package ai.ele.com.ebrainassistota;

import ai.ele.com.ebrainassistota.config.AppConfig;
import ai.ele.com.ebrainassistota.upgrade.UpdateVersionService;
import ai.ele.com.ebrainassistota.utils.Md5CaculateUtil;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MQTT link and the update against a broker on this machine; the test is the OTA server and the Android host. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OtaFlowTest extends AppTestBase {
    /**
     * The topic the app subscribes to for robot code R1; commands are published here.
     */
    private static final String TOPIC = "ota/cabinet/R1";
    /**
     * Written as the downloaded APK; md5Of gives the digest that commands expecting a successful
     * check must carry.
     */
    private static final byte[] APK = "apk-bytes".getBytes();
    /**
     * Kept so that runBroker can start a new broker on the same port.
     */
    private static final Properties config = new Properties();
    private static Server broker;
    /**
     * The test's own Paho client, with client id "server", which publishes commands as the OTA
     * server.
     */
    private static org.eclipse.paho.client.mqttv3.MqttClient server;
    /** What the app publishes and subscribes, as the broker sees it. */
    private static final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private static final List<String> subscribed = new CopyOnWriteArrayList<>();
    /**
     * Registered with the broker at each start. It records the JSON payloads published by client
     * R1 and every topic filter subscribed.
     */
    private static final InterceptHandler spy = new AbstractInterceptHandler() {
        @Override
        public String getID() {
            return "spy";
        }

        @Override
        public void onSessionLoopError(Throwable error) {
        }

        @Override
        public void onPublish(InterceptPublishMessage msg) {
            // Only publishes from client id R1, the app, are kept, so the server's own commands
            // stay out of reports.
            if (msg.getClientID().equals("R1")) {
                received.add(JSON.parseObject(msg.getPayload().toString(StandardCharsets.UTF_8)));
            }
            super.onPublish(msg);
        }

        @Override
        public void onSubscribe(InterceptSubscribeMessage msg) {
            // Records subscriptions from any client; the test's server client makes none.
            subscribed.add(msg.getTopicFilter());
        }
    };

    @BeforeClass
    public static void startBroker() throws Exception {
        // Binding port 0 yields a free port, which is closed again so the broker can bind it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        // Anonymous clients, no persistence and no websocket listener, so every broker start
        // begins with no sessions.
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("websocket_port", "disabled");
        // Runs in @BeforeClass, before each test's base setup copies mqttServer into the
        // ota.mqtt.server property.
        mqttServer = "tcp://127.0.0.1:" + port;
        server = new org.eclipse.paho.client.mqttv3.MqttClient("tcp://127.0.0.1:" + port, "server", new MemoryPersistence());
        runBroker();
    }

    /**
     * Also restarts the broker after stopServer, on the same port and with the same spy; the
     * server client connects again each time.
     */
    private static void runBroker() throws Exception {
        broker = new Server();
        broker.startServer(new MemoryConfig(config), Collections.singletonList(spy));
        server.connect();
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        server.disconnect();
        server.close();
        broker.stopServer();
        // Sets mqttServer back to the closed loopback port so that later classes do not target the
        // stopped broker.
        mqttServer = "tcp://127.0.0.1:1";
    }

    /** The app's previous run is gone from the broker. */
    @Before
    public void awaitOldClientGone() throws Exception {
        // The app's client id is R1, and a broker drops one of two clients with the same id, so
        // the new app must not connect while the previous test's client is still listed.
        waitFor("old client gone", () -> broker.listConnectedClients().stream()
                .noneMatch(c -> c.getClientID().equals("R1")));
    }

    @After
    public void clear() {
        received.clear();
        subscribed.clear();
        // Clears download requests so that finishDownload in the next test finds exactly one.
        ShadowDownloadManager.reset();
    }

    private static void command(int taskId, String version, String md5) throws Exception {
        // Publishes at QoS 1, not retained, so only a subscribed app receives it. The URL points
        // at a closed port, and size is 9, the length of APK.
        server.publish(TOPIC, ("{\"type\":\"ota_update_apk\",\"operation\":\"upgrade\",\"data\":{\"taskId\":" + taskId
                + ",\"size\":9,\"version\":\"" + version + "\",\"url\":\"http://127.0.0.1:1/" + version
                + ".apk\",\"md5\":\"" + md5 + "\"}}").getBytes(), 1, false);
    }

    /** Reports of the app seen by the server, as "operation/step" or "operation/version". */
    private static String reports() {
        // For example, a progress message with step downloadSuccess gives
        // "progress/downloadSuccess", a step with an isSuccess key gets "!" appended, and a
        // version_info message without a step gives "version_info/2.0".
        StringBuilder sb = new StringBuilder();
        for (JSONObject m : received) {
            JSONObject data = m.getJSONObject("data");
            sb.append(m.getString("operation")).append('/').append(data.containsKey("step")
                    ? data.getString("step") + (data.containsKey("isSuccess") ? "!" : "") : data.getString("version")).append(' ');
        }
        return sb.toString().trim();
    }

    private static Application startConnected() throws Exception {
        Application app = startApp("R1", "2.0");
        // Commands are not retained, so any command published before the subscription succeeds
        // would not be delivered; the test waits for both the report and the log line.
        waitFor("version report", () -> reports().startsWith("version_info/2.0"));
        waitFor("subscription", () -> ShadowLog.getLogsForTag("ebrain_assist_ota").toString()
                .contains("subscribeOtaConfig onSuccess"));
        return app;
    }

    /** Waits for the app to start UpdateVersionService; gives its latest start and the count. */
    private static Intent awaitUpdate(int count) throws Exception {
        // getAllStartedServices does not consume requests, so each poll recounts every
        // UpdateVersionService start so far and keeps the latest one.
        final Intent[] last = {null};
        waitFor("UpdateVersionService", () -> {
            int n = 0;
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                if (i.getComponent().getClassName().equals(UpdateVersionService.class.getName())) {
                    last[0] = i;
                    n++;
                }
            }
            return n >= count;
        });
        return last[0];
    }

    /** Version report and subscription on connect; only a new taskId reaches checkNewVersion. */
    @Test
    public void newCommandChecksVersionRepeatAndEmptyDoNothing() throws Exception {
        startConnected();
        // Right after connecting, the version report is the only message.
        assertEquals("version_info/2.0", reports());
        command(7, "2.1", "m7");
        Intent update = awaitUpdate(1);
        assertEquals("http://127.0.0.1:1/2.1.apk", update.getStringExtra(UpdateVersionService.DOWNLOAD_URL));
        assertTrue(update.getStringExtra(UpdateVersionService.DOWNLOAD_NAME).contains("2.1"));
        // The accepted command's task id, MD5 and version are kept in the static config.
        assertEquals(7, AppConfig.mTaskId);
        assertEquals("m7", AppConfig.mMd5);
        assertEquals("2.1", AppConfig.mVersion);

        // Clears the earlier starts so that awaitUpdate counts only what follows.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Four messages: task 7 again, an empty payload, task 10 for the current version 2.0, and
        // task 8.
        command(7, "2.2", "again");
        server.publish(TOPIC, new byte[0], 1, false);
        command(10, "2.0", "current");
        command(8, "2.3", "m8");
        update = awaitUpdate(1);
        assertTrue(update.getStringExtra(UpdateVersionService.DOWNLOAD_NAME).contains("2.3"));
        // One start after the clear: the repeated task, the empty payload and the current version
        // started nothing, and task 8 did.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size());
        // The stored MD5 is task 8's, so the ignored messages did not change it.
        assertEquals("m8", AppConfig.mMd5);
    }

    /** After a lost connection the app reports its version and subscribes again. */
    @Test
    public void reconnectReportsVersionAndSubscribesAgain() throws Exception {
        startConnected();
        assertEquals(TOPIC, subscribed.get(0));
        ShadowLog.clear();
        received.clear();
        subscribed.clear();
        // Stopping the broker drops the app's connection, and runBroker starts an empty broker on
        // the same port.
        server.disconnect();
        broker.stopServer();
        runBroker();
        // The app must reconnect, report its version and subscribe again by itself, because the
        // new broker kept no session.
        waitFor("second report", () -> reports().equals("version_info/2.0"));
        assertEquals(TOPIC, subscribed.get(0));
        waitFor("subscription", () -> ShadowLog.getLogsForTag("ebrain_assist_ota").toString()
                .contains("subscribeOtaConfig onSuccess"));
        // A command sent after the reconnect still starts the update.
        command(9, "2.1", "m9");
        awaitUpdate(1);
    }

    /** Stands in for the system's download provider: the file path of a finished download. */
    public static class DownloadsProvider extends ContentProvider {
        /**
         * Returned by every query; finishDownload sets it before registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row holds one value, so the query must ask for a single column; MatrixCursor
            // rejects a row whose length differs from the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The host finishes the download: with the file written and successful, or failed. */
    private void finishDownload(boolean withFile) throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        // Exactly one request must exist; clear resets the requests between tests.
        assertEquals(1, sdm.getRequestCount());
        // The request is looked up as id 0, and the same id goes into the completion broadcast.
        long id = 0;
        ShadowDownloadManager.ShadowRequest request = shadowOf(sdm.getRequest(id));
        // The file goes to the destination the app chose, which is also the path the provider
        // returns.
        File file = new File(request.getDestination().getPath());
        if (withFile) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), APK);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } else {
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
        DownloadsProvider.path = file.getPath();
        // Registered under the downloads authority, where the download manager's queries resolve.
        Robolectric.setupContentProvider(DownloadsProvider.class, "downloads");
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        // advance(0) runs work that is already due on the test scheduler without moving time.
        advance(0);
    }

    private static String md5Of(byte[] bytes) throws Exception {
        // The app's own MD5 helper hashes a temp file, so commands carry the same digest the app
        // computes for APK.
        File f = File.createTempFile("apk", ".apk");
        Files.write(f.toPath(), bytes);
        return Md5CaculateUtil.getMD5(f);
    }

    /** The app receives a command; the host runs the services it started (the cabinet beats on). */
    private Intent commandAndRunHost(int taskId, String md5, byte[] apkAlreadyThere) throws Exception {
        startConnected();
        // Drops the version report so that awaitReports sees only this flow.
        received.clear();
        command(taskId, "2.1", md5);
        Intent update = awaitUpdate(1);
        // When given, the APK is written where the app looks for it: the public directory named by
        // getOtaAppName(true), under the file name from the service intent.
        if (apkAlreadyThere != null) {
            File dir = Environment.getExternalStoragePublicDirectory(AppConfig.getOtaAppName(true));
            dir.mkdirs();
            Files.write(new File(dir, update.getStringExtra(UpdateVersionService.DOWNLOAD_NAME)).toPath(), apkAlreadyThere);
        }
        // A fresh heartbeat keeps the cabinet from counting as stale during the flow.
        AppConfig.setLastHeartBeat(System.currentTimeMillis());
        // Runs every requested service except MqttService, UpdateVersionService included.
        runStartedServices();
        advance(0);
        return update;
    }

    private static List<PackageInstaller.SessionInfo> installSessions() {
        // Install sessions the app opened; one session means one install was attempted.
        return RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller().getAllSessions();
    }

    private static void awaitReports(String expected) throws Exception {
        waitFor(expected, () -> reports().equals(expected));
    }

    /** Download, MD5 check, silent install, installed check, cabinet start, version check. */
    @Test
    public void commandDownloadsVerifiesInstallsStartsAndChecksVersion() throws Exception {
        // The command's MD5 is APK's digest, so the check after the download passes.
        commandAndRunHost(11, md5Of(APK), null);
        finishDownload(true);
        assertEquals(1, installSessions().size());
        // Registers the cabinet package with a current update time, which the installed check
        // looks for.
        PackageInfo cabinet = new PackageInfo();
        cabinet.packageName = "com.ele.ai.smartcabinet";
        cabinet.lastUpdateTime = System.currentTimeMillis();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cabinet);
        // The config now reports 2.1, the version the command asked for.
        writeCabinetConfig("R1", "2.1");
        // After 15 s on the test scheduler the app starts the cabinet; another 15 s lead to the
        // version check and its report.
        advance(15);
        assertEquals("com.ele.ai.smartcabinet", shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getPackageName());
        advance(15);
        // Reports in order: download, verify and install successes, then the version check marked
        // with "!".
        awaitReports("progress/downloadSuccess progress/verifySuccess progress/installSuccess"
                + " version_info/start Ebrain apk Success!");
    }

    /**
     * An APK already on disk that fails the MD5 check is neither installed nor downloaded.
     */
    @Test
    public void apkAlreadyThereWithOtherMd5IsNotInstalled() throws Exception {
        commandAndRunHost(12, "00000000000000000000000000000000", APK);
        // Only the failed check is reported: no install session opens and no download is
        // requested.
        awaitReports("progress/verifyFailed");
        assertEquals(0, installSessions().size());
        assertEquals(0, shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    /**
     * A failed download reports the failure, and afterwards a new command starts an update again.
     */
    @Test
    public void downloadWithoutFileReportsFailure() throws Exception {
        commandAndRunHost(13, md5Of(APK), null);
        // A second command while the download runs does not start an update; the app logs that a
        // download is in progress, with version 2.2.
        command(15, "2.2", "while downloading");
        waitFor("download running", () -> ShadowLog.getLogsForTag("ebrain_assist_ota").toString()
                .contains("apk is downloading, version = 2.2"));
        // Marks the request as failed without writing a file.
        finishDownload(false);
        awaitReports("progress/downloadFailed");
        assertEquals(0, installSessions().size());
        // runStartedServices consumed the earlier start, so a single start now shows that task 16
        // started one and task 15 none.
        command(16, "2.3", "after");
        assertTrue(awaitUpdate(1).getStringExtra(UpdateVersionService.DOWNLOAD_NAME).contains("2.3"));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size());
    }

    /**
     * An install that leaves the cabinet package missing is reported as failed, and the cabinet is
     * not launched.
     */
    @Test
    public void appNotInstalledAfterInstallReportsFailure() throws Exception {
        // The APK is already present with a matching MD5, so verification passes without a
        // download and the install starts at once.
        commandAndRunHost(14, md5Of(APK), APK);
        assertEquals(1, installSessions().size());
        // The cabinet package is never registered, so after 15 s the installed check fails.
        advance(15);
        awaitReports("progress/verifySuccess progress/installFailed");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
