/*
 * Binds the photo pager and page indicator from the preview layout into a PreviewActivity's
 * fields, and clears both fields again on unbind.
 */
package com.calmetix.market.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calmetix.market.R;

public class PreviewActivity$$ViewBinder<T extends com.calmetix.market.ui.PreviewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required and cast to its field's type, and the quoted text names the
   * field in the error raised when either step fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.preview_vp_photos, "field 'previewVpPhotos'");
    target.previewVpPhotos = finder.castView(view, R.id.preview_vp_photos, "field 'previewVpPhotos'");
    view = finder.findRequiredView(source, R.id.preview_vp_indicator, "field 'previewVpIndicator'");
    target.previewVpIndicator = finder.castView(view, R.id.preview_vp_indicator, "field 'previewVpIndicator'");
  }

  @Override public void unbind(T target) {
    target.previewVpPhotos = null;
    target.previewVpIndicator = null;
  }
}
