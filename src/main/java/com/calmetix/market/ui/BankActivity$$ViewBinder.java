/*
 * Binds BankActivity's three bank-detail text views and its transfer-finished button, and sends
 * button clicks to startOrderDetailActivity. A single lookup of the button fills both the field
 * and the listener. unbind clears all four fields.
 */
package com.calmetix.market.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmetix.market.R;

public class BankActivity$$ViewBinder<T extends BankActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with the quoted description if its id is absent from the layout.
    view = finder.findRequiredView(source, R.id.bank_tv_bank_name, "field 'bankTvBankName'");
    target.bankTvBankName = finder.castView(view, R.id.bank_tv_bank_name, "field 'bankTvBankName'");
    view = finder.findRequiredView(source, R.id.bank_tv_bank_username, "field 'bankTvBankUsername'");
    target.bankTvBankUsername = finder.castView(view, R.id.bank_tv_bank_username, "field 'bankTvBankUsername'");
    view = finder.findRequiredView(source, R.id.bank_tv_bank_account_number, "field 'bankTvBankAccountNumber'");
    target.bankTvBankAccountNumber = finder.castView(view, R.id.bank_tv_bank_account_number, "field 'bankTvBankAccountNumber'");
    // The description names both the field and the method, so an error for a missing id covers
    // both uses.
    view = finder.findRequiredView(source, R.id.order_btn_transfer_finish, "field 'orderBtnTransferFinish' and method 'startOrderDetailActivity'");
    target.orderBtnTransferFinish = finder.castView(view, R.id.order_btn_transfer_finish, "field 'orderBtnTransferFinish'");
    // Clicks pass through ButterKnife's debouncing listener before reaching the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startOrderDetailActivity();
      }
    });
  }

  @Override public void unbind(T target) {
    target.bankTvBankName = null;
    target.bankTvBankUsername = null;
    target.bankTvBankAccountNumber = null;
    target.orderBtnTransferFinish = null;
  }
}
