/*
 * Installs a process-wide handler for uncaught exceptions. It writes the thread name, exception
 * class, message and each stack frame to the Doge log under the tag "Exception", then hands the
 * crash to the default handler that was set before. init should run once: a second call wraps the
 * first wrapper, so every line would be logged twice.
 */
package me.ele.dogger.helper;

import me.ele.dogger.DogeLogUtil;

/**
 * @Description Doge崩溃异常处理辅助类，将崩溃信息写入Doge日志后交给原有的处理器
 */
public class ExceptionHandlerHelper {

    public static void init() {
        // Captured before it is replaced, so the crash still reaches the handler that was in place
        // before.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                DogeLogUtil.log("Exception", "Exception occurred in Thread " + thread.getName());
                DogeLogUtil.log("Exception", "Exception type: " + error.getClass().getName());
                DogeLogUtil.log("Exception", "Exception message: " + error.getMessage());
                StackTraceElement[] elements = error.getStackTrace();
                for (StackTraceElement element : elements) {
                    DogeLogUtil.log("Exception", " " + element.getClassName() + " "
                            + element.getMethodName() + "(" + element.getFileName() + ":"
                            + element.getLineNumber() + ")");
                }
                // Called last, so the log is fully written before the previous handler runs, which
                // may end the process.
                handler.uncaughtException(thread, error);
            }
        });
    }

}
