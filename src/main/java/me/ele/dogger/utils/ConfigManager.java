/*
 * Holds the SDK's process-wide settings and its persisted list of upload tasks behind a single
 * lazily created instance. init copies values from a DogeConfig, sets up storage and host rules,
 * and reloads tasks saved under the doge_task_list key. The task methods synchronize on the
 * instance, each method that changes the list writes the whole list back through ReferencesUtil,
 * and mergeDogeTasks reconciles the list with the tasks returned by polling.
 */
package me.ele.dogger.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import me.ele.dogger.Doge;
import me.ele.dogger.DogeConfig;
import me.ele.dogger.bean.http.OssBucketItem;
import me.ele.dogger.bean.http.PollTaskItem;
import me.ele.dogger.bean.local.DogeTask;
import me.ele.dogger.extra.IDogeHttpTracker;
import me.ele.dogger.http.DogeHost;

public class ConfigManager {

    private long checkPollPeriod;                            //轮询时间间隔
    private long limitFileSize;                              //日志分割文件大小
    private int limitRetryCount;                               //重试次数
    private long retryDelayMillis;                           //重试间隔
    private IDogeHttpTracker iDogeHttpTracker;               //日志打点
    /**
     * The logging switches default to true until init replaces them with the config's values.
     */
    private boolean needUserOperateLog = true;               //是否需要记录切面的操作日志
    private boolean needPerformanceLog = true;               //是否需要记录performance
    private boolean needNetworkLog = true;                   //是否需要记录切面的网络日志
    private boolean needNetTypeLog = true;                   //是否需要记录切面的网络变化日志
    private boolean needCrashLog = true;                     //是否需要记录崩溃日志
    private String soleId;                                   //唯一标识soleID
    private String appId;                                    //app id
    private OssBucketItem ossBucketItem = null;              //上传Oss的相关参数
    private final List<DogeTask> dogeTaskList = new LinkedList<>();     //任务列表


