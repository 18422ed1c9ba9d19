/*
 * Confirmation dialog with a title, a message and either two buttons or one, which reports clicks
 * as an index to a single OnDialogSelectId. The constructors resolve the title and content strings
 * at once from the given context. Button labels and visibility are applied only in onCreateDialog,
 * so setConfirmText and setCancelText must be called before the dialog is shown. The dialog never
 * dismisses itself on a click, so the receiver decides whether to call dismiss.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmetix.market.R;

/**
 * Lint's ValidFragment check is silenced because the only constructors take arguments.
 */
@SuppressLint("ValidFragment")
public class CustomDialogFragment extends DialogFragment implements View.OnClickListener {
    private Context mContext;
    private String mTitle, mContent, mConfirmText, mCancelText;
    private OnDialogSelectId mAlertDo;
    private View mView;
    public Dialog mDialog;
    TextView tvTitle, tvContent;
    Button btnCancel, btnConfirm, btnSingle;
    /**
     * Any nonzero value shows the single button and sends the confirm label to it instead of to
     * btnConfirm.
     */
    private int mShowSingle = 0;

    public interface OnDialogSelectId {
        void onClick(int whichButton);
    }

    /**
     * context must be non-null, because both resource IDs are resolved immediately.
     */
    public CustomDialogFragment(Context context, int resTitle, int resContent, OnDialogSelectId alertDo) {
        mContext = context;
        mTitle = context.getResources().getString(resTitle);
        mContent = context.getResources().getString(resContent);
        this.mAlertDo = alertDo;
    }

    public CustomDialogFragment(Context context, int resTitle, int resContent, OnDialogSelectId alertDo, int showSingle) {
        this(context, resTitle, resContent, alertDo);
        mShowSingle = showSingle;
    }

    public void setOnDialogSelectId(OnDialogSelectId alertDo) {
        this.mAlertDo = alertDo;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_custom, null);
        builder.setView(mView);
        mDialog = builder.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches do not close the dialog, so only the listener's
        // handling of a click ends it.
        setCancelable(false);
        initView();
        setEvent();
        return mDialog;
    }


    /**
     * find views and set data
     */
    private void initView() {
        tvTitle = ButterKnife.findById(mView, R.id.dialog_utils_title);
        tvContent = ButterKnife.findById(mView, R.id.dialog_utils_content);
        btnCancel = ButterKnife.findById(mView, R.id.dialog_utils_dialog_cancel);
        btnConfirm = ButterKnife.findById(mView, R.id.dialog_utils_dialog_confirm);
        btnSingle = ButterKnife.findById(mView, R.id.dialog_utils_dialog_single);

        tvTitle.setText(mTitle);
        tvContent.setText(mContent);
        // This only makes the single button visible; the other buttons keep whatever visibility
        // the layout gives them.
        if (mShowSingle != 0)
            btnSingle.setVisibility(View.VISIBLE);

        // An unset or empty label keeps the layout's default text.
        if (!TextUtils.isEmpty(mConfirmText)) {
            if(mShowSingle != 0){
                btnSingle.setText(mConfirmText);
            }else{
                btnConfirm.setText(mConfirmText);
            }
        }
        if (!TextUtils.isEmpty(mCancelText)) {
            btnCancel.setText(mCancelText);
        }
    }

    private void setEvent() {
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnSingle.setOnClickListener(this);
    }

    /**
     * @param rId confirm button text
     */
    public void setConfirmText(int rId) {
        // Resolved right away through mContext; the result takes effect only if set before
        // onCreateDialog runs.
        mConfirmText = mContext.getResources().getString(rId);
    }

    /**
     * @param rId cancel button text
     */
    public void setCancelText(int rId) {
        mCancelText = mContext.getResources().getString(rId);
    }

    @Override
    public void onClick(View v) {
        // Confirm and single both report 0 and cancel reports 1, so a listener cannot tell the two
        // confirm buttons apart.
        switch (v.getId()) {
            case R.id.dialog_utils_dialog_cancel:
                mAlertDo.onClick(1);
                break;
            case R.id.dialog_utils_dialog_confirm:
                mAlertDo.onClick(0);
                break;
            case R.id.dialog_utils_dialog_single:
                mAlertDo.onClick(0);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
