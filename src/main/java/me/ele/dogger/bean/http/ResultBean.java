/*
 * Holds only code and msg, and has no getters.
 */
package me.ele.dogger.bean.http;

/**
 * 上报结果、创建任务接口的返回：{code, msg}，调用方不读取其内容
 */
public class ResultBean {

    private int code;
    private String msg;
}
