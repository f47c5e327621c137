/*
 * Writes snapshots of memory use and the thread count into the Doge log when called; nothing in
 * this class schedules the calls.
 */
package me.ele.dogger.helper;

import android.os.Debug;

import java.util.LinkedList;
import java.util.List;

import me.ele.dogger.DogeLogUtil;
import me.ele.dogger.constant.DogeConstants;

/**
 * @Description 性能日志：内存（tag "Mem"，单位KB）和线程数（tag "Threads"）
 */
public class PerformanceHelper {

    public static void recordMemory() {
        Runtime runtime = Runtime.getRuntime();
        List<String> msgList = new LinkedList<>();
        msgList.add("javaMax:" + runtime.maxMemory() / DogeConstants.FORMAT_KB);
        msgList.add("javaTotal:" + runtime.totalMemory() / DogeConstants.FORMAT_KB);
        // The Java heap in use is total minus free. All four values are divided by FORMAT_KB in
        // long arithmetic, so fractions are cut off.
        msgList.add("javaUsed:" + (runtime.totalMemory() - runtime.freeMemory()) / DogeConstants.FORMAT_KB);
        msgList.add("nativeUsed:" + Debug.getNativeHeapAllocatedSize() / DogeConstants.FORMAT_KB);
        DogeLogUtil.log("Mem", msgList);
    }

    public static void recordThread() {
        // getAllStackTraces holds one entry per live thread at the moment of the call.
        DogeLogUtil.log("Threads", "count:" + Thread.getAllStackTraces().size());
    }
}
