/*
 * Each alarm broadcast reads its interval extra, 60000 ms if absent, and asks AlarmPollManager to
 * arm the next one-shot alarm, keeping the chain going.
 */
package me.ele.poll.lib.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.ele.poll.lib.config.PollConstants;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long pollInterval = intent.getLongExtra(PollConstants.EXTRA_POLL_INTERVAL, PollConstants.DEFAULT_ALARM_INTERVAL);
        AlarmPollManager.getInstance().startNextIntentIfNeed(pollInterval);
    }
}
