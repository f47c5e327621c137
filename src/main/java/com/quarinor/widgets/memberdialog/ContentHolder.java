/*
 * Inflates the member dialog's layout once and keeps the list, title, add-member area and button
 * row so the dialog and its builder can fill them in before the dialog is shown. The add-member
 * area and the button row are made visible only when a listener or button is first supplied. Until
 * then they keep whatever visibility the layout gives them. Buttons are built in code and laid out
 * as equal-width cells with thin dividers between them.
 */
package com.quarinor.widgets.memberdialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.widgets.R;
import com.quarinor.widgets.utils.SwitchUtils;

public class ContentHolder {
    private View mRootView;

    private ListView mMemberList;

    private FrameLayout addMember;

    private TextView mTitle;

    private LinearLayout mButtonGroup;

    private Context mContext;

    /**
     * The layout is inflated with a null parent, so the root has no layout params until it is
     * attached; PhiMemberDialog reads them only after setContentView.
     */
    ContentHolder(Context context) {
        mContext = context;
        mRootView = View.inflate(context, R.layout.dialog_member, null);
        mMemberList = (ListView) mRootView.findViewById(R.id.member_content);
        mTitle = (TextView) mRootView.findViewById(R.id.dialog_title);
        addMember = (FrameLayout) mRootView.findViewById(R.id.add_member);
        mButtonGroup = (LinearLayout) mRootView.findViewById(R.id.button_group);
    }

    /**
     * Only a caller that supplies a listener reveals the add-member area, so dialogs without one
     * keep the layout's own visibility for it.
     */
    void setAddMemberListener(View.OnClickListener listener) {
        addMember.setVisibility(View.VISIBLE);
        addMember.setOnClickListener(listener);
    }

    View getRootView() {
        return mRootView;
    }

    ListView getMemberList() {
        return mMemberList;
    }

    void showTitle(String titleText) {
        mTitle.setText(titleText);
    }

    /**
     * Each call appends one button, e.g. two calls give button, 1dp divider, button, with each
     * button taking half of the width the divider leaves.
     */
    void addButton(CharSequence content, int color, View.OnClickListener listener) {
        mButtonGroup.setVisibility(View.VISIBLE);
        // The first button finds an empty row and gets no leading divider, so dividers only ever
        // sit between buttons.
        if (mButtonGroup.getChildCount() != 0) {
            View divider = new View(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SwitchUtils
                    .dipToPx(1.0f, mContext), ViewGroup.LayoutParams.MATCH_PARENT);
            divider.setBackgroundColor(Color.parseColor("#f8f8f8"));
            divider.setLayoutParams(layoutParams);
            mButtonGroup.addView(divider);
        }
        TextView text = new TextView(mContext);
        // Zero width with weight 1.0 makes every button share the row's width evenly, however many
        // are added.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup
                .LayoutParams.MATCH_PARENT, 1.0f);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(color);
        text.setText(content);
        // setTextSize(float) takes scaled pixels, so the label follows the user's font size
        // setting.
        text.setTextSize(14.0f);
        text.setLayoutParams(layoutParams);
        text.setOnClickListener(listener);
        mButtonGroup.addView(text);
    }
}
