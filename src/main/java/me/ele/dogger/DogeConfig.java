/*
 * Holds the settings Doge.initMain needs and is built only through the nested Builder. The Builder
 * starts with defaults for the flags and the log version. build() fills blank ids and zero or
 * negative periods, limits and delays from DogeConstants, and makes sure the whitelist holds two
 * fixed collector endpoints, then copies every field into a new DogeConfig. soleId is the one
 * field with a setter.
 */
package me.ele.dogger;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.ele.dogger.constant.DogeConstants;
import me.ele.dogger.extra.IDogeHttpTracker;
import me.ele.dogger.extra.IExtraFileProvider;
import me.ele.dogger.extra.IShardHeaderProvider;

public final class DogeConfig {

    /**
     * Never null: the Builder constructor rejects a null context.
     */
    private Context              context;
    /**
     * Empty string, not null, when unset; Doge passes it to TrojanConfigManager as user info.
     */
    private String               soleId;
    /**
     * Empty string when unset; passed to TrojanConfigManager.setDeviceId.
     */
    private String               deviceId;
    /**
     * Never null after build; holds the caller's entries followed by whichever of the two
     * collector endpoints were not already present.
     */
    private List<String>         whiteList;
    private boolean              enableLog;
    private IExtraFileProvider   iExtraFileProvider;
    /**
     * Doge passes the inverse of this to TrojanConfigManager.setEnableBackup.
     */
    private boolean              enableMmap;
    /**
     * Period of the performance poll callback; build replaces zero or negative values with the
     * default.
     */
    private long                 memoryPollPeriod;
    /**
     * Defaults to 2 and is passed to TrojanConfigManager.setLogVersion.
     */
    private int                  logVersion;
    private boolean              enableUpload;
    private long                 checkPollPeriod;
    /**
     * Already multiplied by DogeConstants.FORMAT_MB, not the megabyte count the Builder takes.
     */
    private long                 limitFileSize;
    private int                  limitRetryCount;
    private long                 retryDelayMillis;
    private IShardHeaderProvider iShardHeaderProvider;
    /**
     * Defaults to true in the Builder unless the caller turns it off.
     */
    private boolean              isDogeHostDebug;
    private IDogeHttpTracker     iDogeHttpTracker;

    /**
     * Each flag defaults to true; during init Doge checks the user-operate, performance, net-type
     * and crash flags to decide which helpers to start.
     */
    private boolean              needUserOperateLog;
    private boolean              needPerformanceLog;
    private boolean              needNetworkLog;
    private boolean              needNetTypeLog;
    private boolean              needCrashLog;


    /**
     * Copies the Builder field by field; it is private, so build() and its defaulting are the only
     * way to create an instance.
     */
    private DogeConfig(Builder builder) {
        context = builder.context;
        soleId = builder.soleId;
        deviceId = builder.deviceId;
        whiteList = builder.whiteList;
        enableLog = builder.enableLog;
        iExtraFileProvider = builder.extraFileProvider;
        enableMmap = builder.enableMmap;
        memoryPollPeriod = builder.memoryPollPeriod;
        logVersion = builder.logVersion;
        enableUpload = builder.enableUpload;
        checkPollPeriod = builder.checkPollPeriod;
        limitFileSize = builder.limitFileSize;
        limitRetryCount = builder.limitRetryCount;
        retryDelayMillis = builder.retryDelayMillis;
        iShardHeaderProvider = builder.iShardHeaderProvider;
        isDogeHostDebug = builder.isDogeHostDebug;
        iDogeHttpTracker = builder.iDogeHttpTracker;

        needUserOperateLog = builder.needUserOperateLog;
        needPerformanceLog = builder.needPerformanceLog;
        needNetworkLog = builder.needNetworkLog;
        needNetTypeLog = builder.needNetTypeLog;
        needCrashLog = builder.needCrashLog;
    }

    public Context getContext() {
        return context;
    }

    public String getSoleId() {
        return soleId;
    }

