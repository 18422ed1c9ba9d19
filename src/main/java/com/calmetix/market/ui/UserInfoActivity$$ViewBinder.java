/*
 * Binds a UserInfoActivity's view fields and click handlers to views of a source, looked up by id
 * through a ButterKnife finder. bind looks up each view, casts it to its field's type and stores
 * it. For the head, gender, birthday, intro, address, shop, bank account, bank name and name rows,
 * it also attaches a debouncing click listener that calls the matching target method. unbind
 * clears the sixteen fields that bind sets, so those fields are usable only between the two calls.
 */
package com.calmetix.market.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calmetix.market.R;

/**
 * T is bounded by UserInfoActivity, so the same binder serves that activity and any subclass that
 * inherits these fields and handler methods.
 */
public class UserInfoActivity$$ViewBinder<T extends UserInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The single view variable is reused for every lookup. Each step is a find, an optional cast
   * into a field and an optional listener, and an exception at any step ends binding with the
   * fields set so far left in place.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source and puts the quoted description in
    // the message, so the layout must contain every id used here.
    view = finder.findRequiredView(source, R.id.user_info_iv_head, "field 'userInfoIvHead'");
    // castView casts to the field's declared type and fails with the same description if the found
    // view is of another type.
    target.userInfoIvHead = finder.castView(view, R.id.user_info_iv_head, "field 'userInfoIvHead'");
    // The description names both a field and a method because this one row view is stored and also
    // receives clicks.
    view = finder.findRequiredView(source, R.id.user_info_ll_head, "field 'userInfoLlHead' and method 'head'");
    target.userInfoLlHead = finder.castView(view, R.id.user_info_ll_head, "field 'userInfoLlHead'");
    // target is final so the anonymous listener can capture it; the listener calls head at click
    // time, and the debouncing base class keeps a burst of taps from arriving as several calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.head();
      }
    });
    // The nickname edit text and its row are stored but get no click handler, unlike the other
    // rows that have fields.
    view = finder.findRequiredView(source, R.id.user_info_et_nickname, "field 'userInfoEtNickname'");
    target.userInfoEtNickname = finder.castView(view, R.id.user_info_et_nickname, "field 'userInfoEtNickname'");
    view = finder.findRequiredView(source, R.id.user_info_ll_nickname, "field 'userInfoLlNickname'");
    target.userInfoLlNickname = finder.castView(view, R.id.user_info_ll_nickname, "field 'userInfoLlNickname'");
    view = finder.findRequiredView(source, R.id.user_info_tv_gender, "field 'userInfoTvGender'");
    target.userInfoTvGender = finder.castView(view, R.id.user_info_tv_gender, "field 'userInfoTvGender'");
    view = finder.findRequiredView(source, R.id.user_info_ll_gender, "field 'userInfoLlGender' and method 'gender'");
    target.userInfoLlGender = finder.castView(view, R.id.user_info_ll_gender, "field 'userInfoLlGender'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gender();
      }
    });
    view = finder.findRequiredView(source, R.id.user_info_tv_birthday, "field 'userInfoTvBirthday'");
    target.userInfoTvBirthday = finder.castView(view, R.id.user_info_tv_birthday, "field 'userInfoTvBirthday'");
    view = finder.findRequiredView(source, R.id.user_info_ll_birthday, "field 'userInfoLlBirthday' and method 'birthday'");
    target.userInfoLlBirthday = finder.castView(view, R.id.user_info_ll_birthday, "field 'userInfoLlBirthday'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.birthday();
      }
    });
    view = finder.findRequiredView(source, R.id.user_info_tv_intro, "field 'userInfoTvIntro'");
    target.userInfoTvIntro = finder.castView(view, R.id.user_info_tv_intro, "field 'userInfoTvIntro'");
    view = finder.findRequiredView(source, R.id.user_info_ll_intro, "field 'userInfoLlIntro' and method 'intro'");
    target.userInfoLlIntro = finder.castView(view, R.id.user_info_ll_intro, "field 'userInfoLlIntro'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.intro();
      }
    });
    view = finder.findRequiredView(source, R.id.user_info_tv_address, "field 'userInfoTvAddress'");
    target.userInfoTvAddress = finder.castView(view, R.id.user_info_tv_address, "field 'userInfoTvAddress'");
    view = finder.findRequiredView(source, R.id.user_info_ll_address, "field 'userInfoLlAddress' and method 'address'");
    target.userInfoLlAddress = finder.castView(view, R.id.user_info_ll_address, "field 'userInfoLlAddress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.address();
      }
    });
    // The bank name, bank account, name and shop text views are only stored; their rows are found
    // again below just to take clicks.
    view = finder.findRequiredView(source, R.id.user_info_tv_bank_name, "field 'userInfoTvBankName'");
    target.userInfoTvBankName = finder.castView(view, R.id.user_info_tv_bank_name, "field 'userInfoTvBankName'");
    view = finder.findRequiredView(source, R.id.user_info_tv_bank_account, "field 'userInfoTvBankAccount'");
    target.userInfoTvBankAccount = finder.castView(view, R.id.user_info_tv_bank_account, "field 'userInfoTvBankAccount'");
    view = finder.findRequiredView(source, R.id.user_info_tv_name, "field 'userInfoTvName'");
    target.userInfoTvName = finder.castView(view, R.id.user_info_tv_name, "field 'userInfoTvName'");
    view = finder.findRequiredView(source, R.id.user_info_tv_shop, "field 'userInfoTvShop'");
    target.userInfoTvShop = finder.castView(view, R.id.user_info_tv_shop, "field 'userInfoTvShop'");
    // The shop row and the three rows after it get a listener but no field, so unbind has nothing
    // of theirs to clear and their listeners stay on the views.
    view = finder.findRequiredView(source, R.id.user_info_ll_shop, "method 'shopAddress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shopAddress();
      }
    });
    view = finder.findRequiredView(source, R.id.user_info_ll_bank_account, "method 'bankAccount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.bankAccount();
      }
    });
    view = finder.findRequiredView(source, R.id.user_info_ll_bank_name, "method 'bankName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.bankName();
      }
    });
    view = finder.findRequiredView(source, R.id.user_info_ll_name, "method 'name'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.name();
      }
    });
  }

  /**
   * Nulls the same sixteen fields bind assigned, so the target stops holding those view
   * references; it does not remove the click listeners set in bind.
   */
  @Override public void unbind(T target) {
    target.userInfoIvHead = null;
    target.userInfoLlHead = null;
    target.userInfoEtNickname = null;
    target.userInfoLlNickname = null;
    target.userInfoTvGender = null;
    target.userInfoLlGender = null;
    target.userInfoTvBirthday = null;
    target.userInfoLlBirthday = null;
    target.userInfoTvIntro = null;
    target.userInfoLlIntro = null;
    target.userInfoTvAddress = null;
    target.userInfoLlAddress = null;
    target.userInfoTvBankName = null;
    target.userInfoTvBankAccount = null;
    target.userInfoTvName = null;
    target.userInfoTvShop = null;
  }
}
