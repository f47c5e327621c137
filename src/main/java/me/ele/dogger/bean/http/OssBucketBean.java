/*
 * Response holder for the bucket config request: a status code, a message and the bucket data.
 */
package me.ele.dogger.bean.http;

/**
 * OssBucket配置接口的返回：{code, msg, data}
 */
public class OssBucketBean {

    private int code;
    private String msg;
    private OssBucketItem data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public OssBucketItem getData() {
        return data;
    }

    /**
     * A status code of 200 is the only success; any other code fails, including 0 when no code was
     * set.
     */
    public boolean isSuccessful() {
        return code == 200;
    }
}
