/*
 * Binds the LinearLayout with id products_ll_list to ProductsActivity's productsLlList field,
 * requiring the view to exist in the layout, and nulls the field again on unbind.
 */
package com.calmetix.market.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calmetix.market.R;

public class ProductsActivity$$ViewBinder<T extends ProductsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.products_ll_list, "field 'productsLlList'");
    target.productsLlList = finder.castView(view, R.id.products_ll_list, "field 'productsLlList'");
  }

  @Override public void unbind(T target) {
    target.productsLlList = null;
  }
}
