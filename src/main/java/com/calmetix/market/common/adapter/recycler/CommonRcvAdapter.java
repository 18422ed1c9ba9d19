/*
 * RecyclerView adapter that maps each model to a row binder by the model's item type.
 * getItemViewType turns that type into a small int by its index in mTypes, adding a type the first
 * time it is seen. onCreateViewHolder reads the type back from mTypes, asks the subclass for a
 * binder, inflates the binder's layout and wires click and long-click forwarding. onBindViewHolder
 * then hands the view cache and the model to that binder. updateData swaps the list and redraws
 * every row.
 */
package com.calmetix.market.common.adapter.recycler;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.AdapterModel;
import com.calmetix.market.common.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for RecyclerView whose rows are made by AdapterItems.
 */
public abstract class CommonRcvAdapter<T> extends RecyclerView.Adapter<CommonRcvAdapter.RcvHolder<T>> {
    private List<T> mData;
    /**
     * Item types met so far; the index is the view type
     */
    private final List<Object> mTypes = new ArrayList<>();
    /**
     * Both listeners are read when a click happens, so setting them after holders exist still
     * takes effect.
     */
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public CommonRcvAdapter(List<T> data) {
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

    public void updateData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * @return the item type of a model, as AdapterModel gives it
     */
    public Object getItemType(T model) {
        // Models that are not AdapterModel give null, so they all share one view type.
        return model instanceof AdapterModel ? ((AdapterModel) model).getDataType() : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object type = getItemType(mData.get(position));
        // Types are matched with equals. For example, models of types A, B, A give view types 0,
        // 1, 0. A type's index is fixed the first time it is seen, and mTypes never shrinks, even
        // across updateData.
        int index = mTypes.indexOf(type);
        if (index < 0) {
            mTypes.add(type);
            index = mTypes.size() - 1;
        }
        return index;
    }

    @Override
    public RcvHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView asks getItemViewType for a position before creating its holder, so viewType
        // is always an index already in mTypes.
        AdapterItem<T> item = initItemView(mTypes.get(viewType));
        View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutResId(), parent, false);
        final RcvHolder<T> holder = new RcvHolder<>(view, item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not at bind time, so it stays right
                // after moves. Clicks at NO_POSITION, when the row is no longer tied to adapter
                // data, are ignored.
                if (mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    // Returning false leaves the long press unconsumed when there is no listener
                    // or no valid position.
                    return false;
                }
                mOnItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RcvHolder<T> holder, int position) {
        // The binder chosen at creation is reused here. It fits this position because RecyclerView
        // only reuses a holder for the same view type.
        holder.item.initViews(holder.viewHolder, mData.get(position), position);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, int position);
    }

    /**
     * RecyclerView holder carrying the row's binder and view cache
     */
    public static class RcvHolder<T> extends RecyclerView.ViewHolder {
        final AdapterItem<T> item;
        final ViewHolder viewHolder;

        RcvHolder(View itemView, AdapterItem<T> item) {
            super(itemView);
            this.item = item;
            this.viewHolder = new ViewHolder(itemView);
        }
    }
}
