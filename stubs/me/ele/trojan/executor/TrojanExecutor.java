// Stand-in for the outside logging library's executor (not served by any registry): one background
// thread that runs the jobs handed to it in order.
package me.ele.trojan.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TrojanExecutor {

    private static final TrojanExecutor INSTANCE = new TrojanExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "log-executor");
            thread.setDaemon(true);
            return thread;
        }
    });

    private TrojanExecutor() {
    }

    public static TrojanExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
