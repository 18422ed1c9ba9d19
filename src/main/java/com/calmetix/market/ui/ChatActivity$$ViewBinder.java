/*
 * Connects ChatActivity's view fields to the views of its layout and routes three clicks to its
 * handler methods. bind looks up each id in source through the Finder, casts the view to the
 * field's type and stores it on target. For the send, top-product and buy views it also installs a
 * click listener that calls sendMessage, startProductDetail or buy on the same target. unbind
 * clears the same eleven fields, so the activity must not use them afterwards, while the click
 * listeners stay attached to the views.
 */
package com.calmetix.market.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmetix.market.R;

/**
 * T is bounded by ChatActivity so the binder can write its package-private view fields and call
 * its click handlers directly.
 */
public class ChatActivity$$ViewBinder<T extends ChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that includes the description string when the id is
    // absent, so each of these views must exist in the layout; the string names the field, and
    // also the method where one is bound.
    view = finder.findRequiredView(source, R.id.chat_iv_product_photo, "field 'chatIvProductPhoto'");
    // castView converts the found View to the declared field type and reports a type mismatch
    // using the same kind of description.
    target.chatIvProductPhoto = finder.castView(view, R.id.chat_iv_product_photo, "field 'chatIvProductPhoto'");
    view = finder.findRequiredView(source, R.id.chat_iv_product_price, "field 'chatIvProductPrice'");
    target.chatIvProductPrice = finder.castView(view, R.id.chat_iv_product_price, "field 'chatIvProductPrice'");
    view = finder.findRequiredView(source, R.id.chat_tv_product_chat, "field 'chatTvProductChat'");
    target.chatTvProductChat = finder.castView(view, R.id.chat_tv_product_chat, "field 'chatTvProductChat'");
    view = finder.findRequiredView(source, R.id.chat_et_input, "field 'chatEtInput'");
    target.chatEtInput = finder.castView(view, R.id.chat_et_input, "field 'chatEtInput'");
    view = finder.findRequiredView(source, R.id.chat_btn_send, "field 'chatBtnSend' and method 'sendMessage'");
    target.chatBtnSend = finder.castView(view, R.id.chat_btn_send, "field 'chatBtnSend'");
    // DebouncingOnClickListener ignores clicks that arrive before its re-enable runs on the main
    // thread, so a fast double tap on send calls sendMessage once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMessage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.chat_srl_refresh, "field 'chatSrlRefresh'");
    target.chatSrlRefresh = finder.castView(view, R.id.chat_srl_refresh, "field 'chatSrlRefresh'");
    // This view is a RelativeLayout, so the whole product header area, not just one image, opens
    // the product detail.
    view = finder.findRequiredView(source, R.id.chat_iv_top_product, "field 'chatIvTopProduct' and method 'startProductDetail'");
    target.chatIvTopProduct = finder.castView(view, R.id.chat_iv_top_product, "field 'chatIvTopProduct'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startProductDetail(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.chat_lv_list, "field 'chatLvList'");
    target.chatLvList = finder.castView(view, R.id.chat_lv_list, "field 'chatLvList'");
    view = finder.findRequiredView(source, R.id.chat_ll_bottom_container, "field 'chatLlBottomContainer'");
    target.chatLlBottomContainer = finder.castView(view, R.id.chat_ll_bottom_container, "field 'chatLlBottomContainer'");
    view = finder.findRequiredView(source, R.id.chat_iv_product_money_type, "field 'chatIvMoneyType'");
    target.chatIvMoneyType = finder.castView(view, R.id.chat_iv_product_money_type, "field 'chatIvMoneyType'");
    view = finder.findRequiredView(source, R.id.chat_btn_buy, "field 'chatBtnBuy' and method 'buy'");
    target.chatBtnBuy = finder.castView(view, R.id.chat_btn_buy, "field 'chatBtnBuy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buy(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the views keep their listeners, and those listeners still refer
    // to target.
    target.chatIvProductPhoto = null;
    target.chatIvProductPrice = null;
    target.chatTvProductChat = null;
    target.chatEtInput = null;
    target.chatBtnSend = null;
    target.chatSrlRefresh = null;
    target.chatIvTopProduct = null;
    target.chatLvList = null;
    target.chatLlBottomContainer = null;
    target.chatIvMoneyType = null;
    target.chatBtnBuy = null;
  }
}
