/*
 * Binds the single RecyclerView field of a UserProductsActivity: bind finds the list by id,
 * failing if the layout lacks it, and casts it into the field, and unbind nulls that field again.
 */
package com.calmetix.market.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.calmetix.market.R;

public class UserProductsActivity$$ViewBinder<T extends UserProductsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_products_rv_list, "field 'userProductsRvList'");
    target.userProductsRvList = finder.castView(view, R.id.user_products_rv_list, "field 'userProductsRvList'");
  }

  @Override public void unbind(T target) {
    target.userProductsRvList = null;
  }
}
