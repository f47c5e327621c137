/*
 * Turns battery and connectivity broadcasts into Doge log entries. Any other action falls through
 * without logging.
 */
package me.ele.dogger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import java.util.LinkedList;
import java.util.List;

import me.ele.dogger.DogeLogUtil;

/**
 * 记录电量变化（tag "Bat"）和网络类型变化（tag "Net"）
 */
public class DogeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            List<String> msgList = new LinkedList<>();
            // The level is logged as the raw level over the scale, for example 45/100; -1 marks an
            // extra missing from the intent.
            msgList.add("level:" + intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                    + "/" + intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
            // Status and plugged are logged as raw BatteryManager constants, not as names.
            msgList.add("status:" + intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1));
            msgList.add("plugged:" + intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
            DogeLogUtil.log("Bat", msgList);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service and a missing active network both lead to "NONE".
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // A network that exists but is not connected is also logged as "NONE".
            DogeLogUtil.log("Net", info != null && info.isConnected() ? info.getTypeName() : "NONE");
        }
    }
}
