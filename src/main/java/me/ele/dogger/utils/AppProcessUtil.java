/*
 * Decides whether the running process is the app's main process by comparing the package name with
 * the name found for the current pid, caching both in static fields.
 */
package me.ele.dogger.utils;

import android.app.ActivityManager;
import android.content.Context;

import me.ele.dogger.Doge;
import me.ele.dogger.helper.Logger;

public class AppProcessUtil {

    private static String sPackageName;
    private static String sProcessName;
    private static boolean isMainProcess;

    //获取当前的进程名
    private static String getCurProcessName(Context context) {
        // Scans the running processes for this pid; any exception, including one from a null
        // process list, or no match returns null.
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    sProcessName = appProcess.processName;
                    return sProcessName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //是否是当前主进程
    public static boolean isMainProcess() {
        // A null process name keeps this check true, so the lookup repeats on every call and
        // isMainProcess stays false until it succeeds.
        if (sPackageName == null || sProcessName == null) {
            try {
                sPackageName = Doge.getContext().getPackageName();
                sProcessName = getCurProcessName(Doge.getContext());
                isMainProcess = sPackageName.equals(sProcessName);
            } catch (Exception e) {
                Logger.e("isMainProcess-->processId:" + android.os.Process.myPid());
            }
        }
        return isMainProcess;
    }
}
