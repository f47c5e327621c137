/*
 * Response holder for the signing request; code and msg are parsed but have no getters.
 */
package me.ele.dogger.bean.http;

/**
 * 签名接口的返回：{code, msg, data:{signContent}}，只读取data
 */
public class OssSignBean {

    private int code;
    private String msg;
    private SignData data;

    public SignData getData() {
        return data;
    }

    /**
     * Nested payload that holds the signature string.
     */
    public static class SignData {

        private String signContent;

        public String getSignContent() {
            return signContent;
        }
    }
}
