/*
 * Weaves logging into third-party and framework methods at build time with Lancet: each hook runs
 * its recording code and then hands control to the target's own body through Origin, so the hooked
 * behaviour is kept. KLog and TrojanLog calls are copied into the app's log unconditionally. Each
 * OkHttpClient.Builder.build call gets an event listener factory installed before the real build.
 * Clicks, platform and support Fragment lifecycle callbacks, and Dialog and DialogFragment
 * show/hide/dismiss calls are recorded only while ConfigManager's user-operation flag is on, and
 * that flag is queried on each call rather than cached here.
 */
package me.ele.dogger.lancet;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

import me.ele.dogger.DogeLogUtil;
import me.ele.dogger.utils.ConfigManager;
import me.ele.lancet.base.Origin;
import me.ele.lancet.base.Scope;
import me.ele.lancet.base.This;
import me.ele.lancet.base.annotations.ImplementedInterface;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;
import me.ele.trojan.Trojan;

import okhttp3.OkHttpClient;

/**
 * 1.拦截Trojan、Klog相关日志
 * 2.拦截view事件、fragment、dialog
 * 3.拦截网络层（DogeOkHttpLogEventListener）
 */

@SuppressWarnings("unused")
public class DogeHook {

    @Insert(value = "printLog")
    @TargetClass(value = "com.socks.library.KLog")
    public static void printLog(int level, String tag, Object... msg) {
        // Collects the toString of each non-null argument; null entries are dropped rather than
        // logged as "null", and a null varargs array yields an empty list. For example,
        // printLog(1, "t", "a", null, 3) logs ["a", "3"] under "t".
        List<String> msgList = new LinkedList<>();
        if (msg != null) {
            for (Object anArgs : msg) {
                if (anArgs != null) {
                    msgList.add(anArgs.toString());
                }
            }
        }
        // A null or empty tag falls back to "KLog", so untagged messages still share one group.
        if (!TextUtils.isEmpty(tag)) {
            DogeLogUtil.log(tag, msgList);
        } else {
            DogeLogUtil.log("KLog", msgList);
        }
        // Runs KLog's own printLog body after the copy, so its normal output is unchanged; this
        // copy ignores the user-operation flag.
        Origin.callVoid();
    }

    @Insert(value = "log")
    @TargetClass(value = "me.ele.trojan.support.TrojanLog")
    public static void trojanLog(String tag, int mode, String msg, boolean danger) {
        // Records are grouped under the fixed tag "Trojan", and the original tag is passed as a
        // separate argument.
        Trojan.log(danger, "Trojan", tag, msg);
        // Runs TrojanLog's original log body after recording; the mode argument is not forwarded
        // to Trojan.log.
        Origin.callVoid();
    }

    @TargetClass(value = "okhttp3.OkHttpClient$Builder")
    @Insert("build")
    public OkHttpClient build() {
        // This.get() is the Builder whose build is being called. The factory has to be set before
        // Origin.call() runs the real build, because the client copies the builder's settings when
        // it is constructed; it also replaces any listener factory set earlier on the same
        // builder.
        OkHttpClient.Builder builder = (OkHttpClient.Builder) This.get();
        builder.eventListenerFactory(DogeOkHttpLogEventListener.FACTORY);
        // Returns the client created by the original build, now carrying the listener factory.
        return (OkHttpClient) Origin.call();
    }

    /**
     * view 的点击，形式多样
     */

    @ImplementedInterface(value = "android.view.View$OnClickListener", scope = Scope.LEAF)
    @Insert(value = "onClick")
    public void onClick(View view) {
        // Applies to leaf implementations of View.OnClickListener. The click is recorded before
        // the listener's own onClick runs, so the log entry comes before any effects of the click.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            DogeViewHookUtil.hookClick(view);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "doClick")
    @TargetClass(value = "butterknife.internal.DebouncingOnClickListener", scope = Scope.LEAF)
    public void doClick(View view) {
        // Same recording for leaf subclasses of ButterKnife's DebouncingOnClickListener through
        // doClick; mayCreateSuper makes a subclass that lacks its own doClick still receive a hook
        // that calls up to the inherited one.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            DogeViewHookUtil.hookClick(view);
        }
        Origin.callVoid();
    }

