/*
 * Butter Knife binder for EditAttributeActivity. It looks up the text field, the remaining-count
 * label, the input container and the done button by id, stores each in the matching field, and
 * routes taps on the done button to done(). unbind nulls the four fields but leaves the click
 * listener on the view.
 */
package com.calmetix.market.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmetix.market.R;

// Generated code from Butter Knife. Do not modify!
public class EditAttributeActivity$$ViewBinder<T extends EditAttributeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_attribute_et_content, "field 'attributeEtContent'");
    target.attributeEtContent = finder.castView(view, R.id.edit_attribute_et_content, "field 'attributeEtContent'");
    view = finder.findRequiredView(source, R.id.edit_attribute_tv_last, "field 'attributeTvLast'");
    target.attributeTvLast = finder.castView(view, R.id.edit_attribute_tv_last, "field 'attributeTvLast'");
    view = finder.findRequiredView(source, R.id.edit_attribute_rl_input, "field 'attributeRlInput'");
    target.attributeRlInput = finder.castView(view, R.id.edit_attribute_rl_input, "field 'attributeRlInput'");
    // The description names both the field and the done method, since this one view serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.edit_attribute_btn_done, "field 'attributeBtnDone' and method 'done'");
    target.attributeBtnDone = finder.castView(view, R.id.edit_attribute_btn_done, "field 'attributeBtnDone'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap normally calls done() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.done();
      }
    });
  }

  @Override public void unbind(T target) {
    target.attributeEtContent = null;
    target.attributeTvLast = null;
    target.attributeRlInput = null;
    target.attributeBtnDone = null;
  }
}
