package com.calmetix.market.common.adapter;

/**
 * A list model that tells the adapters which kind of item view shows it.
 */
public interface AdapterModel {

    /**
     * @return number of item view types this model class uses
     */
    int getDataTypeCount();

    /**
     * @return the item view type of this model, handed to the adapter's initItemView
     */
    Object getDataType();
}
