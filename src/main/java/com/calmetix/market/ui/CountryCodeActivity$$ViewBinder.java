/*
 * Butter Knife binder that finds the country code RecyclerView in a CountryCodeActivity, assigns
 * it to countryCodeRvCodes, and clears that field on unbind.
 */
package com.calmetix.market.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.calmetix.market.R;

// Generated code from Butter Knife. Do not modify!
public class CountryCodeActivity$$ViewBinder<T extends CountryCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the failure raised when the id is missing.
    view = finder.findRequiredView(source, R.id.country_code_rv_codes, "field 'countryCodeRvCodes'");
    target.countryCodeRvCodes = finder.castView(view, R.id.country_code_rv_codes, "field 'countryCodeRvCodes'");
  }

  @Override public void unbind(T target) {
    target.countryCodeRvCodes = null;
  }
}
