/*
 * Caches a row's child views by id, so findViewById runs once per id. getView casts the result to
 * the caller's type.
 */
package com.calmetix.market.common.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches the views of one row, looked up by id.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    public ViewHolder(View convertView) {
        mConvertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mConvertView.findViewById(id);
            mViews.put(id, view);
        }
        // The cast is unchecked, so asking for the wrong view class fails where the caller uses
        // the result.
        return (V) view;
    }
}
