/*
 * Shows each Country's name in a single text view of the country code list row.
 */
package com.calmetix.market.adapter.item;

import android.widget.TextView;

import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.Country;

/**
 * 类描述:国家代码项
 *
 */
public class CountryCodeItem implements AdapterItem<Country> {

    @Override
    public int getLayoutResId() {
        return R.layout.item_country_code;
    }
    @Override
    public void initViews(ViewHolder vh, Country model, int position) {
        TextView textView = (TextView) vh.getView(R.id.item_tv_country_code);
        textView.setText(model.getCountryName());
    }
}
