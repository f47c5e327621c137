/*
 * Holds one log task's result, filled field by field through setters only. An unset success stays
 * false, and an unset key or reason stays null.
 */
package me.ele.dogger.bean.http;

/**
 * 上报一个任务的结果：logTime为任务的日志日期，成功时带Oss的objectKey，失败时带原因
 */
public class LogResultDto {

    /**
     * A long, so task ids beyond the int range still fit.
     */
    private long taskId;
    private String fileType;
    private String logTime;
    private boolean success;
    private String key;
    private String reason;

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
