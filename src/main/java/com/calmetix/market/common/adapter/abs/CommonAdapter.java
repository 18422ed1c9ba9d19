package com.calmetix.market.common.adapter.abs;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.AdapterModel;
import com.calmetix.market.common.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for ListView/GridView whose rows are made by AdapterItems.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    /**
     * Most item view types a list can show (ListView needs the number up front).
     */
    private static final int VIEW_TYPE_COUNT = 8;

    /**
     * The caller's list is used as is; getCount treats null as empty.
     */
    private List<T> mData;
    /**
     * Item types met so far; the index is the view type
     */
    private final List<Object> mTypes = new ArrayList<>();

    public CommonAdapter(List<T> data) {
        mData = data;
    }

    /**
     * Create the row binder for an item type (the model's getDataType()).
     */
    @NonNull
    protected abstract AdapterItem<T> initItemView(Object type);

    public List<T> getData() {
        return mData;
    }

    /**
     * Swaps the list reference and redraws every row.
     */
    public void updateData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * @return the item type of a model, as AdapterModel gives it
     */
    public Object getItemType(T model) {
        // Every model that is not an AdapterModel shares the null type, so all of them get one
        // view type.
        return model instanceof AdapterModel ? ((AdapterModel) model).getDataType() : null;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fixed at 8, so at most 8 distinct item types may ever appear. A ninth would get index 8,
     * which ListView does not accept.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * The view type is the order in which a type was first met, with types compared by equals.
     * mTypes is never cleared, so an index stays the same across updateData.
     */
    @Override
    public int getItemViewType(int position) {
        Object type = getItemType(mData.get(position));
        int index = mTypes.indexOf(type);
        if (index < 0) {
            mTypes.add(type);
            index = mTypes.size() - 1;
        }
        return index;
    }

    /**
     * getItemViewType registers the type before mTypes is read. A reused convertView comes from
     * ListView with the same view type, so its Row's binder fits this model.
     */
    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        Row<T> row;
        if (convertView == null) {
            AdapterItem<T> item = initItemView(mTypes.get(getItemViewType(position)));
            convertView = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutResId(), parent, false);
            row = new Row<>(item, new ViewHolder(convertView));
            convertView.setTag(row);
        } else {
            row = (Row<T>) convertView.getTag();
        }
        // Binds on every call, for new rows and reused ones alike.
        row.item.initViews(row.holder, mData.get(position), position);
        return convertView;
    }

    /**
     * Binder and view holder kept on a row view
     */
    private static class Row<T> {
        final AdapterItem<T> item;
        final ViewHolder holder;

        Row(AdapterItem<T> item, ViewHolder holder) {
            this.item = item;
            this.holder = holder;
        }
    }
}
