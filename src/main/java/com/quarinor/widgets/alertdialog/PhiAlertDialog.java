package com.quarinor.widgets.alertdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.RelativeLayout;

import com.quarinor.widgets.R;

/**
 * Base of the widget dialogs: a floating dialog without a title on a transparent window, so the
 * subclass layout draws its own background.
 */
public class PhiAlertDialog extends Dialog {

    public PhiAlertDialog(Context context) {
        super(context, R.style.PhiAlertDialog);
    }

    public PhiAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The activity and layout are the caller's backdrop and are left as they are. isAnimation
     * chooses between the dialog's window animation and none.
     */
    public PhiAlertDialog(Context context, Activity activity, RelativeLayout layout, boolean isAnimation) {
        super(context, isAnimation ? R.style.PhiAlertDialog : R.style.PhiAlertDialog_NoAnimation);
    }
}
