/*
 * Binds the search bar with id category_searchbarview to ProductSearchListActivity's searchbar
 * field, failing at bind time if the id is missing, and clears that field on unbind.
 */
package com.calmetix.market.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calmetix.market.R;

public class ProductSearchListActivity$$ViewBinder<T extends ProductSearchListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category_searchbarview, "field 'searchbar'");
    target.searchbar = finder.castView(view, R.id.category_searchbarview, "field 'searchbar'");
  }

  @Override public void unbind(T target) {
    target.searchbar = null;
  }
}
