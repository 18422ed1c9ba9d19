package com.calmetix.market.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.calmetix.market.R;

public class MessageFragment$$ViewBinder<T extends MessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.message_rv, "field 'messageRv'");
    target.messageRv = (RecyclerView) finder.castView(view, R.id.message_rv, "field 'messageRv'");
    view = (View) finder.findRequiredView(source, R.id.message_srl, "field 'messageSrl'");
    target.messageSrl = (SwipeRefreshLayout) finder.castView(view, R.id.message_srl, "field 'messageSrl'");
  }

  @Override
  public void unbind(T target) {
    target.messageRv = null;
    target.messageSrl = null;
  }
}
