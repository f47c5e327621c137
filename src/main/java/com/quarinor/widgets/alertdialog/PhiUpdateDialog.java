/*
 * Shows an update prompt with a right and a left button, built like the guide dialog but typed
 * with that dialog's callback interfaces and sized from dimension resources when custom content is
 * given. Setters store labels, colors, callbacks, title, message and an optional content view, and
 * onCreate applies them through initView, initData and initEvent, so they must be set before the
 * first show(). At the end of initView, customizeBeforeShow checks whether a left callback exists.
 * If there is none, it switches to the forced-update background and makes the dialog
 * non-cancelable. Callbacks are read again at each click, but the forced-update choice is made
 * only once.
 */
package com.quarinor.widgets.alertdialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.widgets.R;
import com.quarinor.widgets.utils.SwitchUtils;

import me.ele.dogger.lancet.DogeViewHookUtil;
import me.ele.dogger.utils.ConfigManager;

public class PhiUpdateDialog extends PhiAlertDialog {
    private TextView titleTv;
    private TextView messageTv;
    private Button right;
    private Button left;
    private String titleStr;
    private String messageStr;
    private String rightStr;
    private String leftStr;
    /**
     * These hold resolved color values, and 0 means keep the layout's text color.
     */
    private int mLeftTextColor = 0;
    private int mRightTextColor = 0;
    private View mContentView;
    private Context mContext;

    private RelativeLayout mContentPanel;
    private RelativeLayout mUpdateDialog;

    public PhiUpdateDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * This field is typed with PhiGuideDialog's interfaces, so the same listener objects work with
     * both dialogs.
     */
    PhiGuideDialog.onRightGuideOnclickListener rightOnclickListener;

    /**
     * A null label keeps the earlier one, while the listener is always replaced. The label reaches
     * the view only if this runs before onCreate, but the listener is read at click time.
     */
    public void setRightGuideOnclickListener(String str,
                                             PhiGuideDialog.onRightGuideOnclickListener onrightOnclickListener) {
        if (str != null) {
            rightStr = str;
        }
        rightOnclickListener = onrightOnclickListener;
    }

    /**
     * color is a resource id resolved right away; 0 leaves the stored color unchanged.
     */
    public void setRightGuideOnclickListener(String str, int color,
                                             PhiGuideDialog.onRightGuideOnclickListener onrightOnclickListener) {
        if (str != null) {
            rightStr = str;
        }
        if (color != 0) {
            mRightTextColor = mContext.getResources().getColor(color);
        }
        rightOnclickListener = onrightOnclickListener;
    }

    PhiGuideDialog.onLeftGuideOnclickListener leftOnclickListener;

    /**
     * This also decides the layout style. Leaving the listener null makes customizeBeforeShow apply
     * the forced-update background, even if a left label is set.
     */
    public void setLeftGuideOnclickListener(String str, PhiGuideDialog.onLeftGuideOnclickListener onleftOnclickListener) {
        if (str != null) {
            leftStr = str;
        }
        leftOnclickListener = onleftOnclickListener;
    }

    /**
     * As with the two-argument form, a null listener here also selects the forced-update style
     * when onCreate runs.
     */
    public void setLeftGuideOnclickListener(String str, int color,
                                            PhiGuideDialog.onLeftGuideOnclickListener onleftOnclickListener) {
        if (str != null) {
            leftStr = str;
        }
        if (color != 0) {
            mLeftTextColor = mContext.getResources().getColor(color);
        }
        leftOnclickListener = onleftOnclickListener;
    }

