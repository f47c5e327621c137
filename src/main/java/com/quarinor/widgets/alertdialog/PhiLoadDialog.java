/*
 * Shows a loading dialog that starts as a bare spinner and switches to a text row with its own
 * background when a title or message was set before the first show(). onCreate inflates the
 * layout, then initView collects the views and loads one animation that both indicator images
 * share. initData then decides which rows are visible. show() starts that animation on whichever
 * indicator is visible, dismiss() cancels it, and losing window focus dismisses the dialog.
 * swithToast turns an already created dialog into a timed text notice that dismisses itself.
 */
package com.quarinor.widgets.alertdialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.widgets.R;

public class PhiLoadDialog extends PhiAlertDialog {

    private ImageView mLoading;
    private LinearLayout mRl_progress_dialog;
    /**
     * This one Animation instance is shared by mLoading and mIv_loadingImageView, and show()
     * attaches it to only one of them.
     */
    private Animation mHyperspaceJumpAnimation;
    private String mMessage;
    private RelativeLayout mRl_loading_title;
    private TextView mTv_loading_title;
    private ImageView mIv_loadingImageView;
    private RelativeLayout mRl_loading_message;
    private TextView mTv_loading_message;
    private String mTitle;
    private Context mContext;

    public PhiLoadDialog(Context context) {
        super(context);
        mContext = context;
    }

    public PhiLoadDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public PhiLoadDialog(Context context, boolean isAnimation) {
        super(context, new Activity(), new RelativeLayout(context), isAnimation);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_layout);
        initView();
        initData();
    }

    private void initView() {
        mIv_loadingImageView = (ImageView) findViewById(R.id.iv_loadingImageView);
        mRl_loading_title = (RelativeLayout) findViewById(R.id.rl_loading_title);
        mRl_loading_message = (RelativeLayout) findViewById(R.id.rl_loading_message);
        mTv_loading_title = (TextView) findViewById(R.id.tv_loading_title);
        mTv_loading_message = (TextView) findViewById(R.id.tv_loading_message);
        mRl_progress_dialog = (LinearLayout) findViewById(R.id.rl_progress_dialog);
        mLoading = (ImageView) findViewById(R.id.loading);
        mHyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progressdialog_load_animation);
    }

    private void initData() {
        // The title and the message each hide the spinner and show their own row. When both are
        // set, the message block runs second, so its background wins while both rows stay visible.
        if (mTitle != null && mTitle.length() > 0) {
            mLoading.setVisibility(View.GONE);
            mRl_progress_dialog.setBackground(mContext.getResources().getDrawable(R.drawable.dialog_load_bg2));
            mRl_loading_title.setVisibility(View.VISIBLE);
            mTv_loading_title.setText(mTitle);
        }
        if (mMessage != null && mMessage.length() > 0) {
            mLoading.setVisibility(View.GONE);
            mRl_progress_dialog.setBackground(mContext.getResources().getDrawable(R.drawable.dialog_load_bg));
            mRl_loading_message.setVisibility(View.VISIBLE);
            mTv_loading_message.setText(mMessage);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any loss of window focus, such as another window taking it, dismisses this dialog.
        if (!hasFocus) {
            dismiss();
        }
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    /**
     * This needs the views created in onCreate, so it works only after the dialog has been shown
     * once. Both indicator images are stopped and hidden and the message row shows the text. The
     * dismiss is posted on a Handler for the calling thread, so that thread needs a Looper.
     */
    public void swithToast(String text, int duration) {
        ImageView iv_loadingImageView = (ImageView) findViewById(R.id.iv_loadingImageView);
        TextView tv_loading_message = (TextView) findViewById(R.id.tv_loading_message);
        iv_loadingImageView.clearAnimation();
        iv_loadingImageView.setVisibility(View.GONE);
        // Shown without a message, the text row is hidden and the plain spinner runs instead.
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
        mRl_loading_message.setVisibility(View.VISIBLE);
        tv_loading_message.setText(text);
        Handler handler = new Handler();
        // Durations below 100 ms fall back to 2000 ms: 0 or 50 gives 2000 ms, while 100 stays 100
        // ms.
        if (duration < 100) {
            duration = 2000;
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                dismiss();
            }
        }, duration);
    }

    @Override
    public void show() {
        super.show();
        // Visibility is checked after super.show(), because the first show() runs onCreate and
        // initData, which set it. A visible message row animates its own image instead of the bare
        // spinner.
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.startAnimation(mHyperspaceJumpAnimation);
        } else if (mRl_loading_message.getVisibility() == View.VISIBLE) {
            mIv_loadingImageView.startAnimation(mHyperspaceJumpAnimation);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the shared animation after dismissing. show() starts it again on the next display.
        // It is null until the first show() has created the views.
        if (mHyperspaceJumpAnimation != null && mHyperspaceJumpAnimation.hasStarted()) {
            mHyperspaceJumpAnimation.cancel();
        }
    }
}
