package ai.ele.com.ebrainassistota.utils;

import ai.ele.com.ebrainassistota.base.BaseApplication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network Util
 */
public final class NetworkUtil {
    /**
     * getNetWorkType only returns these three values; an active ethernet or any other network type
     * falls under NETWORK_CLASS_UNKNOWN.
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /**
     * Check if there is any connectivity
     *
     * @return true if network is connection
     */
    public static boolean isNetworkAvailable() {
        // All three transports are checked and logged separately, so this is true if any one is
        // connected, even if it is not the active network.
        boolean hasWIFI = isWiFiAvailable();
        boolean hasGprs = isMobileDataAvailable();
        boolean isEthernet = isEthernetAvailable();
        LogUtil.logInfo("ebrain_assist_ota", "isWiFiAvailable=" + hasWIFI + ",isMobileDataAvailable=" + hasGprs + ",isEthernetAvailable=" + isEthernet);

        return hasWIFI || hasGprs || isEthernet;
    }

    /**
     * Check if there is any connectivity to a mobile network
     *
     * @return true if it is connection to a mobile network
     */
    public static boolean isMobileDataAvailable() {

        // Uses BaseApplication's context, so that context must be set before any of these checks
        // run.
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getNetworkInfo gives null when the device has no such transport, which counts as
        // unavailable; otherwise it must be both available and connected.
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected());
    }

    /**
     * Check if there is any connectivity to a Wifi network
     *
     * @return true if it is connection to a Wifi network
     */
    public static boolean isWiFiAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected());
    }

    /**
     * Check if there is any connectivity to a Ethernet network
     *
     * @return true if it is connection to a Ethernet network
     */
    public static boolean isEthernetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        return (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected());
    }

    /**
     * Get the type of the active network
     *
     * @param context the context
     * @return NETWORK_WIFI, NETWORK_MOBILE or NETWORK_CLASS_UNKNOWN
     */
    public static int getNetWorkType(Context context) {
        // Only the active network is read; with none, or one not yet connected, the result stays
        // NETWORK_CLASS_UNKNOWN.
        int netType = NETWORK_CLASS_UNKNOWN;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            int networkType = networkInfo.getType();

            if (networkType == ConnectivityManager.TYPE_WIFI) {
                netType = NETWORK_WIFI;
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                netType = NETWORK_MOBILE;
            }
        }

        return netType;
    }
}
