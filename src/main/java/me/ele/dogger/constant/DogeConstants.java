/*
 * Shared constants for the log-upload component: a log tag, thread and timing limits, size units,
 * per-category tag strings, the collector endpoints and a request header name.
 */
package me.ele.dogger.constant;

public class DogeConstants {

    public static final String TAG = "Doge";
    public final static int MIN_THREAD_NUM = 10;
    /**
     * Size of the fixed thread pool that DogeController creates, so at most five tasks run their
     * chains at the same time.
     */
    public final static int MAX_DOGE_THREADS_NUM = 5;
    public final static String SP_DOGE_TASK_LIST = "doge_task_list";
    /**
     * 5 * 60 * 1000 = 300000 milliseconds, which is five minutes; the trailing L makes the
     * constant a long.
     */
    public final static long DEFAULT_CHECK_POLL_PERIOD = 5 * 60 * 1000L;
    /**
     * 30 * 1000 = 30000 milliseconds, which is thirty seconds.
     */
    public final static long DEFAULT_MEMORY_POLL_PERIOD = 30 * 1000L;
    public final static long DEFAULT_LIMIT_FILE_SIZE = 20L;
    public final static long DEFAULT_RETRY_DELAY_MILLS = 30 * 1000L;
    public final static int DEFAULT_LIMIT_RETRY_COUNT = 2;


    public final static int FORMAT_KB = 1024;
    /**
     * 1024 * 1024 = 1048576, the number of bytes in a megabyte counted in powers of two.
     */
    public final static int FORMAT_MB = FORMAT_KB * FORMAT_KB;
    public final static String MB = "MB";

    public final static String DEFAULT_MODULE = "Trojan";
    public final static String EXCEPTION_TAG = "Exception";
    public final static String MEMORY_TAG = "Mem";
    public final static String DIALOG_TAG = "Dialog";
    public final static String EDIT_TAG = "TEdit";
    public final static String KEY_TAG = "TKey";
    public final static String MOTION_TAG = "TMotion";
    public final static String VIEW_CLICK_TAG = "Click";
    public final static String HTTP_REQUEST_TAG = "THttpReq";
    public final static String HTTP_RESPONSE_TAG = "THttpRes";
    public final static String KLOG_TAG = "KLog";
    public final static String FRAGMENT_LIFE_TAG = "FLife";
    public final static String ACTIVITY_LIFE_TAG = "ALife";
    public final static String NETWORK_TAG = "Net";
    public final static String TAG_THREAD = "Threads";
    public final static String HTTP_TAG = "Http";
    public final static String BATTERY_TAG = "Bat";


    public final static String TEST_SKY_NET = "http://apm-test.example/apm.collector_service/skynet";
    public final static String PROD_SKY_NET = "https://apm.example/skynet";
    public static final String X_ELEME_REQUESTID = "X-Eleme-RequestID";


}
