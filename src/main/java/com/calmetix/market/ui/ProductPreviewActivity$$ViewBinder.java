/*
 * Wires the views of ProductPreviewActivity's layout into the activity's fields and routes their
 * clicks to the activity's handler methods. bind looks up each id under source, casts the view to
 * the field's declared type and stores it on target. Four of the views also get a click listener
 * that calls back, love, comment or buy. unbind clears the same ten fields so the activity stops
 * holding the views.
 */
package com.calmetix.market.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmetix.market.R;

public class ProductPreviewActivity$$ViewBinder<T extends ProductPreviewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final because the anonymous listeners below capture it and call its methods whenever
   * a click arrives later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is absent under source, so every id
    // here must exist in the layout the activity inflates. The text names both the field and the
    // method tied to this view.
    view = finder.findRequiredView(source, R.id.product_preview_ib_back, "field 'productPreviewIbBack' and method 'back'");
    target.productPreviewIbBack = finder.castView(view, R.id.product_preview_ib_back, "field 'productPreviewIbBack'");
    // DebouncingOnClickListener collapses rapid repeated clicks into a single doClick, so a double
    // tap on back calls back once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.product_preview_vp_photos, "field 'productPreviewVpPhotos'");
    target.productPreviewVpPhotos = finder.castView(view, R.id.product_preview_vp_photos, "field 'productPreviewVpPhotos'");
    view = finder.findRequiredView(source, R.id.product_preview_tv_title, "field 'productPreviewTvTitle'");
    target.productPreviewTvTitle = finder.castView(view, R.id.product_preview_tv_title, "field 'productPreviewTvTitle'");
    view = finder.findRequiredView(source, R.id.product_preview_rl_title, "field 'productPreviewRlTitle'");
    target.productPreviewRlTitle = finder.castView(view, R.id.product_preview_rl_title, "field 'productPreviewRlTitle'");
    view = finder.findRequiredView(source, R.id.product_preview_desc, "field 'productPreviewDesc'");
    target.productPreviewDesc = finder.castView(view, R.id.product_preview_desc, "field 'productPreviewDesc'");
    view = finder.findRequiredView(source, R.id.product_preview_tv_love, "field 'productPreviewTvLove' and method 'love'");
    target.productPreviewTvLove = finder.castView(view, R.id.product_preview_tv_love, "field 'productPreviewTvLove'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.love();
      }
    });
    view = finder.findRequiredView(source, R.id.product_preview_tv_comment, "field 'productPreviewTvComment' and method 'comment'");
    target.productPreviewTvComment = finder.castView(view, R.id.product_preview_tv_comment, "field 'productPreviewTvComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.comment();
      }
    });
    view = finder.findRequiredView(source, R.id.product_preview_tv_buy, "field 'productPreviewTvBuy' and method 'buy'");
    target.productPreviewTvBuy = finder.castView(view, R.id.product_preview_tv_buy, "field 'productPreviewTvBuy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.buy();
      }
    });
    view = finder.findRequiredView(source, R.id.product_preview_rl_handler, "field 'productPreviewRlHandler'");
    target.productPreviewRlHandler = finder.castView(view, R.id.product_preview_rl_handler, "field 'productPreviewRlHandler'");
    view = finder.findRequiredView(source, R.id.product_preview_tv_index, "field 'productPreviewTvIndex'");
    target.productPreviewTvIndex = finder.castView(view, R.id.product_preview_tv_index, "field 'productPreviewTvIndex'");
  }

  /**
   * Only the field references are nulled; the click listeners set in bind stay attached to the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.productPreviewIbBack = null;
    target.productPreviewVpPhotos = null;
    target.productPreviewTvTitle = null;
    target.productPreviewRlTitle = null;
    target.productPreviewDesc = null;
    target.productPreviewTvLove = null;
    target.productPreviewTvComment = null;
    target.productPreviewTvBuy = null;
    target.productPreviewRlHandler = null;
    target.productPreviewTvIndex = null;
  }
}
