/*
 * Fetches the OSS bucket configuration for a task that has started uploading and caches it in
 * ConfigManager, where UploadChain reads it. Once a bucket is cached, every later task skips this
 * request. Bad responses mark the task failed through DogeTaskHelper, while a transport failure is
 * only logged.
 */
package me.ele.dogger.controller.chain.impl;

import me.ele.dogger.bean.http.OssBucketBean;
import me.ele.dogger.bean.local.DogeTask;
import me.ele.dogger.controller.chain.IDogeChain;
import me.ele.dogger.helper.DogeTaskHelper;
import me.ele.dogger.helper.Logger;
import me.ele.dogger.http.DogeHttpCallback;
import me.ele.dogger.http.DogeService;
import me.ele.dogger.utils.ConfigManager;

public class OssConfigChain implements IDogeChain {

    private DogeService dogeService;
    private ConfigManager configManager;

    public OssConfigChain(DogeService dogeService) {
        this.dogeService = dogeService;
        this.configManager = ConfigManager.getInstance();
    }

    /**
     * Skips tasks already removed from ConfigManager, tasks not in the started state, and any call
     * made while a bucket is already cached.
     */
    @Override
    public boolean isSkip(DogeTask dogeTask) {
        return !configManager.hasDogeTask(dogeTask.getTaskId())
                || !dogeTask.isUploadStarted()
                || configManager.getOssBucketItem() != null;
    }

    @Override
    public void chain(final DogeTask dogeTask) {
        if (isSkip(dogeTask)) {
            return;
        }

        dogeService.getOssConfig(new DogeHttpCallback<OssBucketBean>() {
            @Override
            public void onSuccess(OssBucketBean ossBucketBean) {
                Logger.i("OssConfigChain-->getOssConfig,taskId:" + dogeTask.getTaskId());

                // A null response, an unsuccessful code and empty data each mark the task failed
                // with its own message, and none of them caches anything.
                if (ossBucketBean == null) {
                    DogeTaskHelper.updateTaskWhenFail(dogeTask, "getOssConfig ossBucketBean empty");
                    return;
                }

                if (!ossBucketBean.isSuccessful()) {
                    DogeTaskHelper.updateTaskWhenFail(dogeTask, "getOssConfig error:" + ossBucketBean.getCode() + ",msg:" + ossBucketBean.getMsg());
                    return;
                }

                if (ossBucketBean.getData() == null || ossBucketBean.getData().isEmpty()) {
                    DogeTaskHelper.updateTaskWhenFail(dogeTask, "getOssConfig ossBucketItem empty");
                    return;
                }

                configManager.setOssBucketItem(ossBucketBean.getData());
            }

            @Override
            public void onFail(Throwable throwable) {
                // Only logs, so the task's state is left unchanged, unlike in the failure branches
                // of onSuccess.
                Logger.e("EnquiryChain-->getOssConfig,onFail:" + dogeTask.getTaskId() + ",error:" + throwable);
            }
        });
    }
}
