/*
 * Builds the request bodies for the Doge backend and turns the responses into DogeHttpCallback
 * calls or return values. Each request carries platform "Android", the app id and sole id from
 * ConfigManager, and the X-Shard header from the optional provider. DogeClient's adapter runs
 * calls on the subscribing thread, so each method does its network work before it returns.
 * getOssSignContent depends on this to return the value set in onNext. uploadFile ties the parts
 * together: the OSS client gets its signatures through getOssSignContent, and the endpoint and
 * bucket come from ConfigManager.
 */
package me.ele.dogger.http;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.ele.dogger.bean.http.LogResultDto;
import me.ele.dogger.bean.http.OssBucketBean;
import me.ele.dogger.bean.http.OssBucketItem;
import me.ele.dogger.bean.http.OssSignBean;
import me.ele.dogger.bean.http.PollTaskBean;
import me.ele.dogger.bean.http.PollTaskItem;
import me.ele.dogger.bean.http.ResultBean;
import me.ele.dogger.bean.local.DogeTask;
import me.ele.dogger.extra.IShardHeaderProvider;
import me.ele.dogger.helper.Logger;
import me.ele.dogger.utils.ConfigManager;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DogeService {

    private static final String PLATFORM = "Android";

    private ConfigManager configManager = ConfigManager.getInstance();

    /**
     * May be null; getShardHeader then returns null and requests go out without X-Shard.
     */
    private IShardHeaderProvider iShardHeaderProvider;

    public DogeService(IShardHeaderProvider iShardHeaderProvider) {
        this.iShardHeaderProvider = iShardHeaderProvider;
    }

    public String getShardHeader() {
        if (iShardHeaderProvider != null) {
            return iShardHeaderProvider.getShardHeader();
        }
        return null;
    }

    /**
     * 查询轮询接口
     */
    public boolean getPollingTasks(final DogeHttpCallback<List<PollTaskItem>> httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", PLATFORM);
        params.put("appId", configManager.getAppId());
        params.put("soleId", configManager.getSoleId());
        // Unlike the other calls there is no retryWhen here, so a failure reaches onFail after one
        // try.
        DogeClient.get().getPollingTasks(getShardHeader(), params).subscribe(new Subscriber<PollTaskBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                httpCallback.onFail(e);
            }

            @Override
            public void onNext(PollTaskBean bean) {
                // A null body ends the request without calling either callback method.
                if (bean == null) {
                    Logger.e("DogeService-->getPollingTasks,pollTaskBean is null");
                    return;
                }
                if (bean.isSuccessful()) {
                    httpCallback.onSuccess(bean.getData());
                } else {
                    // Server-side failure is turned into a message of the form code:msg, for
                    // example code 500 with msg "busy" gives "500:busy".
                    httpCallback.onFail(new Throwable(bean.getCode() + ":" + bean.getMsg()));
                }
            }
        });
        // The return value is the constant true; the outcome arrives through the callback.
        return true;
    }

    /**
     * 获取Oss配置
     */
    public boolean getOssConfig(final DogeHttpCallback<OssBucketBean> httpCallback) {
        // Retries with ConfigManager's attempt count and delay; onFail sees only the error from
        // the last attempt.
        DogeClient.get().getOssConfig(getShardHeader())
                .retryWhen(new DogeRetry(configManager.getLimitRetryCount(), configManager.getRetryDelayMillis()))
                .subscribe(new Subscriber<OssBucketBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        httpCallback.onFail(e);
                    }

                    @Override
                    public void onNext(OssBucketBean ossBucketBean) {
                        // The bean is passed on without the null and isSuccessful checks that
                        // getPollingTasks makes.
                        httpCallback.onSuccess(ossBucketBean);
                    }
                });
        return true;
    }

    /**
     * 向服务端请求对内容的签名，请求同步执行，失败时返回null
     */
    public String getOssSignContent(DogeTask dogeTask, String originContent) {
        // A one-element array, because the anonymous Subscriber can only write through an
        // effectively final local. It stays null if every attempt fails or the response has no
        // data.
        final String[] signContent = new String[1];
        Long[] taskIds = new Long[1];
        taskIds[0] = dogeTask.getTaskId();
        Map<String, Object> params = new HashMap<>();
        params.put("platform", PLATFORM);
        params.put("appId", configManager.getAppId());
        params.put("soleId", configManager.getSoleId());
        // Sent as a one-element array holding the current task's id.
        params.put("taskIds", taskIds);
        params.put("content", originContent);
        DogeClient.get().getOssSignContent(getShardHeader(), params)
                .retryWhen(new DogeRetry(configManager.getLimitRetryCount(), configManager.getRetryDelayMillis()))
                .subscribe(new Subscriber<OssSignBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the caller gets null.
                        Logger.e("DogeService-->getOssSignContent,e:" + e);
                    }

                    @Override
                    public void onNext(OssSignBean ossSignBean) {
                        if (ossSignBean != null && ossSignBean.getData() != null) {
                            signContent[0] = ossSignBean.getData().getSignContent();
                        }
                    }
                });
        // Read right after subscribe. This works only because the call, its retries and their
        // delays all run synchronously on this thread.
        return signContent[0];
    }

    /**
     * 上报日志操作结果
     */
    public boolean reportResult(DogeTask dogeTask, final DogeHttpCallback<Void> httpCallback) {
        // Copies the state that DogeTaskHelper stored. After a success the reason is null; after a
        // failure the key is null.
        LogResultDto logResultDto = new LogResultDto();
        logResultDto.setTaskId(dogeTask.getTaskId());
        logResultDto.setFileType(dogeTask.getFileType());
        logResultDto.setLogTime(dogeTask.getFileDate());
        logResultDto.setSuccess(dogeTask.isUploadSucceed());
        logResultDto.setKey(dogeTask.getFileObjectKey());
        logResultDto.setReason(dogeTask.getFailReason());

        LogResultDto[] logResultDtos = new LogResultDto[1];
        logResultDtos[0] = logResultDto;
        Map<String, Object> params = new HashMap<>();
        params.put("platform", PLATFORM);
        params.put("appId", configManager.getAppId());
        params.put("soleId", configManager.getSoleId());
        params.put("logResults", logResultDtos);
        DogeClient.get().reportResult(getShardHeader(), params)
                .retryWhen(new DogeRetry(configManager.getLimitRetryCount(), configManager.getRetryDelayMillis()))
                .subscribeOn(Schedulers.immediate())
                .observeOn(Schedulers.immediate())
                .subscribe(new Subscriber<ResultBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        httpCallback.onFail(e);
                    }

                    @Override
                    public void onNext(ResultBean resultBean) {
                        // The body is not inspected; any ResultBean that is delivered counts as
                        // success.
                        httpCallback.onSuccess(null);
                    }
                });
        return true;
    }

    /**
     * 上传日志文件到Oss
     */
    public String uploadFile(Context context, final DogeTask dogeTask, String fileObjectKey, File source) throws Exception {
        // The OSS SDK calls signContent with the string it needs signed. Each call is a blocking
        // round trip to the Doge server, with its own retries, tied to this task's id.
        OSSCustomSignerCredentialProvider credentialProvider =
                new OSSCustomSignerCredentialProvider() {
                    @Override
                    public String signContent(String originContent) {
                        return getOssSignContent(dogeTask, originContent);
                    }
                };
        // Endpoint and bucket come from the item ConfigManager holds, so that item must be set
        // before an upload.
        OssBucketItem ossBucketItem = ConfigManager.getInstance().getOssBucketItem();
        OSSClient oss = new OSSClient(context, ossBucketItem.getEndPoint(), credentialProvider);
        PutObjectRequest put = new PutObjectRequest(ossBucketItem.getBucket(), fileObjectKey, source.getAbsolutePath());
        // putObject blocks until the upload ends, and its exceptions reach the caller through
        // throws Exception.
        oss.putObject(put);
        // Returns the key that was requested, which equals fileObjectKey.
        return put.getObjectKey();
    }

    /**
     * 创建拉取日志文件检查请求
     */
    public boolean createUploadTask(long logTime, String remark) {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", PLATFORM);
        params.put("appId", configManager.getAppId());
        params.put("soleId", configManager.getSoleId());
        params.put("logTime", logTime);
        params.put("remark", remark);
        // Fire-and-forget: there is no retry and all three subscriber methods are empty, so the
        // outcome is never seen and the method returns true either way.
        DogeClient.get().createUploadTask(getShardHeader(), params).subscribe(new Subscriber<ResultBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ResultBean resultBean) {

            }
        });
        return true;
    }

}
