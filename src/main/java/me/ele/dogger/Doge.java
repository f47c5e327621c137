/*
 * Static entry point that sets up and tears down app logging around Trojan. initMain stores the
 * context and, in the main process only, runs initSync on the Trojan executor. initSync configures
 * Trojan, ConfigManager and DogeController, registers poll callbacks, an optional broadcast
 * receiver and a crash handler, then subscribes to Taco pushes ten seconds later. Poll ticks, Taco
 * messages and startCheckPollTask all end in DogeController.checkPollTaskSync on the executor. The
 * static callback and receiver fields are shared between init and destroy, which unregisters and
 * clears them. refreshSoleId, createUploadTask, startCheckPollTask and destroy do nothing outside
 * the main process.
 */
package me.ele.dogger;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.ele.dogger.controller.DogeController;
import me.ele.dogger.helper.ActivityLifeHelper;
import me.ele.dogger.helper.ExceptionHandlerHelper;
import me.ele.dogger.helper.Logger;
import me.ele.dogger.helper.PerformanceHelper;
import me.ele.dogger.receiver.DogeReceiver;
import me.ele.dogger.utils.AppProcessUtil;
import me.ele.dogger.utils.ConfigManager;
import me.ele.mt.taco.Consumer;
import me.ele.mt.taco.Taco;
import me.ele.poll.lib.PollCallback;
import me.ele.poll.lib.PollManager;
import me.ele.trojan.Trojan;
import me.ele.trojan.config.TrojanConfigManager;
import me.ele.trojan.executor.TrojanExecutor;

public class Doge {

    /**
     * Set by initMain or initNotMain before their process check, so getContext works in any
     * process that called either one.
     */
    private static Context             sContext;
    /**
     * Replaced on each initPollCallback when performance logging is on, and cleared by destroy.
     */
    private static PollCallback        performancePollCallback;
    /**
     * Created only while null, so a repeated init keeps the existing registration; destroy nulls
     * it so the next init creates it again.
     */
    private static PollCallback        checkUploadPollCallback;
    /**
     * Non-null only while registered; destroy checks it so it unregisters at most once.
     */
    private static DogeReceiver        dogeReceiver;

