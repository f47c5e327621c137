/*
 * Shows a full-width birthday picker at the bottom of an activity, with OK and Cancel buttons. The
 * constructor inflates the layout and wires the buttons, so the chainable setters work on the
 * spinner right after construction. showAtBottom dims the activity window to 0.6 alpha, and every
 * dismissal, whether by button, outside touch or back key, goes through onDismiss, which restores
 * full alpha. OK hands the spinner's current value to the listener, if one is set, and then
 * dismisses.
 */
package com.quarinor.widgets.birthday;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quarinor.widgets.R;

import java.lang.ref.WeakReference;

import me.ele.dogger.lancet.DogeViewHookUtil;
import me.ele.dogger.utils.ConfigManager;

/*
 *  日期选择控件窗口
 */

public class PhiBirthdayPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener {

    /**
     * Held weakly so an open popup does not keep the activity alive; every use checks get() for
     * null first.
     */
    private WeakReference<Activity> mActivity;
    private BirthdaySpinnerView mBirthdayView;

    private OnBirthdaySelectedListener mListener;

    public PhiBirthdayPopupWindow(Activity context) {
        super(context);

        mActivity = new WeakReference<>(context);

        initView();
    }

    private void initView() {

        if (mActivity.get() == null) {
            return;
        }

        Activity context = mActivity.get();

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_select_birthday, null);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 背景透明
        setBackgroundDrawable(new ColorDrawable());
        // A non-null background together with outside-touchable and focusable lets a touch outside
        // the popup, or the back key, dismiss it.
        setOutsideTouchable(true);
        setFocusable(true);

        //设置动画
        setAnimationStyle(R.style.anim_popup_bottombar);

        // Registering itself means brightness is restored on every path that dismisses the popup,
        // not only the two buttons.
        setOnDismissListener(this);

        contentView.findViewById(R.id.ok_action).setOnClickListener(this);
        contentView.findViewById(R.id.cancel_action).setOnClickListener(this);

        // Both chainable setters and the OK handler dereference this view, so they rely on
        // initView having reached this line.
        mBirthdayView = (BirthdaySpinnerView) contentView.findViewById(R.id.birthday_spinner);
    }

    public PhiBirthdayPopupWindow setSelectedItemColor(int color) {

        mBirthdayView.setSelectedItemColor(color);

        return this;
    }

    public PhiBirthdayPopupWindow setBirthdayValue(String currentValue) {

        mBirthdayView.setCurrentValue(currentValue);

        return this;
    }

    public PhiBirthdayPopupWindow setOnBirthdaySelectedListener(OnBirthdaySelectedListener listener) {
        mListener = listener;

        return this;
    }

    public void showAtBottom() {
        if (mActivity.get() == null) {
            return;
        }

        // The dim is applied before showing. The decor view is only an anchor for the window
        // token, and offsets 0,0 with BOTTOM put the popup flush at the screen's bottom edge.
        setAlpha(0.6f);
        showAtLocation(mActivity.get().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    // 弹窗消失，屏幕变亮
    @Override
    public void onDismiss() {

        if (mActivity.get() == null) {
            return;
        }

        setAlpha(1.0f);
    }

    // 设置屏幕透明度
    private void setAlpha(float alpha) {
        // Callers check that the activity still exists before calling. The current attributes are
        // read, only alpha is changed, and they are written back so the window manager applies the
        // new value.
        Window window = mActivity.get().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = alpha;
        window.setAttributes(layoutParams);
    }

    // 按钮点击事件
    @Override
    public void onClick(View v) {
        // Click logging is optional and runs before the button is handled.
        if (ConfigManager.getInstance().isNeedUserOperateLog()) {
            DogeViewHookUtil.hookClick(v);
        }
        int id = v.getId();
        if (id == R.id.ok_action) {
            // The listener receives the value before dismiss() runs, so it sees the selection
            // while the window is still showing.
            String value = mBirthdayView.getCurrentValue();
            if (mListener != null) {
                mListener.onBirthdaySelected(value);
            }
            dismiss();
        } else if (id == R.id.cancel_action) {
            dismiss();
        }
    }

    public interface OnBirthdaySelectedListener {
        void onBirthdaySelected(String birthday);
    }
}
