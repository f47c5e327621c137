/*
 * Keeps one process-wide instance that opens a named SharedPreferences file on every call. A value
 * written by put under a file name and key is read back by get with the same name and key.
 */
package ai.ele.com.ebrainassistota.data.local.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in SharedPreferences, each file chosen by name.
 */
public class PreferenceDataRepository {
    private static PreferenceDataRepository mInstance;
    private final Context mContext;

    private PreferenceDataRepository(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized, so two threads asking at once still share one instance. Only the first
     * caller's context is used; the contexts passed in later calls are ignored.
     */
    public static synchronized PreferenceDataRepository getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreferenceDataRepository(context);
        }
        return mInstance;
    }

    private SharedPreferences getPreferences(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value, or defaultValue when the key is not stored.
     */
    public Object get(String name, String key, Object defaultValue) {
        // getAll returns values of any stored type, so a key stored by other code as an int comes
        // back as an Integer.
        Object value = getPreferences(name).getAll().get(key);
        return value != null ? value : defaultValue;
    }

    public void put(String name, String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // get right after it already sees the new string.
        getPreferences(name).edit().putString(key, value).apply();
    }
}
