/*
 * Base class for periodic work: a subclass supplies onPoll() and a time in milliseconds, and
 * PollManager calls onPollCallback() on every shared tick. Each instance keeps its own last-run
 * timestamp, so onPoll() runs only when its own time has passed, whatever the tick rate. Changing
 * the time goes through setPollTime, which reports the new value to PollManager so the shared tick
 * can shrink to match.
 */
package me.ele.poll.lib;

import android.os.SystemClock;

/**
 * 轮询回调类，所有需要轮询的业务需要继承此类并实现onPoll()方法
 */
public abstract class PollCallback {

    private String pollName;
    private long pollTime;

    /**
     * Set to the construction time, so the first onPoll() comes a full pollTime after the callback
     * is created, not on the first tick.
     */
    private long lastPollTimestamp = 0;

    private boolean enablePoll;

    // 是否立即执行一次onPoll()
    private boolean isImmediateExecute;

    public PollCallback(String pollName, long pollTime) {
        enablePoll = true;
        isImmediateExecute = false;
        this.pollName = pollName;
        this.pollTime = pollTime;
        //初始化
        this.lastPollTimestamp = SystemClock.elapsedRealtime();
    }

    public abstract void onPoll();

    protected final void onPollCallback() {
        if (!isEnablePoll()) {
            return;
        }
        long tickNow = SystemClock.elapsedRealtime();
        // Re-reads getPollTime() on each tick so a subclass that overrides it can change its
        // period; setPollTime only acts when the value differs.
        setPollTime(getPollTime());
        // With a 10000 ms tick and a pollTime of 30000, onPoll() runs only once at least 30000 ms
        // have passed since the last run, so at most once every three ticks.
        if (lastPollTimestamp > 0 && tickNow - lastPollTimestamp >= pollTime) {
            lastPollTimestamp = tickNow;
            onPoll();
        } else if (lastPollTimestamp <= 0) {
            lastPollTimestamp = tickNow;
        }
    }

    public void setEnablePoll(boolean enablePoll) {
        this.enablePoll = enablePoll;
    }

    public boolean isEnablePoll() {
        return enablePoll;
    }

    /**
     * 默认不持久化，clearPollCallbacks()时会被移除；子类可覆盖
     */
    protected boolean isPersisted() {
        return false;
    }

    public boolean isImmediateExecute() {
        return isImmediateExecute;
    }

    public void setIsImmediateExecute(boolean isImmediateExecute) {
        this.isImmediateExecute = isImmediateExecute;
    }

    public final String getPollName() {
        return pollName;
    }

    public long getPollTime() {
        return pollTime;
    }

    public void setPollTime(long pollTime) {
        if (this.pollTime != pollTime) {
            // The manager is told before the field changes, so its tick can drop to a smaller
            // time.
            PollManager.getInstance().adjustPollIntervalIfNeed(pollTime);
            this.pollTime = pollTime;
        }
    }

    /**
     * PollManager calls this right after registration, so opted-in callbacks run once without
     * waiting a period.
     */
    protected final void tryImmediateExecute() {
        if (isImmediateExecute() && isEnablePoll()) {
            onPoll();
        }
    }

    /**
     * 此方法不允许调用，请使用{@link #setPollTime(long)}
     *
     * @param pollPeriod poll interval
     */
    @Deprecated
    public final void setPollThreshold(long pollPeriod) {
        setPollTime(pollPeriod);
    }

    @Deprecated
    public final int getPollThreshold() {
        return (int) pollTime;
    }

}
