/*
 * Holds static hooks that AppCompatDialogFragment's overridden dialog and lifecycle methods
 * delegate to. When ConfigManager enables user-operation logging, each hook sends DogeLogUtil a
 * two-entry list under the tag "Dialog" or "FLife": the concrete class name, then the event name.
 * The hook then calls the matching $___twin___ method, which runs the superclass implementation.
 * The onCreateView hook logs nothing; instead it tags the returned root view with fragment info.
 * The annotations name the method and target class that each hook stands for.
 */
package android.support.v7.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

import me.ele.dogger.DogeLogUtil;
import me.ele.dogger.lancet.DogeViewHookUtil;
import me.ele.dogger.utils.ConfigManager;
import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

class AppCompatDialogFragment$_lancet {
    /**
     * Private constructor, so the class cannot be instantiated from outside and serves only as a
     * holder of static hooks.
     */
    private AppCompatDialogFragment$_lancet() {
    }

    @Insert(mayCreateSuper = true, value = "dismiss")
    @TargetClass(scope = Scope.LEAF, value = "android.support.v4.app.DialogFragment")
    static void me_ele_dogger_lancet_DogeHook_dismissSupportDialogFragment(AppCompatDialogFragment _this) {
        // The log entry is written before the superclass dismiss runs; the twin call below happens
        // whether or not logging is enabled.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> messageInfo = new LinkedList<>();
            // getClass() gives the runtime subclass, so a subclass of AppCompatDialogFragment is
            // logged under its own name.
            messageInfo.add(_this.getClass().getName());
            messageInfo.add("dismiss");
            DogeLogUtil.log("Dialog", messageInfo);
        }
        // Without this call the dialog would never be dismissed, because the dismiss override in
        // AppCompatDialogFragment does nothing but call this hook.
        _this.dismiss$___twin___();
    }

    @Insert(mayCreateSuper = true, value = "dismissAllowingStateLoss")
    @TargetClass(scope = Scope.LEAF, value = "android.support.v4.app.DialogFragment")
    static void me_ele_dogger_lancet_DogeHook_dismissAllowingSupportDialogFragment(AppCompatDialogFragment _this) {
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> messageInfo = new LinkedList<>();
            messageInfo.add(_this.getClass().getName());
            messageInfo.add("dismissAllowingStateLoss");
            DogeLogUtil.log("Dialog", messageInfo);
        }
        // Logged with its own event name, so dismiss and dismissAllowingStateLoss can be told
        // apart in the log.
        _this.dismissAllowingStateLoss$___twin___();
    }

    @Insert(mayCreateSuper = true, value = "onCreate")
    @TargetClass(scope = Scope.LEAF, value = "android.support.v4.app.Fragment")
    static void me_ele_dogger_lancet_DogeHook_supportFragOnCreate(AppCompatDialogFragment _this, Bundle bundle) {
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> messageInfo = new LinkedList<>();
            messageInfo.add(_this.getClass().getName());
            // Records only whether saved state exists, for example "onCreate:Bundle=null" when
            // savedInstanceState is null.
            messageInfo.add("onCreate:Bundle" + (bundle == null ? "=null" : "!=null"));
            DogeLogUtil.log("FLife", messageInfo);
        }
        _this.onCreate$___twin___(bundle);
    }

    @Insert(mayCreateSuper = true, value = "onCreateView")
    @TargetClass(scope = Scope.LEAF, value = "android.support.v4.app.Fragment")
    static View me_ele_dogger_lancet_DogeHook_onSupportFragCreateView(AppCompatDialogFragment _this, LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Unlike the other hooks, this one runs the superclass first, because the tag goes on the
        // view it returns; a null root is returned without a tag.
        View root = _this.onCreateView$___twin___(layoutInflater, viewGroup, bundle);
        if (root != null) {
            // The view is keyed by the dogger_sys_observe_tag resource id, so code that reads the
            // tag must use that same id.
            root.setTag(R.id.dogger_sys_observe_tag, DogeViewHookUtil.getSupportFragInfo(_this));
        }
        return root;
    }

    @Insert(mayCreateSuper = true, value = "onHiddenChanged")
    @TargetClass(scope = Scope.LEAF, value = "android.support.v4.app.Fragment")
    static void me_ele_dogger_lancet_DogeHook_supportFragOnHiddenChanged(AppCompatDialogFragment _this, boolean hidden) {
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> messageInfo = new LinkedList<>();
            messageInfo.add(_this.getClass().getName());
            // Only the event name is logged; the hidden flag is passed on but not recorded.
            messageInfo.add("onHiddenChanged");
            DogeLogUtil.log("FLife", messageInfo);
        }
        _this.onHiddenChanged$___twin___(hidden);
    }

    @Insert(mayCreateSuper = true, value = "onPause")
    @TargetClass(scope = Scope.LEAF, value = "android.support.v4.app.Fragment")
    static void me_ele_dogger_lancet_DogeHook_supportFragOnPause(AppCompatDialogFragment _this) {
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> messageInfo = new LinkedList<>();
            messageInfo.add(_this.getClass().getName());
            messageInfo.add("onPause");
            DogeLogUtil.log("FLife", messageInfo);
        }
        _this.onPause$___twin___();
    }

    @Insert(mayCreateSuper = true, value = "onResume")
    @TargetClass(scope = Scope.LEAF, value = "android.support.v4.app.Fragment")
    static void me_ele_dogger_lancet_DogeHook_supportFragOnResume(AppCompatDialogFragment _this) {
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> messageInfo = new LinkedList<>();
            messageInfo.add(_this.getClass().getName());
            messageInfo.add("onResume");
            DogeLogUtil.log("FLife", messageInfo);
        }
        _this.onResume$___twin___();
    }

    @Insert(mayCreateSuper = true, value = "onStart")
    @TargetClass(scope = Scope.LEAF, value = "android.support.v4.app.Fragment")
    static void me_ele_dogger_lancet_DogeHook_supportFragOnStart(AppCompatDialogFragment _this) {
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> messageInfo = new LinkedList<>();
            messageInfo.add(_this.getClass().getName());
            messageInfo.add("onStart");
            DogeLogUtil.log("FLife", messageInfo);
        }
        _this.onStart$___twin___();
    }

    @Insert(mayCreateSuper = true, value = "onStop")
    @TargetClass(scope = Scope.LEAF, value = "android.support.v4.app.Fragment")
    static void me_ele_dogger_lancet_DogeHook_supportFragOnStop(AppCompatDialogFragment _this) {
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> messageInfo = new LinkedList<>();
            messageInfo.add(_this.getClass().getName());
            messageInfo.add("onStop");
            DogeLogUtil.log("FLife", messageInfo);
        }
        _this.onStop$___twin___();
    }

    @Insert(mayCreateSuper = true, value = "show")
    @TargetClass(scope = Scope.LEAF, value = "android.support.v4.app.DialogFragment")
    static void me_ele_dogger_lancet_DogeHook_showSupportDialogFragment(AppCompatDialogFragment _this, FragmentManager fragmentManager, String tag) {
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            List<String> messageInfo = new LinkedList<>();
            messageInfo.add(_this.getClass().getName());
            messageInfo.add("show");
            DogeLogUtil.log("Dialog", messageInfo);
        }
        // The manager and tag are passed through unchanged; the tag is not logged.
        _this.show$___twin___(fragmentManager, tag);
    }
}
