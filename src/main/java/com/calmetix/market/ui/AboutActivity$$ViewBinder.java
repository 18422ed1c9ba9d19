/*
 * Connects AboutActivity's layout to its fields and click handlers: bind looks up the version
 * TextView and two clickable rows in the source view, and unbind clears the one stored field.
 */
package com.calmetix.market.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmetix.market.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent, so the layout must
    // contain all three ids.
    view = finder.findRequiredView(source, R.id.about_tv_version, "field 'aboutTvVersion'");
    target.aboutTvVersion = finder.castView(view, R.id.about_tv_version, "field 'aboutTvVersion'");
    view = finder.findRequiredView(source, R.id.about_ll_check, "method 'check'");
    // Taps on the check row go through ButterKnife's debouncing listener before reaching the
    // activity's check method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.check();
      }
    });
    view = finder.findRequiredView(source, R.id.about_ll_protocol, "method 'protocol'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.protocol();
      }
    });
  }

  /**
   * Only the version field is cleared here; the click listeners remain set on their views.
   */
  @Override public void unbind(T target) {
    target.aboutTvVersion = null;
  }
}
