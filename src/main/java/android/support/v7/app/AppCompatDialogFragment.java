/*
 * A DialogFragment that builds an AppCompatDialog with the fragment's theme and applies window
 * styles through it. Each show, dismiss and lifecycle override forwards to a static hook in
 * AppCompatDialogFragment$_lancet. That hook may log, then calls back into the matching final
 * $___twin___ method, which is the only place the superclass method is invoked. Editing an
 * override without keeping this round trip drops the superclass behaviour.
 */
package android.support.v7.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class AppCompatDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the fragment's context and the theme id returned by getTheme().
        return new AppCompatDialog(getContext(), getTheme());
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Any other dialog, such as one returned by a subclass's onCreateDialog, falls through to
        // the superclass setup.
        if (dialog instanceof AppCompatDialog) {
            AppCompatDialog appCompatDialog = (AppCompatDialog) dialog;
            // STYLE_NO_TITLE and STYLE_NO_FRAME only request FEATURE_NO_TITLE, and STYLE_NO_INPUT
            // also makes the window not focusable and not touchable first. Any other style returns
            // with neither step and without calling the superclass.
            switch (style) {
                case STYLE_NO_TITLE:
                case STYLE_NO_FRAME:
                    break;
                case STYLE_NO_INPUT:
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    break;
                default:
                    return;
            }
            appCompatDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            return;
        }
        super.setupDialog(dialog, style);
    }

    /**
     * Package-private and final so the hook class in the same package can reach
     * DialogFragment.dismiss without re-entering the override.
     */
    final void dismiss$___twin___() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // The hook calls dismiss$___twin___ back; adding super.dismiss() here too would run the
        // superclass dismiss twice.
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_dismissSupportDialogFragment(this);
    }

    final void dismissAllowingStateLoss$___twin___() {
        super.dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_dismissAllowingSupportDialogFragment(this);
    }

    final void onCreate$___twin___(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // savedInstanceState is handed to the hook, which forwards it unchanged to the superclass
        // onCreate.
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_supportFragOnCreate(this, savedInstanceState);
    }

    final View onCreateView$___twin___(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the hook's result, which is the superclass view with the observe tag set when it
        // is non-null.
        return AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_onSupportFragCreateView(this, inflater, container, savedInstanceState);
    }

    final void onHiddenChanged$___twin___(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_supportFragOnHiddenChanged(this, hidden);
    }

    final void onPause$___twin___() {
        super.onPause();
    }

    @Override
    public void onPause() {
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_supportFragOnPause(this);
    }

    final void onResume$___twin___() {
        super.onResume();
    }

    @Override
    public void onResume() {
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_supportFragOnResume(this);
    }

    final void onStart$___twin___() {
        super.onStart();
    }

    @Override
    public void onStart() {
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_supportFragOnStart(this);
    }

    final void onStop$___twin___() {
        super.onStop();
    }

    @Override
    public void onStop() {
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_supportFragOnStop(this);
    }

    final void show$___twin___(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Showing goes through the hook as well, so show is logged before the superclass adds the
        // fragment.
        AppCompatDialogFragment$_lancet.me_ele_dogger_lancet_DogeHook_showSupportDialogFragment(this, manager, tag);
    }
}
