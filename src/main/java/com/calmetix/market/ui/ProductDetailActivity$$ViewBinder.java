/*
 * Binds the product detail screen's views into a ProductDetailActivity and routes taps on some of
 * them to the activity's methods. bind looks up each view by id, casts it to its field's type and
 * stores it. Seven views also get click listeners that call favorite, openComment,
 * startChatActivity, hideKeyBoard, sendComment, play or experiences. Two of these views, the play
 * button and the experiences button, are never stored in a field. unbind nulls the thirty-two
 * stored fields but leaves the listeners in place.
 */
package com.calmetix.market.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmetix.market.R;

public class ProductDetailActivity$$ViewBinder<T extends com.calmetix.market.ui.ProductDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Binding runs top to bottom and throws at the first view that is missing or has the wrong type,
   * so every view after that one stays unbound; the one view variable is reused for each lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A plain binding like this pager-and-indicator pair only stores the cast view and attaches no
    // listener.
    view = finder.findRequiredView(source, R.id.product_detail_vp_photos, "field 'product_detail_vp_photos'");
    target.product_detail_vp_photos = finder.castView(view, R.id.product_detail_vp_photos, "field 'product_detail_vp_photos'");
    view = finder.findRequiredView(source, R.id.product_detail_vp_indicator, "field 'product_detail_vp_indicator'");
    target.product_detail_vp_indicator = finder.castView(view, R.id.product_detail_vp_indicator, "field 'product_detail_vp_indicator'");
    // The price, currency, original price and view-count text views are looked up one after
    // another in the same way.
    view = finder.findRequiredView(source, R.id.product_detail_tv_price, "field 'product_detail_tv_price'");
    target.product_detail_tv_price = finder.castView(view, R.id.product_detail_tv_price, "field 'product_detail_tv_price'");
    view = finder.findRequiredView(source, R.id.product_detail_tv_money_type, "field 'product_detail_tv_money_type'");
    target.product_detail_tv_money_type = finder.castView(view, R.id.product_detail_tv_money_type, "field 'product_detail_tv_money_type'");
    view = finder.findRequiredView(source, R.id.product_detail_tv_original_price, "field 'product_detail_tv_original_price'");
    target.product_detail_tv_original_price = finder.castView(view, R.id.product_detail_tv_original_price, "field 'product_detail_tv_original_price'");
    view = finder.findRequiredView(source, R.id.product_detail_tv_view_count, "field 'product_detail_tv_view_count'");
    target.product_detail_tv_view_count = finder.castView(view, R.id.product_detail_tv_view_count, "field 'product_detail_tv_view_count'");
    // The head picture, name, address, time, description and location views are also stored as
    // plain fields.
    view = finder.findRequiredView(source, R.id.product_detail_iv_headpic, "field 'product_detail_iv_headpic'");
    target.product_detail_iv_headpic = finder.castView(view, R.id.product_detail_iv_headpic, "field 'product_detail_iv_headpic'");
    view = finder.findRequiredView(source, R.id.product_detail_tv_name, "field 'product_detail_tv_name'");
    target.product_detail_tv_name = finder.castView(view, R.id.product_detail_tv_name, "field 'product_detail_tv_name'");
    view = finder.findRequiredView(source, R.id.product_detail_tv_address, "field 'product_detail_tv_address'");
    target.product_detail_tv_address = finder.castView(view, R.id.product_detail_tv_address, "field 'product_detail_tv_address'");
    view = finder.findRequiredView(source, R.id.product_detail_tv_time, "field 'product_detail_tv_time'");
    target.product_detail_tv_time = finder.castView(view, R.id.product_detail_tv_time, "field 'product_detail_tv_time'");
    view = finder.findRequiredView(source, R.id.product_detail_tv_desc, "field 'product_detail_tv_desc'");
    target.product_detail_tv_desc = finder.castView(view, R.id.product_detail_tv_desc, "field 'product_detail_tv_desc'");
    view = finder.findRequiredView(source, R.id.product_detail_tv_location, "field 'product_detail_tv_location'");
    target.product_detail_tv_location = finder.castView(view, R.id.product_detail_tv_location, "field 'product_detail_tv_location'");
    // The description names both a field and a method because this view is stored and also
    // triggers favorite().
    view = finder.findRequiredView(source, R.id.product_detail_tv_love, "field 'product_detail_tv_love' and method 'favorite'");
    target.product_detail_tv_love = finder.castView(view, R.id.product_detail_tv_love, "field 'product_detail_tv_love'");
    // The listener keeps the final target, so each tap calls favorite() on the activity given to
    // bind; the debouncing base class drops a second tap that arrives before the first one's
    // dispatch has finished.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.favorite();
      }
    });
    // The comment view follows the same pattern as the favourite view: it is stored, and taps call
    // openComment().
    view = finder.findRequiredView(source, R.id.product_detail_tv_comment, "field 'product_detail_tv_comment' and method 'openComment'");
    target.product_detail_tv_comment = finder.castView(view, R.id.product_detail_tv_comment, "field 'product_detail_tv_comment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.openComment();
      }
    });
    // The share view is only stored, and no click handler is attached to it here.
    view = finder.findRequiredView(source, R.id.product_detail_tv_share, "field 'product_detail_tv_share'");
    target.product_detail_tv_share = finder.castView(view, R.id.product_detail_tv_share, "field 'product_detail_tv_share'");
    // Taps on the buy view call startChatActivity() and nothing else.
    view = finder.findRequiredView(source, R.id.product_detail_tv_buy, "field 'product_detail_tv_buy' and method 'startChatActivity'");
    target.product_detail_tv_buy = finder.castView(view, R.id.product_detail_tv_buy, "field 'product_detail_tv_buy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.startChatActivity();
      }
    });
    // The comments container and the bottom operation bar are bound as plain fields with no
    // listeners.
    view = finder.findRequiredView(source, R.id.product_detail_ll_comments_container, "field 'commentsContainer'");
    target.commentsContainer = finder.castView(view, R.id.product_detail_ll_comments_container, "field 'commentsContainer'");
    view = finder.findRequiredView(source, R.id.product_detail_rl_operate_bottom, "field 'rlOperateBottomContainer'");
    target.rlOperateBottomContainer = finder.castView(view, R.id.product_detail_rl_operate_bottom, "field 'rlOperateBottomContainer'");
    // The keyboard-hide icon is both a stored field and the tap trigger for hideKeyBoard().
    view = finder.findRequiredView(source, R.id.product_detail_iv_keyboard_hide, "field 'ivKeyboardHide' and method 'hideKeyBoard'");
    target.ivKeyboardHide = finder.castView(view, R.id.product_detail_iv_keyboard_hide, "field 'ivKeyboardHide'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.hideKeyBoard();
      }
    });
    // The comment input has no listener of its own, and only the send button below reacts to taps,
    // by calling sendComment().
    view = finder.findRequiredView(source, R.id.product_detail_et_input, "field 'etInput'");
    target.etInput = finder.castView(view, R.id.product_detail_et_input, "field 'etInput'");
    view = finder.findRequiredView(source, R.id.product_detail_btn_send, "field 'btnSend' and method 'sendComment'");
    target.btnSend = finder.castView(view, R.id.product_detail_btn_send, "field 'btnSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.sendComment();
      }
    });
    // The comment bottom bar, the scroll view and the layout inside it are plain fields that
    // castView checks against their declared types.
    view = finder.findRequiredView(source, R.id.product_detail_ll_comment_bottom, "field 'llCommentBottomContainer'");
    target.llCommentBottomContainer = finder.castView(view, R.id.product_detail_ll_comment_bottom, "field 'llCommentBottomContainer'");
    view = finder.findRequiredView(source, R.id.product_detail_scrollview, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.product_detail_scrollview, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.product_detail_ll_scroll, "field 'product_detail_ll_scroll'");
    target.product_detail_ll_scroll = finder.castView(view, R.id.product_detail_ll_scroll, "field 'product_detail_ll_scroll'");
    // The comment section, status, title, postage and specifications views are likewise stored
    // without listeners.
    view = finder.findRequiredView(source, R.id.product_detail_rl_comment, "field 'product_detail_rl_comment'");
    target.product_detail_rl_comment = finder.castView(view, R.id.product_detail_rl_comment, "field 'product_detail_rl_comment'");
    view = finder.findRequiredView(source, R.id.product_detail_tv_status, "field 'product_detail_tv_status'");
    target.product_detail_tv_status = finder.castView(view, R.id.product_detail_tv_status, "field 'product_detail_tv_status'");
    view = finder.findRequiredView(source, R.id.product_detail_tv_title, "field 'product_detail_tv_title'");
    target.product_detail_tv_title = finder.castView(view, R.id.product_detail_tv_title, "field 'product_detail_tv_title'");
    view = finder.findRequiredView(source, R.id.product_detail_tv_postage, "field 'product_detail_tv_postage'");
    target.product_detail_tv_postage = finder.castView(view, R.id.product_detail_tv_postage, "field 'product_detail_tv_postage'");
    view = finder.findRequiredView(source, R.id.product_detail_tv_specifications, "field 'product_detail_tv_specifications'");
    target.product_detail_tv_specifications = finder.castView(view, R.id.product_detail_tv_specifications, "field 'product_detail_tv_specifications'");
    // The video image and its container are kept as fields, while the play button further down is
    // bound only for its taps.
    view = finder.findRequiredView(source, R.id.product_detail_iv_video, "field 'productDetailIvVideo'");
    target.productDetailIvVideo = finder.castView(view, R.id.product_detail_iv_video, "field 'productDetailIvVideo'");
    view = finder.findRequiredView(source, R.id.product_detail_ll_video, "field 'productDetailLlVideo'");
    target.productDetailLlVideo = finder.castView(view, R.id.product_detail_ll_video, "field 'productDetailLlVideo'");
    view = finder.findRequiredView(source, R.id.product_detail_fl_bottom, "field 'productDetailFlBottom'");
    target.productDetailFlBottom = finder.castView(view, R.id.product_detail_fl_bottom, "field 'productDetailFlBottom'");
    // This description names only a method: the view has no field, so it is looked up just to
    // attach the play() listener, and unbind does not touch it.
    view = finder.findRequiredView(source, R.id.product_detail_iv_video_play, "method 'play'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.play();
      }
    });
    // The experiences button likewise exists here only as the tap trigger for experiences().
    view = finder.findRequiredView(source, R.id.product_detail_btn_experiences, "method 'experiences'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.experiences();
      }
    });
  }

  /**
   * unbind clears each field that bind stored, in the same order, so the activity keeps no
   * references to these views; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.product_detail_vp_photos = null;
    target.product_detail_vp_indicator = null;
    target.product_detail_tv_price = null;
    target.product_detail_tv_money_type = null;
    target.product_detail_tv_original_price = null;
    target.product_detail_tv_view_count = null;
    target.product_detail_iv_headpic = null;
    target.product_detail_tv_name = null;
    target.product_detail_tv_address = null;
    target.product_detail_tv_time = null;
    target.product_detail_tv_desc = null;
    target.product_detail_tv_location = null;
    target.product_detail_tv_love = null;
    target.product_detail_tv_comment = null;
    target.product_detail_tv_share = null;
    target.product_detail_tv_buy = null;
    target.commentsContainer = null;
    target.rlOperateBottomContainer = null;
    target.ivKeyboardHide = null;
    target.etInput = null;
    target.btnSend = null;
    target.llCommentBottomContainer = null;
    target.scrollView = null;
    target.product_detail_ll_scroll = null;
    target.product_detail_rl_comment = null;
    target.product_detail_tv_status = null;
    target.product_detail_tv_title = null;
    target.product_detail_tv_postage = null;
    target.product_detail_tv_specifications = null;
    target.productDetailIvVideo = null;
    target.productDetailLlVideo = null;
    target.productDetailFlBottom = null;
  }
}