    // used for the main process only
    public static void initMain(final DogeConfig dogeConfig) {
        // DogeConfig.Builder already rejects a null context, so in practice this catches a null
        // config.
        if (dogeConfig == null || dogeConfig.getContext() == null) {
            throw new IllegalArgumentException("Doge initMain illegal parameter");
        }
        sContext = dogeConfig.getContext();
        // Nothing more runs in a secondary process; initNotMain is the call that initialises
        // Trojan there.
        if (!AppProcessUtil.isMainProcess()) {
            return;
        }
        // initSync runs later on the Trojan executor, so initMain returns before any of the setup
        // has happened.
        TrojanExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                initSync(dogeConfig);
            }
        });
    }

    // used for processes other than the main one
    public static void initNotMain(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Doge initNotMain illegal parameter");
        }
        sContext = context;
        if (AppProcessUtil.isMainProcess()) {
            return;
        }
        // Only the basic Trojan init runs here; no config, polling, receiver or crash handling is
        // set up in a secondary process.
        Trojan.init(context);
    }

    private static void registerReceiver(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("TrojanManager have not initMain");
        }
        // One receiver, on the application context, which destroy() unregisters.
        dogeReceiver = new DogeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Each action is added only when ConfigManager enables its log type; initSync calls this
        // only when at least one is enabled, so the filter gets at least one action there.
        if (ConfigManager.getInstance().isNeedPerformanceLog()) {
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        }
        if (ConfigManager.getInstance().isNeedNetTypeLog()) {
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        context.getApplicationContext().registerReceiver(dogeReceiver, intentFilter);
    }

    private static void initPollCallback(DogeConfig dogeConfig) {
        if (dogeConfig.isNeedPerformanceLog()) {
            // Drops any earlier performance callback first so a second init does not leave two
            // running; on the first call the field is still null.
            PollManager.getInstance().unregisterPollCallback(performancePollCallback);
            performancePollCallback = new PollCallback("dogger-performance", dogeConfig.getMemoryPollPeriod()) {
                @Override
                protected boolean isPersisted() {
                    return true;
                }

                @Override
                public void onPoll() {
                    // The poll tick only hands off; memory and thread sampling run on the
                    // executor.
                    TrojanExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            PerformanceHelper.recordMemory();
                            PerformanceHelper.recordThread();
                        }
                    });
                }
            };
            PollManager.getInstance().registerPollCallback(performancePollCallback);
        }
        if (checkUploadPollCallback == null) {
            // The period comes from ConfigManager, which initSync initialises just before calling
            // this method.
            checkUploadPollCallback = new PollCallback("dogger-check-upload", ConfigManager.getInstance()
                    .getCheckPollPeriod()) {
                @Override
                protected boolean isPersisted() {
                    return true;
                }

                @Override
                public void onPoll() {
                    startCheckPollTask();
                }
            };
            PollManager.getInstance().registerPollCallback(checkUploadPollCallback);
        }
    }

    private static void checkPollTaskSync() {
        DogeController.getInstance().checkPollTaskSync();
    }

    private static void initTaco() {
        try {
            if (!Taco.isSetUp()) {
                return;
            }
            Set<String> pushTypeSet = new HashSet<>();
            pushTypeSet.add("dogger");
            // Every message on the dogger push type triggers a check; the payload bytes are
            // ignored and only the topic is logged.
            Taco.getInstance().newConsumer().subscribe(pushTypeSet, new Consumer.MessageListener() {
                @Override
                public void onMessage(String topic, byte[] message) {
                    try {
                        Logger.i("initTaco-->onMessage,topic:" + topic);
                        startCheckPollTask();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e("initTaco-->onMessage,e:" + topic);
                    }
                }
            });
        } catch (Throwable throwable) {
            Logger.e("initTaco-->e:" + throwable);
        }
    }

    /**
     * Order matters: Trojan settings are set before Trojan.initSync, and ConfigManager is
     * initialised before the poll, receiver and crash steps that read its flags. enableMmap is
     * inverted into the backup flag, so mmap on means backup off.
     */
    private static void initSync(DogeConfig dogeConfig) {
        TrojanConfigManager.getInstance().setEnableLog(dogeConfig.enableLog());
        TrojanConfigManager.getInstance().setEnableBackup(!dogeConfig.enableMmap());
        TrojanConfigManager.getInstance().setDeviceId(dogeConfig.getDeviceId());
        TrojanConfigManager.getInstance().setUserInfo(dogeConfig.getSoleId());
        TrojanConfigManager.getInstance().setLogVersion(dogeConfig.getLogVersion());
        Trojan.initSync(dogeConfig.getContext());
        ConfigManager.getInstance().init(dogeConfig);
        DogeController.getInstance().init(dogeConfig);
        initPollCallback(dogeConfig);
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            ActivityLifeHelper.init(dogeConfig.getContext());
        }
        if (ConfigManager.getInstance().isNeedPerformanceLog() || ConfigManager.getInstance()
                .isNeedNetTypeLog()) {
            registerReceiver(dogeConfig.getContext());
        }
        if (ConfigManager.getInstance().isNeedCrashLog()) {
            ExceptionHandlerHelper.init();
        }
        // Runs one check right away on this executor thread rather than waiting for the first poll
        // tick.
        checkPollTaskSync();
        // The Taco subscription is posted to the main looper and runs 10000 ms after the rest of
        // init.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                initTaco();
            }
        }, 10000);
    }

    /**
     * Throws until initMain or initNotMain has run; always returns the application context, not
     * the context that was passed in.
     */
    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalArgumentException("Doge have not initMain");
        }
        return sContext.getApplicationContext();
    }

    /**
     * Queues a check on the executor and returns at once; poll ticks and Taco messages both come
     * through here.
     */
    public static void startCheckPollTask() {
        if (!AppProcessUtil.isMainProcess()) {
            return;
        }
        TrojanExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                checkPollTaskSync();
            }
        });
    }

    public static void refreshSoleId(String soleId) {
        if (!AppProcessUtil.isMainProcess()) {
            return;
        }
        Trojan.refreshUser(soleId);
        ConfigManager.getInstance().setSoleId(soleId);
    }

    public static void createUploadTask(long logTime) {
        if (!AppProcessUtil.isMainProcess()) {
            return;
        }
        // Uses an empty remark; the two-argument overload repeats the process check.
        createUploadTask(logTime, "");
    }

    public static void createUploadTask(long logTime, String remark) {
        if (!AppProcessUtil.isMainProcess()) {
            return;
        }
        DogeController.getInstance().createUploadTask(logTime, remark);
    }

    public static void destroy() {
        if (!AppProcessUtil.isMainProcess()) {
            return;
        }
        PollManager.getInstance().unregisterPollCallback(performancePollCallback);
        PollManager.getInstance().unregisterPollCallback(checkUploadPollCallback);
        performancePollCallback = null;
        checkUploadPollCallback = null;
        if (dogeReceiver != null) {
            // getContext returns the application context, the same one the receiver was registered
            // on.
            getContext().unregisterReceiver(dogeReceiver);
            dogeReceiver = null;
        }
        Trojan.destroy();
    }

    /**
     * Forwarded straight to Trojan in any process, with no process check.
     */
    public static void log(boolean cryptFlag, String moduleName, String tag, String... msgList) {
        Trojan.log(cryptFlag, moduleName, tag, msgList);
    }

    public static void log(boolean cryptFlag, String moduleName, String tag, List<String> msgList) {
        Trojan.log(cryptFlag, moduleName, tag, msgList);
    }

    public static void log(boolean cryptFlag, String moduleName, String tag, Object... jsonObjList) {
        Trojan.log(cryptFlag, moduleName, tag, jsonObjList);
    }

}
