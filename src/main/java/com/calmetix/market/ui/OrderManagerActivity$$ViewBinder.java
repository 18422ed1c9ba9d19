/*
 * Assigns the framework tab content frame and tab host views of an OrderManagerActivity to its
 * tabcontent and tabhost fields, failing with the field name if either is missing or of the wrong
 * type, and clears both fields on unbind.
 */
package com.calmetix.market.ui;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

public class OrderManagerActivity$$ViewBinder<T extends com.calmetix.market.ui.OrderManagerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Framework ids are used here because the activity hands android.R.id.tabcontent to
    // FragmentTabHost.setup.
    view = finder.findRequiredView(source, android.R.id.tabcontent, "field 'tabcontent'");
    target.tabcontent = finder.castView(view, android.R.id.tabcontent, "field 'tabcontent'");
    view = finder.findRequiredView(source, android.R.id.tabhost, "field 'tabhost'");
    target.tabhost = finder.castView(view, android.R.id.tabhost, "field 'tabhost'");
  }

  @Override public void unbind(T target) {
    target.tabcontent = null;
    target.tabhost = null;
  }
}
