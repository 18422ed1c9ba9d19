/*
 * Wires the verification screen's views to VerificationActivity. bind finds the code field and the
 * two buttons in the source view and stores them in the target's fields. It attaches click
 * listeners that call reget and next. unbind clears the three fields so the target holds no view
 * references after its layout is torn down.
 */
package com.calmetix.market.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmetix.market.R;

public class VerificationActivity$$ViewBinder<T extends VerificationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.verification_et_code, "field 'verificationEtCode'");
    target.verificationEtCode = finder.castView(view, R.id.verification_et_code, "field 'verificationEtCode'");
    view = finder.findRequiredView(source, R.id.verification_btn_resend, "field 'verificationBtnResend' and method 'reget'");
    target.verificationBtnResend = finder.castView(view, R.id.verification_btn_resend, "field 'verificationBtnResend'");
    // The debouncing listener ignores a repeat click posted right after one is handled, so a
    // double tap does not send two codes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.reget();
      }
    });
    view = finder.findRequiredView(source, R.id.verification_btn_next, "field 'verificationBtnNext' and method 'next'");
    target.verificationBtnNext = finder.castView(view, R.id.verification_btn_next, "field 'verificationBtnNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.next();
      }
    });
  }

  @Override public void unbind(T target) {
    target.verificationEtCode = null;
    target.verificationBtnResend = null;
    target.verificationBtnNext = null;
  }
}
