/*
 * Non-cancelable progress dialog built from a custom layout on a transparent window. The owner
 * passes its Context to the constructor, shows the fragment and calls setProgress as bytes arrive.
 * The bar and the text exist only after onCreateDialog has run, so earlier calls would fail.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmetix.market.R;

/**
 * Progress of a download; the caller downloads and reports with setProgress.
 */
@SuppressLint("ValidFragment")
public class DownloadDialogFragment extends DialogFragment {

    /**
     * Set only by the one-argument constructor, so null means the framework rebuilt the fragment.
     */
    private Context context;
    private ProgressBar progressBar;
    private TextView tvSize;

    public DownloadDialogFragment() {
    }

    public DownloadDialogFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            // recreated by the framework (rotation, process restore) without the screen that showed it: close
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_download_pb_progress);
        tvSize = (TextView) view.findViewById(R.id.dialog_download_tv_size);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog, so the owner must dismiss it.
        setCancelable(false);
        return dialog;
    }

    /**
     * @param downloaded bytes downloaded so far
     * @param total      size of the file, or -1 if unknown
     */
    public void setProgress(int downloaded, int total) {
        if (total > 0) {
            // Widened to long so that downloaded * 100 cannot overflow an int for files over about
            // 21 MB. For example, 5,000,000 of 20,000,000 bytes gives 25 and shows "25%".
            int progress = (int) ((long) downloaded * 100 / total);
            progressBar.setProgress(progress);
            tvSize.setText(progress + "%");
        } else {
            // For an unknown size (total 0 or below), this shows whole kilobytes rounded down, so
            // 1536 bytes shows "1 KB", and the bar stays where it was.
            tvSize.setText(downloaded / 1024 + " KB");
        }
    }
}
