/*
 * Non-instantiable holder of one static hook that each click handler in this package calls before
 * its own work. It passes the clicked view to the click-logging utility only while the config
 * manager says user-operation logging is needed.
 */
package com.quarinor.widgets.memberdialog;

import android.view.View;

import me.ele.dogger.lancet.DogeViewHookUtil;
import me.ele.dogger.utils.ConfigManager;
import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.ImplementedInterface;
import me.ele.lancet.base.annotations.Insert;

/**
 * Reports clicks to the user operation log when it is enabled.
 */
final class OnClickListenerHook {
    /**
     * Private so the class is used only through its static method.
     */
    private OnClickListenerHook() {
    }

    @ImplementedInterface(
            scope = Scope.LEAF,
            value = "android.view.View$OnClickListener"
    )
    @Insert("onClick")
    static void hookOnClick(View view) {
        // The flag is checked on every click, so a config change applies from the next click on.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            DogeViewHookUtil.hookClick(view);
        }
    }
}
