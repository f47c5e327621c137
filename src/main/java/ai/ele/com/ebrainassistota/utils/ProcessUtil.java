/*
 * Tells which of the app's processes the code runs in by comparing the current process name with
 * the package name, either alone or with a fixed suffix. The name for a pid comes first from
 * ActivityManager's running app processes. When that yields null or empty, it comes from the first
 * line of /proc/<pid>/cmdline. Both lookups catch their errors and return null, so callers can
 * receive null.
 */
package ai.ele.com.ebrainassistota.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * 获取进程相关工具类
 *
 */
public class ProcessUtil {
    public static boolean isMainProcess(Context context) {
        // True only when the process name equals the package name exactly; for package "a.b",
        // "a.b" matches but "a.b:pushservice" does not.
        return TextUtils.equals(getPackageName(context), getProcessName(context));
    }

    public static boolean isLoadDexProcess(Context context) {
        // The concatenated left side is never null, so an unresolved (null) process name always
        // gives false here.
        return TextUtils.equals(getPackageName(context) + ":eleme_load_dex", getProcessName(context));
    }

    public static boolean isGuardProcess(Context context) {
        return TextUtils.equals(getPackageName(context) + ":pushservice", getProcessName(context));
    }

    public static String getPackageName(Context context) {
        // Reads through the application context, so any Context from this app yields the same
        // name.
        return context.getApplicationContext().getPackageName();
    }

    /**
     * 获取当前进程所对应的进程号
     */
    public static int getPid() {
        return android.os.Process.myPid();
    }

    /**
     * 获取当前进程的名字
     */
    public static String getProcessName(Context context) {
        return getProcessName(context, getPid());
    }

    /**
     * 根据进程号获取当前的进程名
     *
     * @param pid     进程号
     */
    public static String getProcessName(Context context, int pid) {
        String processName = getProcessNameInternal(context, pid);
        if (TextUtils.isEmpty(processName)) {
            // Fallback used only when the ActivityManager lookup returned null or an empty string.
            processName = getProcessNameCompat(pid);
        }
        return processName;
    }

    /**
     * 从进程管理器中获取 RunningAppProcessInfo 与 PID 相匹配的进程名
     */
    private static String getProcessNameInternal(Context context, int pid) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService
                (Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }

        List<ActivityManager.RunningAppProcessInfo> processes;
        try {
            // Any exception from this system call is caught below and reported as null, the same
            // as finding no match.
            processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                    // Returns the first entry whose pid matches; a pid missing from the list falls
                    // through to null.
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }
        } catch (Exception e) {
            return null;

        }
        return null;

    }

    /**
     * 通过 IO 获取 pid 对应的进程名
     */
    private static String getProcessNameCompat(int pid) {
        BufferedReader cmdlineReader = null;
        try {
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content.
            cmdlineReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = cmdlineReader.readLine();

            if (TextUtils.isEmpty(processName)) {
                return null;
            }
            // trim() removes every leading and trailing char at or below a space, which strips the
            // trailing NUL characters.
            return processName.trim();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        } finally {
            // The reader is closed on every path, including the early null return; a failure to
            // close is printed and does not change the result.
            try {
                if (cmdlineReader != null) {
                    cmdlineReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
