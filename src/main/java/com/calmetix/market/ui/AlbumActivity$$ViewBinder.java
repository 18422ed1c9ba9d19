/*
 * Binds AlbumActivity's album GridView from the layout into albumGvList, failing with the field's
 * description if the id is missing; unbind clears that field.
 */
package com.calmetix.market.ui;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.calmetix.market.R;

public class AlbumActivity$$ViewBinder<T extends AlbumActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.album_gv_list, "field 'albumGvList'");
    target.albumGvList = finder.castView(view, R.id.album_gv_list, "field 'albumGvList'");
  }

  @Override public void unbind(T target) {
    target.albumGvList = null;
  }
}
