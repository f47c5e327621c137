package me.ele.dogger.helper;

import android.os.Debug;

import java.util.LinkedList;
import java.util.List;

import me.ele.dogger.DogeLogUtil;

/**
 * @Description 性能日志：内存（tag "Mem"，单位KB）和线程数（tag "Threads"）
 */
public class PerformanceHelper {

    public static void recordMemory() {
        Runtime runtime = Runtime.getRuntime();
        List<String> msgList = new LinkedList<>();
        msgList.add("javaMax:" + runtime.maxMemory() / 1024);
        msgList.add("javaTotal:" + runtime.totalMemory() / 1024);
        msgList.add("javaUsed:" + (runtime.totalMemory() - runtime.freeMemory()) / 1024);
        msgList.add("nativeUsed:" + Debug.getNativeHeapAllocatedSize() / 1024);
        DogeLogUtil.log("Mem", msgList);
    }

    public static void recordThread() {
        DogeLogUtil.log("Threads", "count:" + Thread.getAllStackTraces().size());
    }
}
