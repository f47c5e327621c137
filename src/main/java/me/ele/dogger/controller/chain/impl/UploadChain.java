/*
 * Uploads the log file named by a task's type and date, using the bucket configuration that
 * OssConfigChain caches. The file comes from Trojan, or from the optional extra file provider when
 * Trojan yields none, and it must exist and fit within the configured size limit. On success the
 * returned object key is recorded on the task. Missing files, oversize files and unexpected errors
 * mark the task failed, while missing storage permission, an offline device, unknown hosts and
 * timeouts leave it untouched.
 */
package me.ele.dogger.controller.chain.impl;

import android.content.Context;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import me.ele.dogger.Doge;
import me.ele.dogger.bean.local.DogeTask;
import me.ele.dogger.controller.chain.IDogeChain;
import me.ele.dogger.extra.IExtraFileProvider;
import me.ele.dogger.helper.DogeTaskHelper;
import me.ele.dogger.helper.Logger;
import me.ele.dogger.http.DogeService;
import me.ele.dogger.utils.ConfigManager;
import me.ele.trojan.Trojan;
import me.ele.trojan.helper.PermissionHelper;
import me.ele.trojan.utils.NetworkUtils;

public class UploadChain implements IDogeChain {

    private Context context;
    private ConfigManager configManager;
    private DogeService dogeService;
    private IExtraFileProvider extraFileProvider;

    public UploadChain(IExtraFileProvider extraFileProvider, DogeService dogeService) {
        this.context = Doge.getContext();
        this.configManager = ConfigManager.getInstance();
        this.extraFileProvider = extraFileProvider;
        this.dogeService = dogeService;
    }

    /**
     * Requires the task to still be stored, to be in the started state, and a bucket to be cached
     * already.
     */
    @Override
    public boolean isSkip(DogeTask dogeTask) {
        return !configManager.hasDogeTask(dogeTask.getTaskId())
                || !dogeTask.isUploadStarted()
                || configManager.getOssBucketItem() == null;
    }

    @Override
    @SuppressWarnings("all")
    public void chain(DogeTask dogeTask) {
        if (isSkip(dogeTask)) {
            return;
        }

        try {
            Logger.i("UploadChain-->upload,taskId:" + dogeTask.getTaskId() + ",fileType:" + dogeTask.getFileType() + ",fileDate:" + dogeTask.getFileDate());

            // Without storage permission the step returns without marking the task failed.
            if (!PermissionHelper.hasWriteAndReadStoragePermission(context)) {
                Logger.e("UploadChain-->upload,taskId:" + dogeTask.getTaskId() + ",interrupt");
                return;
            }

            File logFile = getUploadFile(dogeTask);
            if (logFile == null || !logFile.exists() || !logFile.isFile()) {
                DogeTaskHelper.updateTaskWhenFail(dogeTask, "log file not exist in local");
                return;
            }

            long fileSize = logFile.length();
            if (fileSize > configManager.getLimitFileSize()) {
                DogeTaskHelper.updateTaskWhenFail(dogeTask, "log file size:" + fileSize);
                return;
            }

            // The key is the sole id, the current milliseconds and the file name joined by dashes;
            // for sole id "a", time 1000 and file "x.log" it is "a-1000-x.log".
            String objectKey = configManager.getSoleId() + "-" + System.currentTimeMillis() + "-" + logFile.getName();
            // The service's return value replaces the key, and that returned value is what gets
            // stored on success.
            objectKey = dogeService.uploadFile(context, dogeTask, objectKey, logFile);

            DogeTaskHelper.updateTaskWhenSuccess(dogeTask, objectKey);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors caused by being offline, an unknown host or a timeout keep the task as it
            // was, so only other errors become a failure.
            if (!NetworkUtils.isNetworkAvailable(context)
                    || e.getCause() instanceof UnknownHostException) {
                // ignore offline error
            } else if (e.getCause() instanceof SocketTimeoutException) {
                // ignore timeout
            } else {
                DogeTaskHelper.updateTaskWhenFail(dogeTask, e.getMessage());
            }
        }
    }

    /**
     * Asks Trojan first and consults the provider only when Trojan's file is null or absent; the
     * result may still be null.
     */
    private File getUploadFile(DogeTask dogeTask) {
        File logFile = Trojan.prepareUploadLogFileSync(dogeTask.getFileType(), dogeTask.getFileDate());
        if (logFile == null || !logFile.exists()) {
            if (extraFileProvider == null) {
                return null;
            }
            logFile = extraFileProvider.getDogeExtraFile(dogeTask.getFileType(), dogeTask.getFileDate());
        }
        return logFile;
    }
}
