/*
 * Wires the fragment's five views from the layout into its fields by resource id and hooks clicks
 * on the category and sort labels to the fragment's popup methods. bind must run before the
 * fragment touches those fields; unbind clears them again so the fragment no longer holds the
 * destroyed view hierarchy.
 */
package com.calmetix.market.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmetix.market.R;

public class FunProductListFragment$$ViewBinder<T extends com.calmetix.market.ui.fragment.FunProductListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is missing from the layout, so
    // the layout must contain every id bound here.
    view = finder.findRequiredView(source, R.id.fun_product_tv_category, "field 'tvCategory' and method 'showCategoryWindow'");
    target.tvCategory = finder.castView(view, R.id.fun_product_tv_category, "field 'tvCategory'");
    // The debouncing listener forwards a click to showCategoryWindow with the clicked view, which
    // becomes the popup's anchor.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showCategoryWindow(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fun_product_tv_sort, "field 'tvSort' and method 'showSortPopup'");
    target.tvSort = finder.castView(view, R.id.fun_product_tv_sort, "field 'tvSort'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showSortPopup(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fun_product_rv_list, "field 'rvList'");
    target.rvList = finder.castView(view, R.id.fun_product_rv_list, "field 'rvList'");
    view = finder.findRequiredView(source, R.id.fun_product_ll_container, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.fun_product_ll_container, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.fun_product_ll_top, "field 'llTop'");
    target.llTop = finder.castView(view, R.id.fun_product_ll_top, "field 'llTop'");
  }

  @Override public void unbind(T target) {
    target.tvCategory = null;
    target.tvSort = null;
    target.rvList = null;
    target.llContainer = null;
    target.llTop = null;
  }
}
