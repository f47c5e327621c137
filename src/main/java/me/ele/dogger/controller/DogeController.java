/*
 * Coordinates log-upload tasks. It fetches the server's polling task list, merges it into
 * ConfigManager, then runs each stored task through three chain steps on a pool of worker threads.
 * The steps always run in the same order (OSS configuration, file upload, result report), and each
 * step decides from the task's state whether to act. A synchronized set of task ids stops two
 * workers from processing the same task at once. init must run after getInstance so that the
 * service and chains exist; createUploadTask returns early without them, and checkPollTaskSync
 * uses the service without checking it.
 */
package me.ele.dogger.controller;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.ele.dogger.Doge;
import me.ele.dogger.DogeConfig;
import me.ele.dogger.bean.http.PollTaskItem;
import me.ele.dogger.bean.local.DogeTask;
import me.ele.dogger.constant.DogeConstants;
import me.ele.dogger.controller.chain.IDogeChain;
import me.ele.dogger.controller.chain.impl.OssConfigChain;
import me.ele.dogger.controller.chain.impl.ReportChain;
import me.ele.dogger.controller.chain.impl.UploadChain;
import me.ele.dogger.helper.Logger;
import me.ele.dogger.http.DogeHttpCallback;
import me.ele.dogger.http.DogeService;
import me.ele.dogger.utils.ConfigManager;
import me.ele.trojan.utils.NetworkUtils;

public class DogeController {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static DogeController sInstance;
    private ConfigManager configManager;
    private Context context;

    private IDogeChain enquiryChain;
    private IDogeChain uploadChain;
    private IDogeChain reportChain;
    private DogeService dogeService;

    private ExecutorService dogeExecutor;

    /**
     * Ids of tasks currently queued or running on dogeExecutor. The set is synchronized because
     * worker threads remove ids while the polling path adds them.
     */
    private Set<Long> runningTaskIdSet;

    /**
     * Stays true until init reads the config, so uploads are allowed by default.
     */
    private boolean enableUpload = true;

    private DogeController() {
        context = Doge.getContext();
        configManager = ConfigManager.getInstance();

        dogeExecutor = Executors.newFixedThreadPool(DogeConstants.MAX_DOGE_THREADS_NUM);

        runningTaskIdSet = Collections.synchronizedSet(new HashSet<Long>());
    }

    public static DogeController getInstance() {
        if (sInstance == null) {
            synchronized (DogeController.class) {
                if (sInstance == null) {
                    sInstance = new DogeController();
                }
            }
        }
        return sInstance;
    }

    public void init(DogeConfig config) {
        enableUpload = config.enableUpload();
        dogeService = new DogeService(config.getIShardHeaderProvider());
        enquiryChain = new OssConfigChain(dogeService);
        uploadChain = new UploadChain(config.getIExtraFileProvider(), dogeService);
        reportChain = new ReportChain(dogeService);
    }

    /**
     * Synchronized so that overlapping polls do not interleave, and it returns at once when
     * offline or when uploads are disabled. Both callback branches go on to enquiryUploadIfNeed,
     * so locally stored tasks are still processed when the poll request fails.
     */
    public synchronized void checkPollTaskSync() {
        if (!NetworkUtils.isNetworkAvailable(context) || !enableUpload) {
            Logger.e("DogeController-->checkPollTaskSync,enableUpload:" + enableUpload);
            return;
        }
        Logger.i("DogeController-->checkPollTaskSync,onStart");
        dogeService.getPollingTasks(new DogeHttpCallback<List<PollTaskItem>>() {
            @Override
            public void onSuccess(List<PollTaskItem> pollTaskItemList) {
                Logger.i("DogeController-->checkPollTaskSync,onSuccess");
                configManager.mergeDogeTasks(pollTaskItemList);
                enquiryUploadIfNeed();
            }

            @Override
            public void onFail(Throwable throwable) {
                Logger.e("DogeController-->checkPollTaskSync,onFail:" + throwable.getMessage());
                enquiryUploadIfNeed();
            }
        });
    }

    private boolean isTaskRunning(long taskId) {
        return runningTaskIdSet.contains(taskId);
    }

    private void addTaskRunning(long taskId) {
        runningTaskIdSet.add(taskId);
    }

    private void removeTaskRunning(long taskId) {
        runningTaskIdSet.remove(taskId);
    }

    /**
     * Walks the stored task list and submits each non-empty task whose id is not in
     * runningTaskIdSet to the executor. The chains run in this order because UploadChain skips a
     * task unless OssConfigChain has cached a bucket, and ReportChain acts only once a task is
     * marked succeeded or failed.
     */
    private void enquiryUploadIfNeed() {
        if (configManager.isDogeTaskListEmpty()) {
            Logger.e("DogeController-->enquiryUploadIfNeed,interrupt");
            return;
        }

        final List<DogeTask> dogeTaskList = configManager.getDogeTaskList();

        Logger.i("DogeController-->enquiryUploadIfNeed,runningTaskNum:" + runningTaskIdSet.size());

        for (int i = 0; i < dogeTaskList.size(); i++) {
            final DogeTask task = dogeTaskList.get(i);
            if (task != null && !task.isEmpty()) {
                if (isTaskRunning(task.getTaskId())) {
                    Logger.e("DogeController-->enquiryUploadIfNeed,running:" + task.getTaskId());
                    continue;
                }
                // The id is marked before submission, so a later pass that sees the same id skips
                // the task while the first worker still holds it.
                addTaskRunning(task.getTaskId());

                dogeExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String taskDetail = "taskId:" + task.getTaskId() + ",fileDate:" + task.getFileDate() + ",fileType:" + task.getFileType();
                            Logger.i("DogeController-->enquiryUploadIfNeed,onStart," + taskDetail);

                            if (enquiryChain != null) {
                                enquiryChain.chain(task);
                            }

                            if (uploadChain != null) {
                                uploadChain.chain(task);
                            }

                            if (reportChain != null) {
                                reportChain.chain(task);
                            }
                            Logger.i("DogeController-->enquiryUploadIfNeed,onEnd," + taskDetail);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Cleared in finally so that an exception never leaves the id blocked,
                            // and a later pass can pick the task up again.
                            removeTaskRunning(task.getTaskId());
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns quietly before init, when offline, or when uploads are disabled. Otherwise the
     * server call runs on the executor instead of on the caller's thread.
     */
    public void createUploadTask(final long logTime, final String remark) {
        if (dogeService == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context) || !enableUpload) {
            Logger.e("DogeController-->createUploadTask,enableUpload:" + enableUpload);
            return;
        }

        dogeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dogeService.createUploadTask(logTime, remark);
            }
        });
    }
}
