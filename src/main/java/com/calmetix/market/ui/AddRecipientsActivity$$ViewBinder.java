/*
 * Binds AddRecipientsActivity's three text inputs and its submit button from the layout, and
 * routes button clicks to add with the clicked view. unbind sets all four fields to null, so the
 * activity stops holding them after destroy.
 */
package com.calmetix.market.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmetix.market.R;

public class AddRecipientsActivity$$ViewBinder<T extends AddRecipientsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with the quoted field description if the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.add_recipients_et_addressee, "field 'addRecipientsEtAddressee'");
    target.addRecipientsEtAddressee = finder.castView(view, R.id.add_recipients_et_addressee, "field 'addRecipientsEtAddressee'");
    view = finder.findRequiredView(source, R.id.add_recipients_et_contacts, "field 'addRecipientsEtContacts'");
    target.addRecipientsEtContacts = finder.castView(view, R.id.add_recipients_et_contacts, "field 'addRecipientsEtContacts'");
    view = finder.findRequiredView(source, R.id.add_recipients_et_phone, "field 'addRecipientsEtPhone'");
    target.addRecipientsEtPhone = finder.castView(view, R.id.add_recipients_et_phone, "field 'addRecipientsEtPhone'");
    // One lookup serves both the orderBtnBank field and the add handler, so the description names
    // both uses.
    view = finder.findRequiredView(source, R.id.order_btn_bank, "field 'orderBtnBank' and method 'add'");
    target.orderBtnBank = finder.castView(view, R.id.order_btn_bank, "field 'orderBtnBank'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The clicked view is passed through to match add's View parameter.
        target.add(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.addRecipientsEtAddressee = null;
    target.addRecipientsEtContacts = null;
    target.addRecipientsEtPhone = null;
    target.orderBtnBank = null;
  }
}
