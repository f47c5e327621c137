/*
 * Retrofit interface for the Doge backend; every path is resolved against the base URL that
 * DogeClient sets. Each call sends the X-Shard header that DogeService gets from its provider.
 * That value may be null, and Retrofit then leaves the header out. Each call returns an RxJava 1
 * Observable that emits the response parsed by Gson. Versioned paths share the same base, so
 * "v2/tasks/status" becomes base + "v2/tasks/status".
 */
package me.ele.dogger.http;

import java.util.Map;

import me.ele.dogger.bean.http.OssBucketBean;
import me.ele.dogger.bean.http.OssSignBean;
import me.ele.dogger.bean.http.PollTaskBean;
import me.ele.dogger.bean.http.ResultBean;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;

import rx.Observable;

public interface DogeApi {

    /**
     * 轮询接口
     */
    @POST("tasks")
    Observable<PollTaskBean> getPollingTasks(@Header("X-Shard") String shard, @Body Map<String, Object> body);

    /**
     * OssBucket配置
     */
    @POST("oss_config")
    Observable<OssBucketBean> getOssConfig(@Header("X-Shard") String shard);

    /**
     * 轮询任务状态，签名内容
     */
    @PATCH("v2/tasks/status")
    Observable<OssSignBean> getOssSignContent(@Header("X-Shard") String shard, @Body Map<String, Object> body);

    /**
     * 上报轮询任务结果
     */
    @PATCH("tasks/result")
    Observable<ResultBean> reportResult(@Header("X-Shard") String shard, @Body Map<String, Object> body);

    /**
     * 创建拉取日志文件检查请求
     */
    @POST("v3/configs")
    Observable<ResultBean> createUploadTask(@Header("X-Shard") String shard, @Body Map<String, Object> body);
}
