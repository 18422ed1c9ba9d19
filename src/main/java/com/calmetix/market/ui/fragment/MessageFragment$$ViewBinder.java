/*
 * Binds the message fragment's recycler view and swipe-refresh layout from the source by resource
 * id and casts each one to its field type. On unbind it clears both fields again.
 */
package com.calmetix.market.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calmetix.market.R;

public class MessageFragment$$ViewBinder<T extends MessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is not found in the
    // source.
    view = finder.findRequiredView(source, R.id.message_rv, "field 'messageRv'");
    target.messageRv = finder.castView(view, R.id.message_rv, "field 'messageRv'");
    view = finder.findRequiredView(source, R.id.message_srl, "field 'messageSrl'");
    target.messageSrl = finder.castView(view, R.id.message_srl, "field 'messageSrl'");
  }

  @Override
  public void unbind(T target) {
    target.messageRv = null;
    target.messageSrl = null;
  }
}
