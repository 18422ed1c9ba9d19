/*
 * Dialog that shows one row per string resource id and reports the clicked row's index to the
 * listener. The caller passes the context, the ids and the listener in the constructor. Rows are
 * added in array order, so getItemId maps a reported index back to its resource id.
 */
package com.calmetix.market.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmetix.market.R;

/**
 * Dialog listing string resources as choices.
 */
@SuppressLint("ValidFragment")
public class ListDialogFragment extends DialogFragment {

    private Context mContext;
    /**
     * Array order sets each row's index, and an empty array gives a dialog with no rows.
     */
    private int[] mItemIds;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void itemClick(int index);
    }

    public ListDialogFragment() {
    }

    /**
     * @param itemIds string resource ids of the items
     */
    public ListDialogFragment(Context context, int[] itemIds, OnItemClickListener listener) {
        this.mContext = context;
        this.mItemIds = itemIds;
        this.mListener = listener;
    }

    /**
     * @return the string resource id of the item at index
     */
    public int getItemId(int index) {
        // The index must lie within the array, or an ArrayIndexOutOfBoundsException is thrown.
        return mItemIds[index];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) {
            // recreated by the framework (rotation, process restore) without the screen that showed it: close
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_list, null);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.dialog_list_ll_container);
        for (int i = 0; i < mItemIds.length; i++) {
            // Inflated with the container as parent but not attached, so it takes the container's
            // layout params, and addView below attaches it.
            TextView item = (TextView) inflater.inflate(R.layout.dialog_list_item, container, false);
            item.setText(mItemIds[i]);
            // Copied to a final local because the anonymous listener cannot capture the changing
            // loop variable.
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open after a click, so closing it is left to the listener.
                    mListener.itemClick(index);
                }
            });
            container.addView(item);
        }
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
