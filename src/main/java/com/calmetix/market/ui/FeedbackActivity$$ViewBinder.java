/*
 * Connects a FeedbackActivity to its layout. bind looks up the required feedback text field and
 * submit button by id, stores them in the target's fields, and forwards button clicks to submit.
 * unbind clears both fields.
 */
package com.calmetix.market.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmetix.market.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feedback_et, "field 'feedbackEt'");
    target.feedbackEt = finder.castView(view, R.id.feedback_et, "field 'feedbackEt'");
    view = finder.findRequiredView(source, R.id.feedback_btn, "field 'feedbackBtn' and method 'submit'");
    target.feedbackBtn = finder.castView(view, R.id.feedback_btn, "field 'feedbackBtn'");
    // The debouncing listener ignores repeat clicks that arrive before it re-enables itself, so a
    // quick double tap calls submit once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submit(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.feedbackEt = null;
    target.feedbackBtn = null;
  }
}
