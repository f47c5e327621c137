package android.support.v7.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Every lifecycle, show and dismiss override below goes through the matching hook in
 * AppCompatDialogFragment$_lancet. The hook logs, then calls the $___twin___ method, and that twin
 * is the only path to the superclass code.
 */
public class AppCompatDialogFragment extends DialogFragment {
    @Override // android.support.v4.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(getContext(), getTheme());
    }

    @Override // android.support.v4.app.DialogFragment
    public void setupDialog(Dialog dialog, int style) {
        // Only an AppCompatDialog gets this handling; any other dialog is passed to the superclass
        // setup.
        if (dialog instanceof AppCompatDialog) {
            AppCompatDialog appCompatDialog = (AppCompatDialog) dialog;
            // Styles 1 and 2 only request window feature 1, and style 3 also adds flags 24 to the
            // window first. Any other style returns with neither step and without calling the
            // superclass.
            switch (style) {
                case 1:
                case 2:
                    break;
                case 3:
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.addFlags(24);
                    break;
                default:
                    return;
            }
            appCompatDialog.supportRequestWindowFeature(1);
            return;
        }
        super.setupDialog(dialog, style);
    }

    /**
     * Each twin must keep calling super. Without it the hooks would skip the superclass, and the
     * support Fragment reports a missing super call in lifecycle methods such as onCreate.
     */
    final void dismiss$___twin___() {
        super.dismiss();
    }

    @Override // android.support.v4.app.DialogFragment
    public void dismiss() {
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_dismissSupportDialogFragment(this);
    }

    final void dismissAllowingStateLoss$___twin___() {
        super.dismissAllowingStateLoss();
    }

    @Override // android.support.v4.app.DialogFragment
    public void dismissAllowingStateLoss() {
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_dismissAllowingSupportDialogFragment(this);
    }

    final void onCreate$___twin___(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override // android.support.v4.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_supportFragOnCreate(this, savedInstanceState);
    }

    final View onCreateView$___twin___(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_onSupportFragCreateView(this, inflater, container, savedInstanceState);
    }

    final void onHiddenChanged$___twin___(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override // android.support.v4.app.Fragment
    public void onHiddenChanged(boolean hidden) {
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_supportFragOnHiddenChanged(this, hidden);
    }

    final void onPause$___twin___() {
        super.onPause();
    }

    @Override // android.support.v4.app.Fragment
    public void onPause() {
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_supportFragOnPause(this);
    }

    final void onResume$___twin___() {
        super.onResume();
    }

    @Override // android.support.v4.app.Fragment
    public void onResume() {
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_supportFragOnResume(this);
    }

    final void onStart$___twin___() {
        super.onStart();
    }

    @Override // android.support.v4.app.Fragment
    public void onStart() {
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_supportFragOnStart(this);
    }

    final void onStop$___twin___() {
        super.onStop();
    }

    @Override // android.support.v4.app.Fragment
    public void onStop() {
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_supportFragOnStop(this);
    }

    final void show$___twin___(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override // android.support.v4.app.DialogFragment
    public void show(FragmentManager manager, String tag) {
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_showSupportDialogFragment(this, manager, tag);
    }
}
