/*
 * Builds and shows a bottom-anchored dialog that lists members. The Builder writes the title and
 * adapter into its ContentHolder at once and stores buttons and listeners until create(). The
 * constructor wires the negative and positive buttons and the add-member area. Each of these
 * dismisses the dialog before calling the caller's listener, and item clicks dismiss only when
 * autoDismiss is set. addContent gives the list to the adapter, sizes the list view and scrolls
 * near the selected row; show displays the dialog unless it is already showing.
 */
package com.quarinor.widgets.memberdialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarinor.widgets.R;
import com.quarinor.widgets.utils.SwitchUtils;

import java.util.ArrayList;
import java.util.List;

public class PhiMemberDialog {
    Dialog mBottomDialog;

    private ContentHolder mContentHolder;

    private Context mContext;

    private FamilySuperAdapter mFamilyAdapter;

    private PhiMemberDialog(final Builder builder) {
        this.mContentHolder = builder.mContentHolder;
        this.mContext = builder.mContext;

        // Without an adapter an empty placeholder is installed through setAdapter, so the list
        // view is still bound and later calls on the adapter find one.
        if (builder.mAdapter == null) {
            builder.setAdapter(new EmptyFamilyAdapter(mContext, new ArrayList<Object>()));
        }
        this.mFamilyAdapter = builder.mAdapter;

        this.mBottomDialog = new Dialog(mContext, R.style.PhiBottomDialog);

        // The negative button is added first, so it comes before the positive one in the button
        // row.
        if (builder.hasNegative) {
            this.mContentHolder.addButton(builder.negativeText, builder.negativeColor, new
                    View.OnClickListener
                            () {
                        @Override
                        public void onClick(View v) {
                            OnClickListenerHook.hookOnClick(v);
                            // Dismissing before the caller's listener means the listener sees the
                            // dialog already closed.
                            mBottomDialog.dismiss();
                            if (builder.negativeListener != null) {
                                builder.negativeListener.onClick(v);
                            }
                        }
                    });
        }
        if (builder.hasPositive) {
            this.mContentHolder.addButton(builder.positiveText, builder.positiveColor, new View
                    .OnClickListener
                    () {
                @Override
                public void onClick(View v) {
                    OnClickListenerHook.hookOnClick(v);
                    mBottomDialog.dismiss();
                    if (builder.positiveListener != null) {
                        builder.positiveListener.onClick(v);
                    }
                }
            });
        }
        // The add-member area stays hidden unless a listener was given; tapping it closes the
        // dialog and then notifies.
        if (builder.mAddMemberListener != null) {
            this.mContentHolder.setAddMemberListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClickListenerHook.hookOnClick(v);
                    mBottomDialog.dismiss();
                    builder.mAddMemberListener.OnAddMember();
                }
            });
        }

        mBottomDialog.setContentView(mContentHolder.getRootView());
        // The root's layout params exist only once setContentView has attached it, so this read
        // must follow that call.
        ViewGroup.LayoutParams layoutParams = this.mContentHolder.getRootView()
                .getLayoutParams();
        // Full screen width in pixels makes the bottom sheet span edge to edge.
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        mContentHolder.getRootView().setLayoutParams(layoutParams);
        mBottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomDialog.getWindow().setWindowAnimations(R.style.PhiBottomDialog_Animation);
        mBottomDialog.setCanceledOnTouchOutside(builder.cancelOnOutside);
        // While the dialog has focus, the volume keys adjust the music stream.
        mBottomDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Without a member listener, item clicks only move the highlight and save the selection.
        if (builder.mClickMemberListener != null) {
            this.mFamilyAdapter.setItemClickListener(new FamilySuperAdapter
                    .OnItemClickListener() {
                @Override
                public void OnItemClicked(int position, Object family) {
                    if (builder.autoDismiss) {
                        mBottomDialog.dismiss();
                    }
                    builder.mClickMemberListener.onClickMember(family);
                }
            });
        }
    }


    /**
     * Typical use is create, then addContent, then show.
     */
    public void addContent(List members) {
        mFamilyAdapter.setFamilies(members);
        setListViewHeight();

        adjustMemberPosition();
    }


    private void setListViewHeight() {
        if (mFamilyAdapter == null) {
            return;
        }
        // The first row is measured once and its height is used for every row, so rows are assumed
        // to share one height.
        View listItem = mFamilyAdapter.getView(0, null, mContentHolder.getMemberList());
        // Zero specs are UNSPECIFIED, giving the row its natural height.
        listItem.measure(0, 0);
        int listDividerHeight = mContentHolder.getMemberList().getDividerHeight();
        // Above four rows the list is fixed at 235dp and scrolls; otherwise it fits exactly, e.g.
        // 60px rows with 2px dividers and 3 rows give (60+2)*3-2 = 184px, three rows and two
        // dividers.
        if (mFamilyAdapter.getCount() > 4) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, SwitchUtils.dipToPx(235f, mContext));
            this.mContentHolder.getMemberList().setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, (listItem.getMeasuredHeight() +
                    listDividerHeight) * mFamilyAdapter.getCount() - listDividerHeight);
            this.mContentHolder.getMemberList().setLayoutParams(layoutParams);
        }
    }


    /**
     * Selecting one row above the chosen one puts the chosen row second from the top, e.g.
     * selection 5 scrolls row 4 to the top.
     */
    private void adjustMemberPosition() {
        this.mContentHolder.getMemberList().setSelection(this.mFamilyAdapter
                .getSelectedPosition() - 1);
    }

    public void show() {
        // The guard keeps repeated show calls from showing the dialog again.
        if (mBottomDialog != null && !mBottomDialog.isShowing()) {
            mBottomDialog.show();
        }
    }

    public interface onClickMemberListener {
        void onClickMember(Object member);
    }

    public interface OnAddMemberListener {
        void OnAddMember();
    }

    public static class Builder {
        private ContentHolder mContentHolder;

        private Context mContext;

        OnAddMemberListener mAddMemberListener;

        private FamilySuperAdapter mAdapter;

        private onClickMemberListener mClickMemberListener;

        private boolean hasPositive = false;

        private boolean hasNegative = false;

        private boolean autoDismiss = false;

        private boolean cancelOnOutside = true;

        private CharSequence positiveText;

        private CharSequence negativeText;

        private int positiveColor;

        private int negativeColor;

        View.OnClickListener positiveListener;

        View.OnClickListener negativeListener;

        /**
         * Private, so builders come from newBuilder; the ContentHolder is made here so setTitle
         * and setAdapter can apply at once.
         */
        private Builder(Context context) {
            this.mContext = context;
            this.mContentHolder = new ContentHolder(mContext);
        }

        public Builder setTitle(String title) {
            this.mContentHolder.showTitle(title);
            return this;
        }

        public Builder setAddMemberListener(OnAddMemberListener addMemberListener) {
            this.mAddMemberListener = addMemberListener;
            return this;
        }

        /**
         * With close set to true the dialog is dismissed before onClickMember is called.
         */
        public Builder setClickMemberListener(onClickMemberListener clickMemberListener, boolean
                close) {
            this.mClickMemberListener = clickMemberListener;
            this.autoDismiss = close;
            return this;
        }


        /**
         * Binds the adapter to the list view at once and gives the adapter that list, which its
         * click handler needs to find visible rows.
         */
        public Builder setAdapter(FamilySuperAdapter adapter) {
            this.mAdapter = adapter;
            adapter.setListView(mContentHolder.getMemberList());
            this.mContentHolder.getMemberList().setAdapter(mAdapter);
            return this;
        }

        /**
         * The string and colour are resolved now from the builder's context; a second call
         * replaces the first, so there is at most one positive button.
         */
        public Builder addPositionButton(int buttonText, int colorId,
                                         View.OnClickListener positiveListener) {
            this.hasPositive = true;
            this.positiveText = mContext.getResources().getString(buttonText);
            this.positiveColor = mContext.getResources().getColor(colorId);
            this.positiveListener = positiveListener;
            return this;
        }

        /**
         * Same as the positive button: resolved now, and a later call replaces the earlier one.
         */
        public Builder addNegativeButton(int buttonText, int colorId,
                                         View.OnClickListener negativeListener) {
            this.hasNegative = true;
            this.negativeText = mContext.getResources().getString(buttonText);
            this.negativeColor = mContext.getResources().getColor(colorId);
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * Defaults to true, so a tap outside closes the dialog unless turned off.
         */
        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.cancelOnOutside = cancel;
            return this;
        }

        /**
         * The dialog takes over this builder's ContentHolder and the views already set up in it.
         */
        public PhiMemberDialog create() {
            return new PhiMemberDialog(this);
        }
    }

    /**
     * Entry point for building a dialog, since the Builder's constructor is private.
     */
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }
}
