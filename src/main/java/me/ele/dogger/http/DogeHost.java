/*
 * Holds two base URLs, one for the Doge API and one for file hosting, chosen by init's debug flag,
 * plus a whitelist of host strings. init removes the previous pair from the whitelist before
 * adding the new pair, so switching modes does not pile up old hosts. Hosts added through
 * addWhiteHosts stay in the list. isWhiteHost does a substring match against every entry.
 */
package me.ele.dogger.http;

import android.text.TextUtils;

import java.util.List;
import java.util.Vector;

public class DogeHost {

    private static final String GRAND_AR = "https://api-test.example/dogger/";
    private static final String GRAND_RELEASE = "https://api.example/dogger/";

    private static final String EFS_AR = "http://files-test.example/";
    private static final String EFS_RELEASE = "https://files.example/";

    /**
     * Both hosts default to the test URLs until init is called.
     */
    private static String grandHost = GRAND_AR;
    private static String efsHost = EFS_AR;

    /**
     * Duplicates are allowed, and remove drops only the first matching entry, so a host also added
     * through addWhiteHosts can remain after init.
     */
    private static final Vector<String> whiteHostVector = new Vector<>();

    public static void init(boolean isDebug) {
        whiteHostVector.remove(grandHost);
        whiteHostVector.remove(efsHost);
        if (isDebug) {
            grandHost = GRAND_AR;
            efsHost = EFS_AR;
        } else {
            grandHost = GRAND_RELEASE;
            efsHost = EFS_RELEASE;
        }
        // The system property "dogger.host" (a base URL ending in '/') replaces the host of either mode.
        grandHost = System.getProperty("dogger.host", grandHost);
        whiteHostVector.add(grandHost);
        whiteHostVector.add(efsHost);
    }

    public static String getGrandHost() {
        return grandHost;
    }

    public static String getEfsHost() {
        return efsHost;
    }

    public static void addWhiteHosts(List<String> hostList) {
        whiteHostVector.addAll(hostList);
    }

    public static boolean isWhiteHost(String url) {
        // A null or empty URL counts as whitelisted.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        for (int i = 0; i < whiteHostVector.size(); i++) {
            if (url.contains(whiteHostVector.get(i))) {
                return true;
            }
        }
        return false;
    }

}
