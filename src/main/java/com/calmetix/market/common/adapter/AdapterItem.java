package com.calmetix.market.common.adapter;

import android.support.annotation.LayoutRes;

/**
 * Binder of one list row: gives the row layout and fills its views from a model.
 */
public interface AdapterItem<T> {

    /**
     * @return layout of the row
     */
    @LayoutRes
    int getLayoutResId();

    /**
     * Fill the row's views with the model.
     *
     * @param vh       holder of the row's views
     * @param model    data of the row
     * @param position position of the row in the list
     */
    void initViews(ViewHolder vh, T model, int position);
}