    /**
     * The only setter on this class; every other field stays as built.
     */
    public void setSoleId(String soleId) {
        this.soleId = soleId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean enableLog() {
        return enableLog;
    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    public IExtraFileProvider getIExtraFileProvider() {
        return iExtraFileProvider;
    }

    public boolean enableMmap() {
        return enableMmap;
    }

    public long getMemoryPollPeriod() {
        return memoryPollPeriod;
    }

    public int getLogVersion() {
        return logVersion;
    }

    public boolean enableUpload() {
        return enableUpload;
    }

    public long getCheckPollPeriod() {
        return checkPollPeriod;
    }

    public long getLimitFileSize() {
        return limitFileSize;
    }

    public int getLimitRetryCount() {
        return limitRetryCount;
    }

    public long getRetryDelayMillis() {
        return retryDelayMillis;
    }

    public IShardHeaderProvider getIShardHeaderProvider() {
        return iShardHeaderProvider;
    }

    public boolean isDogeHostDebug() {
        return isDogeHostDebug;
    }

    public IDogeHttpTracker getIDogeHttpTracker() {
        return iDogeHttpTracker;
    }

    public boolean isNeedUserOperateLog() {
        return needUserOperateLog;
    }

    public boolean isNeedPerformanceLog() {
        return needPerformanceLog;
    }

    public boolean isNeedNetworkLog() {
        return needNetworkLog;
    }

    public boolean isNeedNetTypeLog() {
        return needNetTypeLog;
    }

    public boolean isNeedCrashLog() {
        return needCrashLog;
    }

    /**
     * Setters store values unchecked and return this for chaining; validation and defaults happen
     * only in build().
     */
    public static class Builder {

        private Context              context;
        private String               soleId;
        private String               deviceId;
        private List<String>         whiteList;
        private boolean              enableLog                = true;
        private IExtraFileProvider   extraFileProvider;
        private boolean              enableMmap               = true;
        private long                 memoryPollPeriod;
        private int                  logVersion               = 2;
        private boolean              enableUpload             = true;
        private long                 checkPollPeriod;
        private long                 limitFileSize;
        private int                  limitRetryCount;
        private long                 retryDelayMillis;
        private IShardHeaderProvider iShardHeaderProvider;
        private boolean              isDogeHostDebug          = true;
        private IDogeHttpTracker     iDogeHttpTracker;

        private boolean              needUserOperateLog       = true;
        private boolean              needPerformanceLog       = true;
        private boolean              needNetworkLog           = true;
        private boolean              needNetTypeLog           = true;
        private boolean              needCrashLog             = true;

        /**
         * The context is the one required value, so it is taken and checked here rather than in
         * build().
         */
        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context == null");
            }
            this.context = context;
        }

        public Builder soleId(String soleId) {
            this.soleId = soleId;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder whiteList(List<String> whiteList) {
            this.whiteList = whiteList;
            return this;
        }

        public Builder enableLog(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }

        public Builder extraFileProvider(IExtraFileProvider extraFileProvider) {
            this.extraFileProvider = extraFileProvider;
            return this;
        }

        public Builder enableMmap(boolean enableMmap) {
            this.enableMmap = enableMmap;
            return this;
        }

        public Builder memoryPollPeriod(long memoryPollPeriod) {
            this.memoryPollPeriod = memoryPollPeriod;
            return this;
        }

        public Builder logVersion(int logVersion) {
            this.logVersion = logVersion;
            return this;
        }

        public Builder enableUpload(boolean enableUpload) {
            this.enableUpload = enableUpload;
            return this;
        }

        /**
         * The method name differs from the field; it sets checkPollPeriod.
         */
        public Builder pollCheckPeriod(long pollCheckPeriod) {
            this.checkPollPeriod = pollCheckPeriod;
            return this;
        }

        public Builder limitFileSizeMb(long limitFileSizeMb) {
            // Stores the product with FORMAT_MB; zero or a negative count leaves the field at or
            // below zero, which build then replaces with DEFAULT_LIMIT_FILE_SIZE times FORMAT_MB.
            this.limitFileSize = limitFileSizeMb * DogeConstants.FORMAT_MB;
            return this;
        }

        public Builder limitRetryCount(int limitRetryCount) {
            this.limitRetryCount = limitRetryCount;
            return this;
        }

        public Builder retryDelayMillis(long retryDelayMillis) {
            this.retryDelayMillis = retryDelayMillis;
            return this;
        }

        public Builder shardHeaderProvider(IShardHeaderProvider iShardHeaderProvider) {
            this.iShardHeaderProvider = iShardHeaderProvider;
            return this;
        }

        public Builder isDogeHostDebug(boolean isDogeHostDebug) {
            this.isDogeHostDebug = isDogeHostDebug;
            return this;
        }

        public Builder dogeHttpTracker(IDogeHttpTracker iDogeHttpTracker) {
            this.iDogeHttpTracker = iDogeHttpTracker;
            return this;
        }

        public Builder needUserOperateLog(boolean needUserOperateLog) {
            this.needUserOperateLog = needUserOperateLog;
            return this;
        }

        public Builder needPerformanceLog(boolean needPerformanceLog) {
            this.needPerformanceLog = needPerformanceLog;
            return this;
        }

        public Builder needNetTypeLog(boolean needNetTypeLog) {
            this.needNetTypeLog = needNetTypeLog;
            return this;
        }

        public Builder needCrashLog(boolean needCrashLog) {
            this.needCrashLog = needCrashLog;
            return this;
        }

        public Builder needNetworkLog(boolean needNetworkLog) {
            this.needNetworkLog = needNetworkLog;
            return this;
        }

        public DogeConfig build() {
            // Defaults are written into the Builder's own fields, so a second build gives an equal
            // config: the whitelist is copied again and the contains checks keep the endpoints
            // from being added twice.
            initWithDefaultValues();
            return new DogeConfig(this);
        }

        private void initWithDefaultValues() {
            // Null ids become empty strings, so the built config never returns null for either
            // one.
            if (this.deviceId == null) {
                this.deviceId = "";
            }
            if (this.soleId == null) {
                this.soleId = "";
            }
            // A copy, so a fixed-size list works and the caller's own list is left as it was.
            this.whiteList = this.whiteList == null ? new ArrayList<String>() : new ArrayList<>(this.whiteList);
            // The release and staging endpoints are each appended only if absent; for example, a
            // caller list holding just the release one ends up as that entry followed by the
            // staging one.
            String releaseUrl = "https://apm.collector.example/skynet";
            if (!this.whiteList.contains(releaseUrl)) {
                this.whiteList.add(releaseUrl);
            }
            String preUrl = "http://staging.collector.example/apm.collector_service/skynet";
            if (!this.whiteList.contains(preUrl)) {
                this.whiteList.add(preUrl);
            }
            // Each check below treats zero or negative as unset, since unset long and int fields
            // start at 0.
            if (this.memoryPollPeriod <= 0) {
                memoryPollPeriod = DogeConstants.DEFAULT_MEMORY_POLL_PERIOD;
            }
            // For example, pollCheckPeriod(-1) and never calling pollCheckPeriod both end with
            // DEFAULT_CHECK_POLL_PERIOD.
            if (this.checkPollPeriod <= 0) {
                checkPollPeriod = DogeConstants.DEFAULT_CHECK_POLL_PERIOD;
            }
            if (this.limitFileSize <= 0) {
                // The default is scaled here the same way limitFileSizeMb scales its argument.
                limitFileSize = DogeConstants.DEFAULT_LIMIT_FILE_SIZE * DogeConstants.FORMAT_MB;
            }
            if (this.limitRetryCount <= 0) {
                this.limitRetryCount = DogeConstants.DEFAULT_LIMIT_RETRY_COUNT;
            }
            if (this.retryDelayMillis <= 0) {
                this.retryDelayMillis = DogeConstants.DEFAULT_RETRY_DELAY_MILLS;
            }
        }
    }
}
