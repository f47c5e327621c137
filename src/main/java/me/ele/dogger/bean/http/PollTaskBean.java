/*
 * Response holder for the polling request: a status code, a message and the list of tasks the
 * server currently holds.
 */
package me.ele.dogger.bean.http;

import java.util.List;

/**
 * 轮询接口的返回：{code, msg, data}，data为服务端当前的任务列表
 */
public class PollTaskBean {

    private int code;
    private String msg;
    private List<PollTaskItem> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<PollTaskItem> getData() {
        return data;
    }

    /**
     * A status code of 200 is the only success.
     */
    public boolean isSuccessful() {
        return code == 200;
    }
}
