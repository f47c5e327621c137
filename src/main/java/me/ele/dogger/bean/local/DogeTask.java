/*
 * Local record of a log-pull task, built from a polled item and then updated while its upload
 * runs. The status int is written through setUploadStatus and tested by the three isUpload*
 * checks, one check per value. fileObjectKey and failReason are filled in through their setters
 * when an outcome is recorded.
 */
package me.ele.dogger.bean.local;

import android.text.TextUtils;

import me.ele.dogger.bean.http.PollTaskItem;

/**
 * 本地保存的日志拉取任务。uploadStatus：0 开始上传，1 上传成功，2 上传失败
 */
public class DogeTask {

    private long taskId;
    private String fileType;
    private String fileDate;
    private int uploadStatus;
    private String fileObjectKey;
    private String failReason;

    // 新轮询到的任务处于开始上传状态
    public DogeTask(PollTaskItem item) {
        // The item must not be null. fileObjectKey and failReason stay null until their setters
        // are called.
        this.taskId = item.getTaskId();
        this.fileType = item.getFileType();
        this.fileDate = item.getFileDate();
        this.uploadStatus = 0;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileDate() {
        return fileDate;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    /**
     * Nothing checks the range: any int is stored, and a value other than 0, 1 or 2, such as 3,
     * makes all three isUpload* checks return false.
     */
    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getFileObjectKey() {
        return fileObjectKey;
    }

    public void setFileObjectKey(String fileObjectKey) {
        this.fileObjectKey = fileObjectKey;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    // 没有日志日期的任务无法找到要上传的文件
    public boolean isEmpty() {
        // Only fileDate is checked, so a task with a date but no fileType still counts as
        // non-empty.
        return TextUtils.isEmpty(fileDate);
    }

    public boolean isUploadStarted() {
        return uploadStatus == 0;
    }

    public boolean isUploadSucceed() {
        return uploadStatus == 1;
    }

    public boolean isUploadFailed() {
        return uploadStatus == 2;
    }
}
