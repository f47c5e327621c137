/*
 * Singleton that holds the registered callbacks and drives them from two parallel sources: a
 * single-thread scheduled executor and a main-thread Handler message loop, both at pollInterval. A
 * third, alarm-based source is started and stopped alongside them through AlarmPollManager.
 * notifyPollCallbacks throttles through lastNotifyTimestamp, so however many sources fire,
 * callbacks are walked at most once per interval. init should run before the first getInstance,
 * since the constructor registers for activity lifecycle events only when appContext is already
 * set, and a resumed activity restarts a stalled tick.
 */
package me.ele.poll.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.socks.library.KLog;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.ele.poll.lib.alarm.AlarmPollManager;
import me.ele.poll.lib.config.PollConstants;

/**
 * poll轮询管理类
 */
public class PollManager {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private static volatile PollManager sInstance;

    private final List<PollCallback> pollCallbacks = new LinkedList<>();

    private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;

    private long pollInterval = PollConstants.DEFAULT_POLL_INTERVAL;

    private long alarmInterval = PollConstants.DEFAULT_ALARM_INTERVAL;

    /**
     * Smallest callback time seen so far; unregistering a callback never raises it again.
     */
    private long minPollInterval = Long.MAX_VALUE;

    private long lastPollTimestamp;

    private long lastNotifyTimestamp;

