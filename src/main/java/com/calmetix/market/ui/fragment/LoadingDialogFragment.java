/*
 * Wait dialog: a spinner with text on a transparent window. Unlike the other dialogs it stores no
 * Context and takes the activity when the dialog is built, so a copy rebuilt by the framework
 * still works.
 */
package com.calmetix.market.ui.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.calmetix.market.R;

/**
 * Waiting dialog: a spinner with "loading" text.
 */
public class LoadingDialogFragment extends DialogFragment {

    public static LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, null));
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps do not close the dialog. Back still cancels it, because the fragment's
        // cancelable flag is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
