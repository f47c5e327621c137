/*
 * Writes the seven activity lifecycle callbacks below into the Doge log. init registers one
 * callback object on the Application. Each callback builds a label for its event and passes the
 * activity and that label to log. log turns them into a two-item list, the class name and then the
 * label, and sends it under the shared tag.
 */
package me.ele.dogger.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

import me.ele.dogger.DogeLogUtil;

/**
 * @Description Activity生命周期日志，每条记录为[activity类名, 事件]，tag为"ALife"
 */
public class ActivityLifeHelper {

    /**
     * Call this once: every call registers another callback object, so two calls would log each
     * event twice. The context is used only to reach the Application, and activities are seen only
     * from the moment of registration.
     */
    public static void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // Records whether the activity is being rebuilt from saved state, for
                        // example "onCreate:Bundle!=null" when the system recreates it.
                        log(activity, "onCreate:Bundle" + (savedInstanceState == null ? "=null" : "!=null"));
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        log(activity, "onStart");
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        log(activity, "onResume");
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        log(activity, "onPause");
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        log(activity, "onStop");
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        log(activity, "onSaveInstanceState");
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        log(activity, "onDestroy");
                    }
                });
    }

    private static void log(Activity activity, String event) {
        // Order matters: the class name comes first, then the event, giving entries such as
        // [<activity class>, onResume]. getName gives the fully qualified name, with $ for nested
        // classes.
        List<String> msgList = new LinkedList<>();
        msgList.add(activity.getClass().getName());
        msgList.add(event);
        DogeLogUtil.log("ALife", msgList);
    }
}
