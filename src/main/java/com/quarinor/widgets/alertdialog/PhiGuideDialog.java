/*
 * Shows a two-button guide dialog whose title, message, button labels, text colors and callbacks
 * are stored by setters and applied only when onCreate runs, so they must be set before the first
 * show(). onCreate inflates the layout. initView then either places a caller-supplied content view
 * or keeps the built-in title and message and sizes the container. initData copies the stored
 * strings and colors into the views, and initEvent wires both buttons to the stored callbacks. The
 * listener fields are read at click time, so replacing a listener after showing still takes
 * effect.
 */
package com.quarinor.widgets.alertdialog;

import android.content.Context;
import android.os.Bundle;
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

public class PhiGuideDialog extends PhiAlertDialog {
    private TextView titleTv;
    private TextView messageTv;
    private Button right;
    private Button left;
    private String titleStr;
    private String messageStr;
    private String rightStr;
    private String leftStr;
    /**
     * These hold resolved color values, not resource ids, and 0 means no override, so a color that
     * resolves to 0 is treated as unset and leaves the layout's text color.
     */
    private int mLeftTextColor = 0;
    private int mRightTextColor = 0;
    /**
     * This is the optional custom body from setContentPanel; when it is non-null it replaces the
     * title and message area, and those two TextViews are never looked up.
     */
    private View mContentView;
    private Context mContext;

    private RelativeLayout mContentPanel;
    private RelativeLayout mRl_delete_dialog;

    private View mDivide;

    public PhiGuideDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Callback for clicks on the right button.
     */
    public interface onRightGuideOnclickListener {
        void onRightGuideClick();
    }

    onRightGuideOnclickListener rightOnclickListener;

    /**
     * A null label keeps any label set earlier, while the listener is always replaced, so passing
     * a null listener clears it. The label reaches the button only if this runs before onCreate.
     */
    public void setRightGuideOnclickListener(String str, onRightGuideOnclickListener onrightOnclickListener) {
        if (str != null) {
            rightStr = str;
        }
        rightOnclickListener = onrightOnclickListener;
    }

    /**
     * color is a color resource id resolved right away through the context's resources; 0 skips
     * resolving and keeps the previously stored color.
     */
    public void setRightGuideOnclickListener(String str, int color,
                                             onRightGuideOnclickListener onrightOnclickListener) {
        if (str != null) {
            rightStr = str;
        }
        if (color != 0) {
            mRightTextColor = mContext.getResources().getColor(color);
        }
        rightOnclickListener = onrightOnclickListener;
    }


    /**
     * Callback for clicks on the left button.
     */
    public interface onLeftGuideOnclickListener {
        void onLeftGuideClick();
    }

    onLeftGuideOnclickListener leftOnclickListener;

    /**
     * As with the right button, a null label keeps the earlier one, and initData reads the label
     * once.
     */
    public void setLeftGuideOnclickListener(String str, onLeftGuideOnclickListener onleftOnclickListener) {
        if (str != null) {
            leftStr = str;
        }
        leftOnclickListener = onleftOnclickListener;
    }

    public void setLeftGuideOnclickListener(String str, int color,
                                            onLeftGuideOnclickListener onleftOnclickListener) {
        if (str != null) {
            leftStr = str;
        }
        if (color != 0) {
            mLeftTextColor = mContext.getResources().getColor(color);
        }
        leftOnclickListener = onleftOnclickListener;
    }

    /**
     * This must be called before the first show(), because initView reads it once; once it is set,
     * the title and message setters have no visible effect.
     */
    public void setContentPanel(View view) {
        mContentView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must exist before initView's findViewById calls, and initView must run before
        // initData and initEvent because both use the button fields it fills.
        setContentView(R.layout.widgets_phidelete_dialog_layout);
        // initView later calls setCanceledOnTouchOutside(true), which in Android's Dialog also
        // turns cancelable back on, so after onCreate back presses and outside touches still
        // dismiss this dialog.
        setCancelable(false);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When user-operation logging is enabled, the clicked view goes to the hook before
                // the callback. Neither handler dismisses the dialog, so callbacks must do that
                // themselves.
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
        // A button becomes visible only when its label was set. The divider check sits in both
        // blocks so that whichever block runs second finds the other button visible and shows the
        // divider when both end up visible.
        if (rightStr != null) {
            right.setText(rightStr);
            right.setVisibility(View.VISIBLE);
            if (left.getVisibility() == View.VISIBLE) {
                mDivide.setVisibility(View.VISIBLE);
            }
        }
        if (leftStr != null) {
            left.setText(leftStr);
            left.setVisibility(View.VISIBLE);
            if (right.getVisibility() == View.VISIBLE) {
                mDivide.setVisibility(View.VISIBLE);
            }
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
        mRl_delete_dialog = (RelativeLayout) findViewById(R.id.rl_delete_dialog);
        mDivide = findViewById(R.id.divide);

        mContentPanel = (RelativeLayout) findViewById(R.id.rl_content_panel);
        setCanceledOnTouchOutside(true);

        // On the custom content path the panel's children are removed and the view fills it, the
        // outer container is fixed at 217dp and the panel at 160dp. titleTv and messageTv stay
        // null, so initData writes no title or message.
        if (mContentView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mContentPanel.removeAllViews();
            mContentPanel.addView(mContentView, params);
            ViewGroup.LayoutParams layoutParams = mRl_delete_dialog.getLayoutParams();
            layoutParams.height = SwitchUtils.dipToPx(217f, getContext());
            mRl_delete_dialog.setLayoutParams(layoutParams);

            layoutParams = mContentPanel.getLayoutParams();
            layoutParams.height = SwitchUtils.dipToPx(160f, getContext());
            mContentPanel.setLayoutParams(layoutParams);
            return;
        } else {
            titleTv = (TextView) findViewById(R.id.tv_title);
            messageTv = (TextView) findViewById(R.id.message);
            // Without a message, the container shrinks to 127dp and the title's top margin is
            // derived from its length instead of coming from the layout.
            if (messageStr == null || messageStr.length() <= 0) {
                ViewGroup.LayoutParams layoutParams = mRl_delete_dialog.getLayoutParams();
                layoutParams.height = SwitchUtils.dipToPx(127f, getContext());
                mRl_delete_dialog.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
                // A null title becomes "", which initData then writes into the TextView, replacing
                // any text the layout had.
                if (titleStr == null) {
                    titleStr = "";
                }
                // shift the title up by 7dp for every line of 13 characters
                int num = titleStr.length() / 13 + 1;
                // For example, a 20-character title gives num = 20/13 + 1 = 2, so the top margin
                // is 42 - 14 = 28dp; an empty title gives 35dp and a 26-character one gives 21dp.
                relLayoutParams
                    .setMargins(SwitchUtils.dipToPx(20f, getContext()), SwitchUtils.dipToPx(42 - 7 * num, getContext()),
                        SwitchUtils.dipToPx(20f, getContext()), 0);
                titleTv.setLayoutParams(relLayoutParams);
            }
        }
    }

    /**
     * The title is only stored: it must be set before the first show(), and it is ignored when a
     * content panel was supplied.
     */
    public void setTitle(String title) {
        this.titleStr = title;
    }

    public void setMessage(String message) {
        this.messageStr = message;
    }

    @Override
    public void show() {
        super.show();
        // The window attributes are read after super.show(), and the dim amount is set to 0.4 on
        // every show(), so it is reapplied each time.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.4f;
        getWindow().setAttributes(lp);
    }
}
