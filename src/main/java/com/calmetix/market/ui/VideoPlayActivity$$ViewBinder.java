/*
 * Binds the toolbar and the video view of the video screen into VideoPlayActivity's fields,
 * failing if either id is missing from the layout, and nulls both fields again on unbind.
 */
package com.calmetix.market.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.calmetix.market.R;

public class VideoPlayActivity$$ViewBinder<T extends VideoPlayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_actionbar, "field 'toolActionbar'");
    target.toolActionbar = finder.castView(view, R.id.tool_actionbar, "field 'toolActionbar'");
    view = finder.findRequiredView(source, R.id.video_play_vv_player, "field 'videoPlayVvPlayer'");
    target.videoPlayVvPlayer = finder.castView(view, R.id.video_play_vv_player, "field 'videoPlayVvPlayer'");
  }

  /**
   * Clearing the fields drops the references to views of a destroyed layout.
   */
  @Override public void unbind(T target) {
    target.toolActionbar = null;
    target.videoPlayVvPlayer = null;
  }
}
