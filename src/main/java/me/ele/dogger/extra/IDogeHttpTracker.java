package me.ele.dogger.extra;

import org.json.JSONObject;

/**
 * @Description Doge请求追踪回调，可定制自己的上报方式
 */
public interface IDogeHttpTracker {
    /**
     * @param httpBody       请求内容
     * @param httpTracker    追踪信息
     */
    void onHttpTracker(JSONObject httpBody, String httpTracker);
}
