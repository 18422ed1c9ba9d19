/*
 * Assigns the photo grid view to a PhotosActivity's photosGvPhotos field, failing with the field
 * name if the view is missing or cannot be cast, and clears that field again on unbind.
 */
package com.calmetix.market.ui;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.calmetix.market.R;

public class PhotosActivity$$ViewBinder<T extends com.calmetix.market.ui.PhotosActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photos_gv_photos, "field 'photosGvPhotos'");
    target.photosGvPhotos = finder.castView(view, R.id.photos_gv_photos, "field 'photosGvPhotos'");
  }

  @Override public void unbind(T target) {
    target.photosGvPhotos = null;
  }
}
