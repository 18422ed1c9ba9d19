/*
 * Butter Knife's generated binder for SettingActivity. bind finds the user row, the about row, the
 * clear-cache row and the exit button by id, and gives each a DebouncingOnClickListener that calls
 * the matching method on the activity. No fields are bound, so unbind has nothing to clear, and
 * the listeners stay on the views.
 */
package com.calmetix.market.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmetix.market.R;

// Generated code from Butter Knife. Do not modify!
public class SettingActivity$$ViewBinder<T extends com.calmetix.market.ui.SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_ll_user, "method 'userInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0) {
        target.userInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_ll_about, "method 'about'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0) {
        target.about();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_ll_clear, "method 'clear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0) {
        target.clear();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_btn_exit, "method 'exit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0) {
        target.exit();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
