/*
 * Records the outcome of one upload attempt on its DogeTask and stores it through the
 * ConfigManager singleton. The success path sets status 1, keeps the object key and clears the
 * reason. The fail path sets status 2, clears the key and keeps the reason. Either way, each call
 * overwrites what an earlier attempt left on the task.
 */
package me.ele.dogger.helper;

import me.ele.dogger.bean.local.DogeTask;
import me.ele.dogger.utils.ConfigManager;

/**
 * @Description DogeTaskHelper辅助工具类，主要用于更新DogeTask的上传状态
 */
public class DogeTaskHelper {

    public static void updateTaskWhenSuccess(DogeTask dogeTask, String fileObjectKey) {
        Logger.e("DogeTaskHelper-->updateTaskWhenSuccess," +
                "taskId:" + dogeTask.getTaskId() + "," +
                "fileType:" + dogeTask.getFileType() + "," +
                "fileDate:" + dogeTask.getFileDate() + "," +
                "fileObjectKey:" + fileObjectKey);
        // 1: 上传成功
        dogeTask.setUploadStatus(1);
        dogeTask.setFileObjectKey(fileObjectKey);
        // Cleared so that a reason from an earlier failed attempt does not stay with a task that
        // has now succeeded.
        dogeTask.setFailReason(null);
        // Stores the changed task; without this step the new status would exist only on this
        // object.
        ConfigManager.getInstance().updateDogeTask(dogeTask);
    }

    public static void updateTaskWhenFail(DogeTask dogeTask, String failReason) {
        Logger.e("DogeTaskHelper-->updateTaskWhenFail, "
                + "taskId:" + dogeTask.getTaskId() + ", "
                + "failReason:" + failReason);
        // 2: 上传失败
        dogeTask.setUploadStatus(2);
        // Cleared so that reportResult sends no key for a failed upload.
        dogeTask.setFileObjectKey(null);
        dogeTask.setFailReason(failReason);
        ConfigManager.getInstance().updateDogeTask(dogeTask);
    }

}
