/*
 * Shared values: millisecond floors for the poll tick and alarm interval, the intent extra key,
 * the PendingIntent request code and the Handler message code.
 */
package me.ele.poll.lib.config;

public class PollConstants {

    public static final String TAG = "POLL";

    public static final long DEFAULT_POLL_INTERVAL = 10000L;

    public static final long DEFAULT_ALARM_INTERVAL = 60000L;

    public static final String EXTRA_POLL_INTERVAL = "ExtraPollInterval";

    public static final int REQUEST_POLL_CODE = 18;

    public static final int MSG_POLL = 19;

}
