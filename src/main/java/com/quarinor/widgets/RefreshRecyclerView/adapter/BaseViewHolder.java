package com.quarinor.widgets.RefreshRecyclerView.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder bound by RecyclerAdapter with the item at its position; subclasses show the item in
 * setData and call super first.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    protected T mData;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setData(T data) {
        mData = data;
    }
}
