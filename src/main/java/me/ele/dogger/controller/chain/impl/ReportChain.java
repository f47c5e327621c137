/*
 * Reports a task's final outcome to the server and deletes the task locally once the report
 * succeeds.
 */
package me.ele.dogger.controller.chain.impl;

import me.ele.dogger.bean.local.DogeTask;
import me.ele.dogger.controller.chain.IDogeChain;
import me.ele.dogger.helper.Logger;
import me.ele.dogger.http.DogeHttpCallback;
import me.ele.dogger.http.DogeService;
import me.ele.dogger.utils.ConfigManager;

public class ReportChain implements IDogeChain {

    private DogeService dogeService;

    public ReportChain(DogeService dogeService) {
        this.dogeService = dogeService;
    }

    /**
     * Runs only for tasks still held by ConfigManager whose state is upload failed or upload
     * succeeded; started and other states are skipped.
     */
    @Override
    public boolean isSkip(DogeTask dogeTask) {
        return !ConfigManager.getInstance().hasDogeTask(dogeTask.getTaskId())
                || (!dogeTask.isUploadFailed() && !dogeTask.isUploadSucceed());
    }

    @Override
    public void chain(final DogeTask dogeTask) {
        if (isSkip(dogeTask)) {
            return;
        }

        Logger.i("ReportChain-->reportRequest,taskId:" + dogeTask.getTaskId());
        dogeService.reportResult(dogeTask, new DogeHttpCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Deleting the task here keeps it from being reported a second time.
                Logger.i("ReportChain-->reportSuccess,deleteDogeTask,taskId:" + dogeTask.getTaskId());
                ConfigManager.getInstance().deleteDogeTask(dogeTask.getTaskId());
            }

            @Override
            public void onFail(Throwable throwable) {
                // The task is kept, so it stays eligible for another report on a later pass.
                Logger.e("ReportChain-->reportFail,taskId" + dogeTask.getTaskId() + ",error:" + throwable.getMessage());
            }
        });
    }
}
