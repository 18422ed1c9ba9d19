/*
 * Generated binding that finds the experience list's recycler view, swipe-refresh layout and
 * empty-list tips label by resource id and stores each one in the matching field of the activity.
 * unbind sets the same three fields back to null. Each lookup fails with an error naming the field
 * if the layout lacks that id.
 */
package com.calmetix.market.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmetix.market.R;

public class ExperienceListActivity$$ViewBinder<T extends ExperienceListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.experience_list_rv, "field 'experienceListRv'");
    target.experienceListRv = finder.castView(view, R.id.experience_list_rv, "field 'experienceListRv'");
    view = finder.findRequiredView(source, R.id.experience_list_srl, "field 'swipeRefresh'");
    target.swipeRefresh = finder.castView(view, R.id.experience_list_srl, "field 'swipeRefresh'");
    view = finder.findRequiredView(source, R.id.experience_list_tv_tips, "field 'experienceListTvTips'");
    target.experienceListTvTips = finder.castView(view, R.id.experience_list_tv_tips, "field 'experienceListTvTips'");
  }

  @Override public void unbind(T target) {
    target.experienceListRv = null;
    target.swipeRefresh = null;
    target.experienceListTvTips = null;
  }
}
