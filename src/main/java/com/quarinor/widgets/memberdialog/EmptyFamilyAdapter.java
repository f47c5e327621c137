/*
 * Placeholder adapter that PhiMemberDialog installs when the builder received none: it reports no
 * selection (-1), supplies no nickname or avatar, and ignores selection saves.
 */
package com.quarinor.widgets.memberdialog;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public class EmptyFamilyAdapter extends FamilySuperAdapter<Object> {

    public EmptyFamilyAdapter(Context context, List<Object> families) {
        super(context, families, android.R.color.black, android.R.color.darker_gray);
    }

    @Override
    protected int checkSelectedPosition() {
        // Minus one means no row is selected, so every row is drawn unselected.
        return -1;
    }

    @Override
    protected void loadAvatar(int position, ImageView familyAvatar) {

    }

    @Override
    protected String getMemberNickname(int position) {
        return null;
    }

    @Override
    public void saveSelectedPosition(int position) {

    }
}
