/*
 * Binds the product list fragment's two views. bind looks up each required view in the source by
 * its resource id, casts it and stores it in the target's field. unbind sets both fields back to
 * null.
 */
package com.calmetix.market.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.calmetix.market.R;

public class ProductListFragment$$ViewBinder<T extends com.calmetix.market.ui.fragment.ProductListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.product_list_rv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.product_list_rv, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.product_list_srl, "field 'mSwipeRefresh'");
    target.mSwipeRefresh = finder.castView(view, R.id.product_list_srl, "field 'mSwipeRefresh'");
  }

  @Override
  public void unbind(T target) {
    // After this, the fragment's view fields are null, which is why its network callbacks check
    // mSwipeRefresh for null before using it.
    target.mRecyclerView = null;
    target.mSwipeRefresh = null;
  }
}
