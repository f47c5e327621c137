/*
 * Stores lists as JSON strings in one private SharedPreferences file, under keys chosen by
 * callers. init must run before getList or setList, because both use the static preferences that
 * init sets.
 */
package me.ele.dogger.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Doge的本地缓存，列表以Gson字符串保存在SharedPreferences中
 */
public class ReferencesUtil {

    private static final String SP_NAME = "doge_references";

    private static SharedPreferences sPreferences;
    private static final Gson GSON = new Gson();

    public static void init(Context context) {
        sPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    // 没有缓存时返回null
    public static <T> List<T> getList(String key, Type type) {
        // A null default separates a key that was never stored from a stored value.
        String json = sPreferences.getString(key, null);
        if (json == null) {
            return null;
        }
        // type must describe the full list type, such as a TypeToken of List<DogeTask>; with a raw
        // List, Gson does not build the elements as T.
        return GSON.fromJson(json, type);
    }

    public static <T> void setList(String key, List<T> list) {
        // apply writes in the background: getList sees the new value at once, while it may reach
        // disk later.
        sPreferences.edit().putString(key, GSON.toJson(list)).apply();
    }
}
