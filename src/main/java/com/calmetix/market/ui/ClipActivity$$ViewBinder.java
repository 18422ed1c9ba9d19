/*
 * Butter Knife binder that looks up the clip image and the clip overlay of a ClipActivity by id
 * and stores them in its fields; unbind clears both fields again.
 */
package com.calmetix.market.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calmetix.market.R;
import com.calmetix.market.widget.clip.ClipImageView;
import com.calmetix.market.widget.clip.ClipView;

// Generated code from Butter Knife. Do not modify!
public class ClipActivity$$ViewBinder<T extends ClipActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the layout lacks the id.
    view = finder.findRequiredView(source, R.id.clip_civ_image, "field 'clipCivImage'");
    target.clipCivImage = finder.castView(view, R.id.clip_civ_image, "field 'clipCivImage'");
    view = finder.findRequiredView(source, R.id.clip_cv_clip, "field 'clipCvClip'");
    target.clipCvClip = finder.castView(view, R.id.clip_cv_clip, "field 'clipCvClip'");
  }

  @Override public void unbind(T target) {
    target.clipCivImage = null;
    target.clipCvClip = null;
  }
}