    /**
     * Created on first access inside getInstance while the class lock is held.
     */
    private static volatile ConfigManager sInstance;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        synchronized (ConfigManager.class) {
            if (sInstance == null) {
                synchronized (ConfigManager.class) {
                    if (sInstance == null) {
                        sInstance = new ConfigManager();
                    }
                }
            }
            return sInstance;
        }
    }

    /**
     * Until this runs, the numeric settings stay 0 and the tracker stays null.
     */
    public void init(DogeConfig config) {
        ReferencesUtil.init(config.getContext());
        DogeHost.init(config.isDogeHostDebug());
        DogeHost.addWhiteHosts(config.getWhiteList());                                    //添加你需要监听网络请求的地址
        List<DogeTask> savedTaskList = ReferencesUtil.getList("doge_task_list", new TypeToken<List<DogeTask>>() {
        }.getType());
        // A missing or empty saved list leaves the in-memory list untouched.
        if (savedTaskList != null && savedTaskList.size() > 0) {
            dogeTaskList.clear();
            dogeTaskList.addAll(savedTaskList);
        }
        soleId = config.getSoleId();
        checkPollPeriod = config.getCheckPollPeriod();
        limitFileSize = config.getLimitFileSize();
        limitRetryCount = config.getLimitRetryCount();
        retryDelayMillis = config.getRetryDelayMillis();
        iDogeHttpTracker = config.getIDogeHttpTracker();
        needUserOperateLog = config.isNeedUserOperateLog();
        needPerformanceLog = config.isNeedPerformanceLog();
        needNetworkLog = config.isNeedNetworkLog();
        needNetTypeLog = config.isNeedNetTypeLog();
        needCrashLog = config.isNeedCrashLog();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        // Falls back to the package name when no id was set or the id is empty, and keeps that
        // value.
        if (TextUtils.isEmpty(appId)) {
            appId = Doge.getContext().getPackageName();
        }
        return appId;
    }

    public void setSoleId(String soleId) {
        this.soleId = soleId;
    }

    public String getSoleId() {
        return soleId;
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

    //设置缓存 上传OSS所需参数
    public synchronized void setOssBucketItem(OssBucketItem item) {
        // An empty item is stored as null, so getOssBucketItem returns either null or a non-empty
        // item.
        if (item == null || item.isEmpty()) {
            ossBucketItem = null;
            return;
        }
        ossBucketItem = item;
    }

    //获取需要上传的OSS所需参数
    public synchronized OssBucketItem getOssBucketItem() {
        return ossBucketItem;
    }

    //判断日志任务列表是否有可用于上传的数据
    public synchronized boolean isDogeTaskListEmpty() {
        return dogeTaskList.size() == 0;
    }

    //缓存最新的主任务列表
    private synchronized void saveDogeTask() {
        ReferencesUtil.setList("doge_task_list", dogeTaskList);
    }

    //删除一个任务
    public synchronized void deleteDogeTask(long taskId) {
        if (isDogeTaskListEmpty()) {
            return;
        }
        // Removes only the first task with a matching id, and saves only when such a task was
        // found.
        for (int i = 0; i < dogeTaskList.size(); i++) {
            if (taskId == dogeTaskList.get(i).getTaskId()) {
                dogeTaskList.remove(i);
                saveDogeTask();
                break;
            }
        }
    }

    //清空所有任务
    public synchronized void clearAllDogeTasks() {
        // An already empty list is not written back to storage.
        if (isDogeTaskListEmpty()) {
            return;
        }
        dogeTaskList.clear();
        saveDogeTask();
    }

    //获取全部任务
    public synchronized List<DogeTask> getDogeTaskList() {
        // A read-only copy, taken under the lock, so a poll thread's later changes do not show
        // through it while the caller iterates.
        return Collections.unmodifiableList(new ArrayList<>(dogeTaskList));
    }

    //判断任务Id是否在当前的任务队列中
    public synchronized boolean hasDogeTask(long taskId) {
        if (isDogeTaskListEmpty()) {
            return false;
        }
        for (int i = 0; i < dogeTaskList.size(); i++) {
            if (taskId == dogeTaskList.get(i).getTaskId()) {
                return true;
            }
        }
        return false;
    }

    //轮询到Doge 任务时，合并任务列表

    public synchronized void mergeDogeTasks(List<PollTaskItem> items) {
        // A null or empty poll result means no tasks remain, so the list is cleared and saved.
        if (items == null || items.size() == 0) {
            clearAllDogeTasks();
        } else {
            Set<Long> idSet = new HashSet<>();
            // When the list was empty beforehand, every non-null item is added without the
            // duplicate check.
            boolean emptyBefore = isDogeTaskListEmpty();
            for (PollTaskItem item : items) {
                if (item == null) {
                    continue;
                }
                idSet.add(item.getTaskId());
                // hasDogeTask also sees tasks added earlier in this loop, so when the list started
                // non-empty a repeated id is added only once.
                if (!emptyBefore && hasDogeTask(item.getTaskId())) {
                    continue;
                }
                dogeTaskList.add(new DogeTask(item));
            }
            // 10 2 7 8 -> id:2, id:7, id:8 -> remove id:10
            if (idSet.size() == 0) {
                dogeTaskList.clear();
            } else {
                // Walks backwards so that a removal does not shift entries still to be checked;
                // for example, existing tasks 10 and 2 merged with 2, 7, 8 gain 7 and 8, then lose
                // 10.
                for (int i = dogeTaskList.size() - 1; i >= 0; i--) {
                    if (!idSet.contains(dogeTaskList.get(i).getTaskId())) {
                        dogeTaskList.remove(i);
                    }
                }
            }
            saveDogeTask();
        }
    }

    //更新Task的状态
    public synchronized DogeTask updateDogeTask(DogeTask task) {
        // Copies the upload status, object key and fail reason onto the first stored task with the
        // same id, saves, and returns that stored task; null entries are skipped, and null is
        // returned when no task matches.
        DogeTask updateTask = null;
        DogeTask curDogeTask;
        for (int i = 0; i < dogeTaskList.size(); i++) {
            curDogeTask = dogeTaskList.get(i);
            if (curDogeTask != null && task.getTaskId() == curDogeTask.getTaskId()) {
                updateTask = curDogeTask;
                updateTask.setUploadStatus(task.getUploadStatus());
                updateTask.setFileObjectKey(task.getFileObjectKey());
                updateTask.setFailReason(task.getFailReason());
                saveDogeTask();
                return updateTask;
            }
        }
        return updateTask;
    }
}