    /**
     * True between start and stop; while it is set, start returns at once.
     */
    private boolean hasManualStart = false;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Any resumed activity checks whether the tick has stalled and restarts it if so.
            getInstance().restartIfNeed();
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };


    /**
     * The handler field is initialised here too; a no-argument Handler binds to the calling
     * thread's Looper, so the first getInstance must run on a thread that has one, such as the
     * main thread.
     */
    private PollManager() {
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        // A second init is ignored, even with a different context.
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
        AlarmPollManager.getInstance().init(appContext);
    }

    public static PollManager getInstance() {
        if (sInstance == null) {
            synchronized (PollManager.class) {
                if (sInstance == null) {
                    sInstance = new PollManager();
                }
            }
        }
        return sInstance;
    }

    public void setAlarmInterval(long interval) {
        // Floored at 60000 ms; it only reaches the alarm on the next start.
        this.alarmInterval = Math.max(PollConstants.DEFAULT_ALARM_INTERVAL, interval);
    }

    // 主线程消息轮询，与线程池轮询并行
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dropping pending MSG_POLL before re-sending keeps a single message in flight.
            if (msg.what == PollConstants.MSG_POLL) {
                removeMessages(PollConstants.MSG_POLL);
                notifyPollCallbacks();
                sendEmptyMessageDelayed(PollConstants.MSG_POLL, getPollInterval());
            }

        }
    };


    protected final synchronized void adjustPollIntervalIfNeed(long pollInterval) {
        this.minPollInterval = Math.min(minPollInterval, pollInterval);
        // The tick is the smallest registered time, floored at 10000; registering 30000 then 20000
        // moves it from 10000 to 30000 to 20000. A fixed-rate schedule cannot change its period,
        // so a new value means stop and start. Only a tick already running at the floored minimum
        // is left as it is; the first registration starts it, at 10000 for a shorter time.
        this.minPollInterval = Math.max(PollConstants.DEFAULT_POLL_INTERVAL, minPollInterval);
        if (this.pollInterval == this.minPollInterval && hasManualStart) {
            return;
        }
        this.pollInterval = this.minPollInterval;
        KLog.e(PollConstants.TAG, "PollManager-->adjustPollIntervalIfNeed,pollInterval:" + this.pollInterval);
        // stop clears hasManualStart; without it the following start would return without changing
        // the period.
        stop();
        start(getPollInterval());
    }

    /**
     * 添加轮询
     */
    public final synchronized void registerPollCallback(PollCallback pollCallback) {
        if (pollCallback == null) {
            return;
        }
        // Duplicates, judged by equals, are ignored and do not re-run tryImmediateExecute.
        if (pollCallbacks.contains(pollCallback)) {
            return;
        }
        pollCallbacks.add(pollCallback);
        adjustPollIntervalIfNeed(pollCallback.getPollTime());
        // Runs inside the manager lock, so a slow onPoll() here holds up the ticks and other
        // registrations.
        pollCallback.tryImmediateExecute();
    }

    /**
     * 批量添加轮询
     */
    public final synchronized void registerPollCallbacks(PollCallback... pollCallbacks) {
        if (pollCallbacks == null) {
            return;
        }
        for (int i = 0; i < pollCallbacks.length; i++) {
            registerPollCallback(pollCallbacks[i]);
        }
    }


    /**
     * 删除轮询
     */
    public final synchronized void unregisterPollCallback(PollCallback pollCallback) {
        if (pollCallback == null) return;
        // Removal leaves pollInterval and minPollInterval unchanged.
        pollCallbacks.remove(pollCallback);
    }

    /**
     * 轮询开始
     */
    protected final synchronized void notifyPollCallbacks() {
        lastPollTimestamp = SystemClock.elapsedRealtime();
        // With a 10000 ms interval, if the executor notifies at 10000 and the Handler fires at
        // 10003, the gap of 3 is below 10000 and the second call returns. After start,
        // lastNotifyTimestamp is 0, so the first call always passes.
        if ((lastPollTimestamp - lastNotifyTimestamp) < getPollInterval()) {
            return;
        }
        lastNotifyTimestamp = lastPollTimestamp;
        // The walk runs under the lock, so registering or unregistering from another thread waits
        // until it ends.
        for (int i = 0; i < pollCallbacks.size(); i++) {
            PollCallback pollCallback = pollCallbacks.get(i);
            pollCallback.onPollCallback();
        }
    }

    /**
     * 清理所有轮询
     */
    public final synchronized void clearPollCallbacks() {
        int size = pollCallbacks.size();
        // Walking backwards keeps the indexes still to visit valid as items are removed.
        for (int i = size - 1; i >= 0; i--) {
            if (!pollCallbacks.get(i).isPersisted()) {
                pollCallbacks.remove(i);
            }
        }
    }

    /**
     * 获取轮询间隔
     */
    public final long getPollInterval() {
        // Floors the field itself at 10000 ms as well as the returned value.
        if (pollInterval <= PollConstants.DEFAULT_POLL_INTERVAL) {
            pollInterval = PollConstants.DEFAULT_POLL_INTERVAL;
        }
        return pollInterval;
    }

    /**
     * 轮询是否执行中
     */
    public final synchronized boolean isPollExecuting() {
        // True before the first poll after start (timestamp 0) or when the last poll was within
        // one interval; with a 10000 ms interval and a poll 25000 ms ago it is false, which makes
        // restartIfNeed restart.
        if (lastPollTimestamp == 0 || (SystemClock.elapsedRealtime() - lastPollTimestamp) <= getPollInterval()) {
            return true;
        }
        return false;
    }


    public final synchronized void start(long pollInterval) {
        if (hasManualStart) {
            return;
        }
        this.pollInterval = Math.max(PollConstants.DEFAULT_POLL_INTERVAL, pollInterval);
        this.alarmInterval = Math.max(PollConstants.DEFAULT_ALARM_INTERVAL, alarmInterval);
        this.lastPollTimestamp = 0;
        this.lastNotifyTimestamp = 0;
        AlarmPollManager.getInstance().start(alarmInterval);
        // Each start builds a new executor; stop shuts the previous one down and drops the
        // reference.
        scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        // With both policies false, shutdownNow leaves no delayed or periodic task running.
        scheduledThreadPoolExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        scheduledThreadPoolExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        scheduledThreadPoolExecutor.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        notifyPollCallbacks();
                    }
                },
                this.pollInterval,
                this.pollInterval,
                TimeUnit.MILLISECONDS);
        handler.removeMessages(PollConstants.MSG_POLL);
        handler.sendEmptyMessageDelayed(PollConstants.MSG_POLL, this.pollInterval);
        hasManualStart = true;
    }

    public final synchronized void stop() {
        AlarmPollManager.getInstance().stop();
        if (scheduledThreadPoolExecutor != null) {
            scheduledThreadPoolExecutor.shutdownNow();
            scheduledThreadPoolExecutor = null;
        }
        // A null token removes every pending message and callback on the handler, not only
        // MSG_POLL.
        handler.removeCallbacksAndMessages(null);
        hasManualStart = false;
        lastPollTimestamp = 0;
        lastNotifyTimestamp = 0;
    }

    public final synchronized void restartIfNeed() {
        // Only a started manager that has gone quiet is restarted; a stopped one stays stopped.
        if (!isPollExecuting() && hasManualStart) {
            KLog.e(PollConstants.TAG, "PollManager-->restartIfNeed,restart");
            stop();
            start(getPollInterval());
        }
    }

    public void destroy() {
        stop();
        if (appContext instanceof Application) {
            ((Application) appContext).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // appContext is kept, so init cannot run again, but the next getInstance builds a new
        // manager that registers for lifecycle events again.
        sInstance = null;
    }

}
