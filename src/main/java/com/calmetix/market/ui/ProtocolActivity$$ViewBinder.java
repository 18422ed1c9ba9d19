/*
 * Binds the WebView with id protocol_text to ProtocolActivity's protocolText field, requiring it
 * in the layout, and clears the field on unbind.
 */
package com.calmetix.market.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calmetix.market.R;

public class ProtocolActivity$$ViewBinder<T extends ProtocolActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.protocol_text, "field 'protocolText'");
    target.protocolText = finder.castView(view, R.id.protocol_text, "field 'protocolText'");
  }

  @Override public void unbind(T target) {
    target.protocolText = null;
  }
}
