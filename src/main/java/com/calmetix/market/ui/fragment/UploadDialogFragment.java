/*
 * Shows a modal upload dialog with a thumbnail of a local image, a progress bar with percent text,
 * and a cancel button. The caller passes the context, the image path and the cancel listener
 * through the constructor, then updates the dialog through setProgress. If the framework recreates
 * the dialog without that context, it closes itself.
 */
package com.calmetix.market.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.R;
import com.calmetix.market.utils.ImageLoaderUtil;

/**
 * Description：UploadDialogFragment
 */
@SuppressLint("ValidFragment")
public class UploadDialogFragment extends DialogFragment {

    private View view;

    private Context context;

    private View.OnClickListener onCancelListener;

    // View
    private ImageView fragmentUploadIvThumb;
    private ProgressBar fragmentUploadPbProgress;
    private TextView fragmentUploadTvSize;
    private Button fragmentUploadBtnCancel;

    private String thumb = "";

    public UploadDialogFragment() {
    }

    public UploadDialogFragment(Context context, String thumb, View.OnClickListener onCancelListener) {
        this.context = context;
        this.onCancelListener = onCancelListener;
        this.thumb = "file:///" + thumb;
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

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Get the layout inflater
        view = LayoutInflater.from(context).inflate(R.layout.fragment_upload, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // The transparent window background lets only the layout's own background show around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // initViews finds the cancel button that setEvents then wires up, so this order must stay.
        initViews();
        setEvents();

        return dialog;
    }

    private void initViews() {
        fragmentUploadIvThumb = (ImageView) view.findViewById(R.id.fragment_upload_iv_thumb);

        fragmentUploadPbProgress = (ProgressBar) view.findViewById(R.id.fragment_upload_pb_progress);

        fragmentUploadTvSize = (TextView) view.findViewById(R.id.fragment_upload_tv_size);

        fragmentUploadBtnCancel = (Button) view.findViewById(R.id.fragment_upload_btn_cancel);

        //显示图片
        ImageLoader.getInstance().displayImage(thumb, fragmentUploadIvThumb, ImageLoaderUtil.getDisplayOptions());
    }

    private void setEvents() {
        fragmentUploadBtnCancel.setOnClickListener(onCancelListener);
    }

    public void setProgress(long bytesWritten, long totalSize) {
        // Float division avoids integer truncation: 512 of 2048 bytes gives 0.25 × 100 = 25, shown
        // as "25%". The views exist only after onCreateDialog, so this must not be called earlier.
        // With totalSize 0, the cast gives 0 when bytesWritten is 0 and Integer.MAX_VALUE
        // otherwise.
        int progress = (int) (((float) bytesWritten / (float) totalSize) * 100);
        fragmentUploadPbProgress.setProgress(progress);
        fragmentUploadTvSize.setText(progress + "%");
    }
}
