/*
 * Looks up twenty views in the order detail layout and assigns each to the matching field of an
 * OrderDetailActivity, then clears those same fields on unbind. bind takes a ButterKnife Finder
 * plus a source to search, so the same code works with whatever the Finder resolves views against.
 * Each field is set with two calls: findRequiredView fails with the quoted field description if
 * the id is absent, and castView converts the view to the field's declared type, failing with the
 * same description if the type does not match. unbind must list exactly the fields that bind sets
 * so that no view reference outlives the layout.
 */
package com.calmetix.market.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calmetix.market.R;

/**
 * Bound to OrderDetailActivity or a subclass, so every field written here must stay non-private on
 * that class for these direct assignments to compile.
 */
public class OrderDetailActivity$$ViewBinder<T extends com.calmetix.market.ui.OrderDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup and assignment pair is independent of the others, but the first missing or wrongly
   * typed view stops bind with an exception and leaves the later fields unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_detail_tv_product_photo, "field 'orderDetailTvProductPhoto'");
    target.orderDetailTvProductPhoto = finder.castView(view, R.id.order_detail_tv_product_photo, "field 'orderDetailTvProductPhoto'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_product_name, "field 'orderDetailTvProductName'");
    target.orderDetailTvProductName = finder.castView(view, R.id.order_detail_tv_product_name, "field 'orderDetailTvProductName'");
    // The id and the field both spell Pirce, so renaming either one means changing it in the
    // layout, the activity and both methods here together.
    view = finder.findRequiredView(source, R.id.order_detail_tv_product_pirce, "field 'orderDetailTvProductPirce'");
    target.orderDetailTvProductPirce = finder.castView(view, R.id.order_detail_tv_product_pirce, "field 'orderDetailTvProductPirce'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_recipients, "field 'orderDetailTvRecipients'");
    target.orderDetailTvRecipients = finder.castView(view, R.id.order_detail_tv_recipients, "field 'orderDetailTvRecipients'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_address, "field 'orderDetailTvAddress'");
    target.orderDetailTvAddress = finder.castView(view, R.id.order_detail_tv_address, "field 'orderDetailTvAddress'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_order_id, "field 'orderDetailTvOrderId'");
    target.orderDetailTvOrderId = finder.castView(view, R.id.order_detail_tv_order_id, "field 'orderDetailTvOrderId'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_seller_nickname, "field 'orderDetailTvSellerNickname'");
    target.orderDetailTvSellerNickname = finder.castView(view, R.id.order_detail_tv_seller_nickname, "field 'orderDetailTvSellerNickname'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_buyer_nickname, "field 'orderDetailTvBuyerNickname'");
    target.orderDetailTvBuyerNickname = finder.castView(view, R.id.order_detail_tv_buyer_nickname, "field 'orderDetailTvBuyerNickname'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_order_time, "field 'orderDetailTvOrderTime'");
    target.orderDetailTvOrderTime = finder.castView(view, R.id.order_detail_tv_order_time, "field 'orderDetailTvOrderTime'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_trade_type, "field 'orderDetailTvTradeType'");
    target.orderDetailTvTradeType = finder.castView(view, R.id.order_detail_tv_trade_type, "field 'orderDetailTvTradeType'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_bank_info, "field 'orderDetailTvBankInfo'");
    target.orderDetailTvBankInfo = finder.castView(view, R.id.order_detail_tv_bank_info, "field 'orderDetailTvBankInfo'");
    // The bank row, the bottom bar and the product row are containers rather than text, and
    // castView gives each one whatever type its activity field declares, so changing a layout
    // element's class must match that field.
    view = finder.findRequiredView(source, R.id.order_detail_ll_bank, "field 'orderDetailLlBank'");
    target.orderDetailLlBank = finder.castView(view, R.id.order_detail_ll_bank, "field 'orderDetailLlBank'");
    view = finder.findRequiredView(source, R.id.order_detail_btn_operate1, "field 'orderDetailBtnOperate1'");
    target.orderDetailBtnOperate1 = finder.castView(view, R.id.order_detail_btn_operate1, "field 'orderDetailBtnOperate1'");
    view = finder.findRequiredView(source, R.id.order_detail_btn_operate2, "field 'orderDetailBtnOperate2'");
    target.orderDetailBtnOperate2 = finder.castView(view, R.id.order_detail_btn_operate2, "field 'orderDetailBtnOperate2'");
    view = finder.findRequiredView(source, R.id.order_detail_ll_bottom, "field 'orderDetailLlBottom'");
    target.orderDetailLlBottom = finder.castView(view, R.id.order_detail_ll_bottom, "field 'orderDetailLlBottom'");
    // The description string names the field, not the id, so a failure here mentions
    // orderDetailTvCancelReason even though the id ends in order_cancel_reason.
    view = finder.findRequiredView(source, R.id.order_detail_tv_order_cancel_reason, "field 'orderDetailTvCancelReason'");
    target.orderDetailTvCancelReason = finder.castView(view, R.id.order_detail_tv_order_cancel_reason, "field 'orderDetailTvCancelReason'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_order_cancel_reason_title, "field 'orderDetailTvCancelReasonTitle'");
    target.orderDetailTvCancelReasonTitle = finder.castView(view, R.id.order_detail_tv_order_cancel_reason_title, "field 'orderDetailTvCancelReasonTitle'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_order_status, "field 'orderDetailTvStatus'");
    target.orderDetailTvStatus = finder.castView(view, R.id.order_detail_tv_order_status, "field 'orderDetailTvStatus'");
    view = finder.findRequiredView(source, R.id.order_detail_rl_product, "field 'orderDetailRlProduct'");
    target.orderDetailRlProduct = finder.castView(view, R.id.order_detail_rl_product, "field 'orderDetailRlProduct'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_logistics, "field 'orderDetailTvLogistics'");
    target.orderDetailTvLogistics = finder.castView(view, R.id.order_detail_tv_logistics, "field 'orderDetailTvLogistics'");
  }

  /**
   * Setting every field back to null drops the activity's hold on the views, and any field added
   * to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.orderDetailTvProductPhoto = null;
    target.orderDetailTvProductName = null;
    target.orderDetailTvProductPirce = null;
    target.orderDetailTvRecipients = null;
    target.orderDetailTvAddress = null;
    target.orderDetailTvOrderId = null;
    target.orderDetailTvSellerNickname = null;
    target.orderDetailTvBuyerNickname = null;
    target.orderDetailTvOrderTime = null;
    target.orderDetailTvTradeType = null;
    target.orderDetailTvBankInfo = null;
    target.orderDetailLlBank = null;
    target.orderDetailBtnOperate1 = null;
    target.orderDetailBtnOperate2 = null;
    target.orderDetailLlBottom = null;
    target.orderDetailTvCancelReason = null;
    target.orderDetailTvCancelReasonTitle = null;
    target.orderDetailTvStatus = null;
    target.orderDetailRlProduct = null;
    target.orderDetailTvLogistics = null;
  }
}
