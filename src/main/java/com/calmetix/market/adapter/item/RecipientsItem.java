/*
 * Binds a Contacts entry to an item_recipients row: name and phone share one text view, and the
 * address goes in another.
 */
package com.calmetix.market.adapter.item;

import android.widget.TextView;

import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.Contacts;

public class RecipientsItem implements AdapterItem<Contacts> {
	public RecipientsItem() {
	}

	@Override
	public int getLayoutResId() {
		return R.layout.item_recipients;
	}

	@Override
	public void initViews(ViewHolder holder, Contacts model, int position) {
		TextView tvName=holder.getView(R.id.item_recipients_name_phone);
		TextView tvAddress=holder.getView(R.id.item_recipients_address);
		// The name and phone are joined with two spaces, so name "A" and phone "555" show as "A
		// 555".
		tvName.setText(model.name+"  "+model.phone);
		tvAddress.setText(model.address);
	}
}
