/*
 * Generic single-selection adapter for member rows; subclasses supply each row's nickname and
 * avatar, say which position is selected, and persist a new selection. getView binds recycled rows
 * and attaches a click listener per row. On a click to a different row, the listener recolours the
 * previous row if it is on screen, highlights the clicked row, saves the position, and 200 ms
 * later reports the item. lastSelected is the state shared by binding and clicking, recomputed
 * whenever the list is replaced. setListView must run before the first click, because the handler
 * reads visible positions from that list.
 */
package com.quarinor.widgets.memberdialog;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.widgets.R;

import java.util.ArrayList;
import java.util.List;

public abstract class FamilySuperAdapter<T> extends BaseAdapter {
    /**
     * checkSelectedPosition runs during superclass construction, so it can rely on mFamilies and
     * mContext set above but not on fields a subclass assigns in its own constructor.
     */
    public FamilySuperAdapter(Context context, List<T> familyList, int selectedColor, int
            unSelectedColor) {
        mFamilies = familyList;
        mContext = context;
        mSelectedColor = selectedColor;
        mUnSelectedColor = unSelectedColor;
        lastSelected = checkSelectedPosition();
    }

    /**
     * Starts with an empty list and no selection; setFamilies later supplies both.
     */
    public FamilySuperAdapter(Context context, int selectedColor, int unSelectedColor) {
        mFamilies = new ArrayList<>();
        mContext = context;
        mSelectedColor = selectedColor;
        mUnSelectedColor = unSelectedColor;
        lastSelected = -1;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    /**
     * The list is kept by reference and lastSelected is recomputed from it, so an index from the
     * old list is not carried over.
     */
    public void setFamilies(List<T> families) {
        mFamilies = families;
        lastSelected = checkSelectedPosition();
    }

    public int getSelectedPosition() {
        return this.lastSelected;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows rather than failing.
        return mFamilies != null ? mFamilies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mFamilies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FMHolder fmHolder;
        // Rows are recycled: a fresh row gets its holder stored as the tag, and a reused row gets
        // it back from there.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.member_item, parent,
                    false);
            fmHolder = new FMHolder();
            fmHolder.familyName = (TextView) convertView.findViewById(R.id.member_nickname);
            fmHolder.familyAvatar = (ImageView) convertView.findViewById(R.id.member_avatar);
            fmHolder.familyMemberView = (RelativeLayout) convertView.findViewById(R.id
                    .rl_family_member);
            convertView.setTag(fmHolder);
        } else {
            fmHolder = (FMHolder) convertView.getTag();
        }
        fmHolder.familyName.setText(getMemberNickname(position));

        loadAvatar(position, fmHolder.familyAvatar);
        // Both branches set colour and background because a recycled row may still carry another
        // row's highlight.
        if (lastSelected == position) {
            fmHolder.familyName.setTextColor(mContext.getResources().getColorStateList(mSelectedColor));
            fmHolder.familyMemberView.setBackgroundResource(R.color.member_selected_background);
        } else {
            fmHolder.familyName.setTextColor(mContext.getResources().getColorStateList(mUnSelectedColor));
            fmHolder.familyMemberView.setBackgroundResource(R.color.member_unselected_background);
        }

        // A new listener per bind captures this position and holder, so a recycled row's clicks
        // refer to the row it now shows.
        OnClickListener clickListener = new OnClickListener(position, fmHolder);
        fmHolder.familyMemberView.setOnClickListener(clickListener);
        fmHolder.familyAvatar.setOnClickListener(clickListener);
        return convertView;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    protected abstract String getMemberNickname(int position);

    protected abstract int checkSelectedPosition();

    public abstract void saveSelectedPosition(int position);

    protected abstract void loadAvatar(int position, ImageView familyAvatar);

    protected Context mContext;

    protected List<T> mFamilies;

    private ListView mListView;

    /**
     * Adapter position of the highlighted row, or -1 for none; read by getView and updated by the
     * click handler.
     */
    protected int lastSelected;

    /**
     * When null, clicks only move the highlight and save the selection.
     */
    OnItemClickListener mItemClickListener;

    private int mSelectedColor;

    private int mUnSelectedColor;

    public interface OnItemClickListener {
        void OnItemClicked(int position, Object family);
    }

    /**
     * View holder kept in each row's tag so rebinding avoids repeated findViewById calls.
     */
    public class FMHolder {
        private TextView familyName;

        private ImageView familyAvatar;

        private RelativeLayout familyMemberView;
    }

    private class OnClickListener implements View.OnClickListener {

        private FMHolder currentFMHolder;

        int position;

        public OnClickListener(int position, FMHolder currentFM) {
            this.position = position;
            currentFMHolder = currentFM;
        }

        private void handleClick(View view) {
            // A click on the already selected row does nothing: no recolouring, no save and no
            // callback.
            if (position == lastSelected) {
                return;
            }
            // Subtracting the header count turns ListView positions into adapter positions; e.g.
            // first visible 3 with one header gives 2, and a previous selection at 4 is then child
            // 2.
            int firstItem = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
            int lastItem = mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount();
            // Only an on-screen previous row is reset here. Off-screen rows pick up unselected
            // colours when getView binds them next. With nothing selected (-1) there is none.
            if (lastSelected >= 0 && lastSelected >= firstItem && lastSelected <= lastItem) {
                View lastSelectedView = mListView.getChildAt(lastSelected - firstItem);
                FMHolder lastFM = (FMHolder) lastSelectedView.getTag();
                lastFM.familyName.setTextColor(mContext.getResources().getColorStateList(mUnSelectedColor));
                lastFM.familyMemberView.setBackgroundResource(R.color.member_unselected_background);
            }
            currentFMHolder.familyName.setTextColor(mContext.getResources().getColorStateList(mSelectedColor));
            currentFMHolder.familyMemberView.setBackgroundResource(R.color.member_selected_background);

            // lastSelected is updated before the subclass saves, so both agree on the new
            // position.
            saveSelectedPosition(lastSelected = position);

            if (mItemClickListener != null) {
                // The report waits 200 ms on a Handler for the calling thread, so the new
                // highlight can be drawn before a listener that may dismiss the dialog runs; the
                // item is looked up when the callback runs, not at click time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mItemClickListener.OnItemClicked(position, mFamilies.get(position));
                    }
                }, 200);

            }
        }

        @Override
        public void onClick(View view) {
            // Logging happens first, then the selection change.
            OnClickListenerHook.hookOnClick(view);
            handleClick(view);
        }
    }
}
