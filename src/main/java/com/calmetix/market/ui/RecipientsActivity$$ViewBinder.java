/*
 * Binds the ListView with id recipients_lv to RecipientsActivity's recipientsLv field, requiring
 * it in the layout, and nulls it on unbind.
 */
package com.calmetix.market.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calmetix.market.R;

public class RecipientsActivity$$ViewBinder<T extends RecipientsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recipients_lv, "field 'recipientsLv'");
    target.recipientsLv = finder.castView(view, R.id.recipients_lv, "field 'recipientsLv'");
  }

  @Override public void unbind(T target) {
    target.recipientsLv = null;
  }
}