    /**
     * android.app.Fragment&android.support.v4.app.Fragment
     * onCreateView回调，给根布局打上fragment信息的tag
     */
    @Insert(mayCreateSuper = true, value = "onCreateView")
    @TargetClass(value = "android.app.Fragment", scope = Scope.LEAF)
    public View onFragCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The original onCreateView must run first because the root view exists only after it
        // returns; a fragment that returns null gets no tag.
        View view = (View) Origin.call();
        if (view != null) {
            // Stores the fragment info on the root view under a fixed integer key, so any code
            // reading it back must use the same key.
            view.setTag(-1894632362, DogeViewHookUtil.getFragmentInfo((Fragment) This.get()));
        }
        return view;
    }

    @Insert(mayCreateSuper = true, value = "onCreateView")
    @TargetClass(value = "android.support.v4.app.Fragment", scope = Scope.LEAF)
    public View onSupportFragCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Support-library fragments form a separate class hierarchy, so they need their own hook
        // and their own cast before the same tagging.
        View view = (View) Origin.call();
        if (view != null) {
            view.setTag(-1894632362,
                    DogeViewHookUtil.getSupportFragInfo((android.support.v4.app.Fragment) This.get()));
        }
        return view;
    }

    /**
     * Fragment生命周期
     */
    @Insert(mayCreateSuper = true, value = "onCreate")
    @TargetClass(value = "android.app.Fragment", scope = Scope.LEAF)
    public void fragOnCreate(Bundle savedInstanceState) {
        // Each lifecycle hook logs a two-entry record under "FLife": the fragment's runtime class
        // name, taken from This.get() so subclasses report their own name, and the callback. A
        // fresh start gives ["HomeFragment", "onCreate:Bundle=null"], while a restore gives
        // "onCreate:Bundle!=null".
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("onCreate:Bundle" + (savedInstanceState == null ? "=null" : "!=null"));
            DogeLogUtil.log("FLife", msgList);
        }
        // Logging comes before the original onCreate, so the record exists even if that body
        // throws.
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "onCreate")
    @TargetClass(value = "android.support.v4.app.Fragment", scope = Scope.LEAF)
    public void supportFragOnCreate(Bundle savedInstanceState) {
        // Mirrors the platform onCreate hook for support fragments, including the saved-state
        // marker.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("onCreate:Bundle" + (savedInstanceState == null ? "=null" : "!=null"));
            DogeLogUtil.log("FLife", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "onStart")
    @TargetClass(value = "android.app.Fragment", scope = Scope.LEAF)
    public void fragOnStart() {
        // Records onStart before the fragment's own onStart body runs.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("onStart");
            DogeLogUtil.log("FLife", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "onStart")
    @TargetClass(value = "android.support.v4.app.Fragment", scope = Scope.LEAF)
    public void supportFragOnStart() {
        // Support-library counterpart of the onStart record.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("onStart");
            DogeLogUtil.log("FLife", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "onResume")
    @TargetClass(value = "android.app.Fragment", scope = Scope.LEAF)
    public void fragOnResume() {
        // Records onResume for platform fragments.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("onResume");
            DogeLogUtil.log("FLife", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "onResume")
    @TargetClass(value = "android.support.v4.app.Fragment", scope = Scope.LEAF)
    public void supportFragOnResume() {
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("onResume");
            DogeLogUtil.log("FLife", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "onPause")
    @TargetClass(value = "android.app.Fragment", scope = Scope.LEAF)
    public void fragOnPause() {
        // Records onPause before the original body, so the entry precedes any teardown done there.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("onPause");
            DogeLogUtil.log("FLife", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "onPause")
    @TargetClass(value = "android.support.v4.app.Fragment", scope = Scope.LEAF)
    public void supportFragOnPause() {
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("onPause");
            DogeLogUtil.log("FLife", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "onHiddenChanged")
    @TargetClass(value = "android.app.Fragment", scope = Scope.LEAF)
    public void fragOnHiddenChanged(boolean hidden) {
        // Only the callback name is recorded; the hidden argument is not part of the entry.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("onHiddenChanged");
            DogeLogUtil.log("FLife", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "onHiddenChanged")
    @TargetClass(value = "android.support.v4.app.Fragment", scope = Scope.LEAF)
    public void supportFragOnHiddenChanged(boolean hidden) {
        // Support-library counterpart of the onHiddenChanged record, with the same two entries.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("onHiddenChanged");
            DogeLogUtil.log("FLife", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "onStop")
    @TargetClass(value = "android.app.Fragment", scope = Scope.LEAF)
    public void fragOnStop() {
        // Records onStop for platform fragments.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("onStop");
            DogeLogUtil.log("FLife", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "onStop")
    @TargetClass(value = "android.support.v4.app.Fragment", scope = Scope.LEAF)
    public void supportFragOnStop() {
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("onStop");
            DogeLogUtil.log("FLife", msgList);
        }
        Origin.callVoid();
    }

    /**
     * dialog的show hide dismiss
     */

    @Insert(mayCreateSuper = true, value = "show")
    @TargetClass(value = "android.app.Dialog", scope = Scope.LEAF)
    public void showDialog() {
        // Dialog records go under "Dialog" as the class name plus the action. Because of the LEAF
        // scope and mayCreateSuper, custom Dialog subclasses are hooked even when they do not
        // override show.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("show");
            DogeLogUtil.log("Dialog", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "hide")
    @TargetClass(value = "android.app.Dialog", scope = Scope.LEAF)
    public void hideDialog() {
        // Records hide separately from dismiss, so a hidden but still-attached dialog can be told
        // apart in the log.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("hide");
            DogeLogUtil.log("Dialog", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "dismiss")
    @TargetClass(value = "android.app.Dialog", scope = Scope.LEAF)
    public void dismissDialog() {
        // Records dismiss for Dialog subclasses before the original dismiss runs.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("dismiss");
            DogeLogUtil.log("Dialog", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "show")
    @TargetClass(value = "android.app.DialogFragment", scope = Scope.LEAF)
    public void showDialogFragment(FragmentManager manager, String tag) {
        // The FragmentManager overload of DialogFragment.show logs the same "show" action as
        // Dialog.show, so the two are told apart only by class name.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("show");
            DogeLogUtil.log("Dialog", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "show")
    @TargetClass(value = "android.app.DialogFragment", scope = Scope.LEAF)
    public int showDialogFragment(FragmentTransaction transaction, String tag) {
        // This overload returns a value, the back-stack id from committing the transaction, so it
        // continues through Origin.call() instead of callVoid.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("show");
            DogeLogUtil.log("Dialog", msgList);
        }
        // Unboxes the original's Integer result and returns it, keeping the caller's value
        // unchanged.
        return (Integer) Origin.call();
    }

    @Insert(mayCreateSuper = true, value = "show")
    @TargetClass(value = "android.support.v4.app.DialogFragment", scope = Scope.LEAF)
    public void showSupportDialogFragment(android.support.v4.app.FragmentManager manager, String tag) {
        // Support-library FragmentManager overload, recorded the same way as the platform one.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("show");
            DogeLogUtil.log("Dialog", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "show")
    @TargetClass(value = "android.support.v4.app.DialogFragment", scope = Scope.LEAF)
    public int showSupportDialogFragment(android.support.v4.app.FragmentTransaction transaction, String tag) {
        // The support FragmentTransaction overload also returns an int, so it uses Origin.call()
        // like the platform version.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("show");
            DogeLogUtil.log("Dialog", msgList);
        }
        return (Integer) Origin.call();
    }

    @Insert(mayCreateSuper = true, value = "dismiss")
    @TargetClass(value = "android.app.DialogFragment", scope = Scope.LEAF)
    public void dismissDialogFragment() {
        // Records dismiss for platform DialogFragments.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("dismiss");
            DogeLogUtil.log("Dialog", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "dismiss")
    @TargetClass(value = "android.support.v4.app.DialogFragment", scope = Scope.LEAF)
    public void dismissSupportDialogFragment() {
        // Records dismiss for support DialogFragments.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("dismiss");
            DogeLogUtil.log("Dialog", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "dismissAllowingStateLoss")
    @TargetClass(value = "android.app.DialogFragment", scope = Scope.LEAF)
    public void dismissAllowingDialogFragment() {
        // dismissAllowingStateLoss is a separate entry point from dismiss, so it needs its own
        // hook to be recorded, and its action name is logged as is.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("dismissAllowingStateLoss");
            DogeLogUtil.log("Dialog", msgList);
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true, value = "dismissAllowingStateLoss")
    @TargetClass(value = "android.support.v4.app.DialogFragment", scope = Scope.LEAF)
    public void dismissAllowingSupportDialogFragment() {
        // Support-library counterpart of the dismissAllowingStateLoss record.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> msgList = new LinkedList<>();
            msgList.add(This.get().getClass().getName());
            msgList.add("dismissAllowingStateLoss");
            DogeLogUtil.log("Dialog", msgList);
        }
        Origin.callVoid();
    }
}