    /**
     * initView reads this once, and when it is set the title and message TextViews are not looked
     * up, so the title and message text are not shown.
     */
    public void setContentPanel(View view) {
        mContentView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_update_dialog_layout);
        // initView later calls setCanceledOnTouchOutside(true), which makes the dialog cancelable
        // again, so back and outside touches still dismiss it; customizeBeforeShow turns that off
        // for a forced update.
        setCancelable(false);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click passes the view to the logging hook when logging is enabled, then
                // calls the stored callback. No handler dismisses the dialog.
                if (ConfigManager.getInstance().isNeedUserOperateLog()) {
                    DogeViewHookUtil.hookClick(v);
                }
                if (rightOnclickListener != null) {
                    rightOnclickListener.onRightGuideClick();
                }
            }
        });

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfigManager.getInstance().isNeedUserOperateLog()) {
                    DogeViewHookUtil.hookClick(v);
                }
                if (leftOnclickListener != null) {
                    leftOnclickListener.onLeftGuideClick();
                }
            }
        });
    }

    private void initData() {
        if (titleTv != null && titleStr != null) {
            titleTv.setText(titleStr);
        }
        if (messageTv != null && messageStr != null) {
            messageTv.setText(messageStr);
        }
        // A button becomes visible only when its label was set; unlike the guide dialog, there is
        // no divider to manage.
        if (rightStr != null) {
            right.setText(rightStr);
            right.setVisibility(View.VISIBLE);
        }
        if (leftStr != null) {
            left.setText(leftStr);
            left.setVisibility(View.VISIBLE);
        }
        if (mLeftTextColor != 0) {
            left.setTextColor(mLeftTextColor);
        }
        if (mRightTextColor != 0) {
            right.setTextColor(mRightTextColor);
        }
    }

    private void initView() {
        right = (Button) findViewById(R.id.right);
        left = (Button) findViewById(R.id.left);
        mUpdateDialog = (RelativeLayout) findViewById(R.id.update_dialog);

        mContentPanel = (RelativeLayout) findViewById(R.id.rl_content_panel);
        setCanceledOnTouchOutside(true);

        // With custom content, both heights come from dimension resources. There is no early
        // return, so customizeBeforeShow still runs.
        if (mContentView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mContentPanel.removeAllViews();
            mContentPanel.addView(mContentView, params);
            ViewGroup.LayoutParams layoutParams = mUpdateDialog.getLayoutParams();
            layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.update_dialog_height);
            mUpdateDialog.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams panelParams = mContentPanel.getLayoutParams();
            panelParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.update_dialog_panel_height);
            mUpdateDialog.setLayoutParams(layoutParams);
            mContentPanel.setLayoutParams(panelParams);
        } else {
            titleTv = (TextView) findViewById(R.id.tv_title);
            messageTv = (TextView) findViewById(R.id.message);
            // This uses the same rule as the guide dialog: without a message the container becomes
            // 127dp, and for example a 13-character title gives num = 2 and a top margin of 28dp.
            if (messageStr == null || messageStr.length() <= 0) {
                ViewGroup.LayoutParams layoutParams = mUpdateDialog.getLayoutParams();
                layoutParams.height = SwitchUtils.dipToPx(127f, getContext());
                mUpdateDialog.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
                // A null title becomes "", so initData clears any text the layout had.
                if (titleStr == null) {
                    titleStr = "";
                }
                // shift the title up by 7dp for every line of 13 characters
                int num = titleStr.length() / 13 + 1;
                relLayoutParams
                    .setMargins(SwitchUtils.dipToPx(20f, getContext()), SwitchUtils.dipToPx(42 - 7 * num, getContext()),
                        SwitchUtils.dipToPx(20f, getContext()), 0);
                titleTv.setLayoutParams(relLayoutParams);
            }
        }
        // This is called after both branches, so the forced-update check runs with or without
        // custom content. Because it reads leftOnclickListener at this point, setting a left
        // listener after the first show() does not undo the forced style.
        customizeBeforeShow();
    }

    public void setTitle(String title) {
        this.titleStr = title;
    }

    public void setMessage(String message) {
        this.messageStr = message;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // The window is dimmed to 0.4 after each show(), so the amount is reapplied every time.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.4f;
        getWindow().setAttributes(lp);
    }

    // without a left button the update is forced: use the single-button background
    private void customizeBeforeShow() {
        Log.v("UpdateDialogDebug", "leftOnclickListener = " + leftOnclickListener);
        if (leftOnclickListener == null) {
            // Only the container background, the right button's background and cancelability
            // change. The left button keeps what initData gave it, so a left label set without a
            // listener still shows, and clicking it calls nothing.
            mUpdateDialog.setBackgroundResource(R.drawable.updated_bg_force);
            // A forced update is not dismissed by back or an outside touch.
            setCancelable(false);
            right.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public interface onLeftGuideOnclickListener {
        void onLeftGuideClick();
    }

    public interface onRightGuideOnclickListener {
        void onRightGuideClick();
    }

}
