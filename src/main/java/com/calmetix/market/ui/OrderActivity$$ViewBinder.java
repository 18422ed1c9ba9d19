/*
 * Connects OrderActivity's view fields and click handlers to its inflated layout through
 * ButterKnife. bind looks up each view by id in source, casts it into the matching field of
 * target, and attaches debouncing click listeners to the two trade buttons and the address row
 * that call back into target. unbind clears the twelve view fields again. The lookups must run
 * after the layout exists, and unbind only undoes the field assignments.
 */
package com.calmetix.market.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmetix.market.R;

public class OrderActivity$$ViewBinder<T extends OrderActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView throws instead of returning null when the id is absent, so a layout
   * missing any of these ids fails here rather than later inside OrderActivity.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only names the field in the error message if the view is missing; castView
    // uses it the same way when the view has the wrong type.
    view = finder.findRequiredView(source, R.id.tool_actionbar_tv, "field 'toolActionbarTv'");
    target.toolActionbarTv = finder.castView(view, R.id.tool_actionbar_tv, "field 'toolActionbarTv'");
    view = finder.findRequiredView(source, R.id.tool_actionbar, "field 'toolActionbar'");
    target.toolActionbar = finder.castView(view, R.id.tool_actionbar, "field 'toolActionbar'");
    view = finder.findRequiredView(source, R.id.order_iv_product_photo, "field 'orderIvProductPhoto'");
    target.orderIvProductPhoto = finder.castView(view, R.id.order_iv_product_photo, "field 'orderIvProductPhoto'");
    view = finder.findRequiredView(source, R.id.order_tv_product_name, "field 'orderTvProductName'");
    target.orderTvProductName = finder.castView(view, R.id.order_tv_product_name, "field 'orderTvProductName'");
    view = finder.findRequiredView(source, R.id.order_tv_product_price, "field 'orderTvProductPrice'");
    target.orderTvProductPrice = finder.castView(view, R.id.order_tv_product_price, "field 'orderTvProductPrice'");
    view = finder.findRequiredView(source, R.id.order_tv_product_address, "field 'orderTvProductAddress'");
    target.orderTvProductAddress = finder.castView(view, R.id.order_tv_product_address, "field 'orderTvProductAddress'");
    view = finder.findRequiredView(source, R.id.order_tv_contacts, "field 'orderTvContacts'");
    target.orderTvContacts = finder.castView(view, R.id.order_tv_contacts, "field 'orderTvContacts'");
    view = finder.findRequiredView(source, R.id.order_tv_address, "field 'orderTvAddress'");
    target.orderTvAddress = finder.castView(view, R.id.order_tv_address, "field 'orderTvAddress'");
    view = finder.findRequiredView(source, R.id.order_tv_postage, "field 'orderTvPostage'");
    target.orderTvPostage = finder.castView(view, R.id.order_tv_postage, "field 'orderTvPostage'");
    view = finder.findRequiredView(source, R.id.order_tv_total_price, "field 'orderTvTotalPrice'");
    target.orderTvTotalPrice = finder.castView(view, R.id.order_tv_total_price, "field 'orderTvTotalPrice'");
    // One lookup serves both the field and the click handler, so its message names both.
    view = finder.findRequiredView(source, R.id.order_btn_bank, "field 'orderBtnBank' and method 'clickBank'");
    target.orderBtnBank = finder.castView(view, R.id.order_btn_bank, "field 'orderBtnBank'");
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a quick double tap calls clickBank once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickBank(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.order_btn_face_trade, "field 'orderBtnFaceTrade' and method 'clickFaceTrade'");
    target.orderBtnFaceTrade = finder.castView(view, R.id.order_btn_face_trade, "field 'orderBtnFaceTrade'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickFaceTrade(p0);
      }
    });
    // The address row has no field in OrderActivity, so it is looked up only to attach the
    // listener and has nothing to clear in unbind.
    view = finder.findRequiredView(source, R.id.order_ll_address, "method 'openAddressList'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openAddressList();
      }
    });
  }

  /**
   * Clears the field references so target no longer holds these views; the listeners set in bind
   * are not removed here.
   */
  @Override public void unbind(T target) {
    target.toolActionbarTv = null;
    target.toolActionbar = null;
    target.orderIvProductPhoto = null;
    target.orderTvProductName = null;
    target.orderTvProductPrice = null;
    target.orderTvProductAddress = null;
    target.orderTvContacts = null;
    target.orderTvAddress = null;
    target.orderTvPostage = null;
    target.orderTvTotalPrice = null;
    target.orderBtnBank = null;
    target.orderBtnFaceTrade = null;
  }
}
