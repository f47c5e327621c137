/*
 * One log-pull task sent by the server: an id, a log file category and the log's date, all exposed
 * read-only.
 */
package me.ele.dogger.bean.http;

/**
 * 服务端下发的一个日志拉取任务：任务Id、日志文件类别和日志日期
 */
public class PollTaskItem {

    private long taskId;
    private String fileType;
    private String fileDate;

    public long getTaskId() {
        return taskId;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileDate() {
        return fileDate;
    }
}
