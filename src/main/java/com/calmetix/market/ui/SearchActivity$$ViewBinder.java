/*
 * Butter Knife's generated binder for SearchActivity. bind looks up the search bar and the history
 * list by id in the source and stores them, cast to their types, in the activity's fields. unbind
 * sets both fields back to null.
 */
package com.calmetix.market.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.calmetix.market.R;
import com.calmetix.market.widget.SearchBarView;

// Generated code from Butter Knife. Do not modify!
public class SearchActivity$$ViewBinder<T extends com.calmetix.market.ui.SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_sbv, "field 'searchSbv'");
    target.searchSbv = finder.<SearchBarView>castView(view, R.id.search_sbv, "field 'searchSbv'");
    view = finder.findRequiredView(source, R.id.search_lv_history, "field 'searchLvHistory'");
    target.searchLvHistory = finder.<ListView>castView(view, R.id.search_lv_history, "field 'searchLvHistory'");
  }

  @Override public void unbind(T target) {
    target.searchSbv = null;
    target.searchLvHistory = null;
  }
}
