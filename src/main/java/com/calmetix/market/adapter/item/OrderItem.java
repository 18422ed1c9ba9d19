/*
 * Shows one order in a list: product photo, order id, status text from Order.getStatusStr, trade
 * type, total with currency and formatted time, all read from the Order passed to initViews.
 */
package com.calmetix.market.adapter.item;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.Order;
import com.calmetix.market.utils.CommonUtils;

public class OrderItem implements AdapterItem<Order> {

    private Context mContext;

    public OrderItem(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_order;
    }

    @Override
    public void initViews(ViewHolder vh, Order model, int position) {
        ImageView ivPhoto = (ImageView) vh.getView(R.id.item_order_iv_product_photo);
        TextView tvOrderId = (TextView) vh.getView(R.id.item_order_tv_order_id);
        TextView tvStatus = (TextView) vh.getView(R.id.item_order_tv_order_status);
        TextView tvTradeType = (TextView) vh.getView(R.id.item_order_tv_order_trade_type);
        TextView tvTotalPirce = (TextView) vh.getView(R.id.item_order_tv_order_total_pirce);
        TextView tvTime = (TextView) vh.getView(R.id.item_order_tv_order_time);

        // Uses the loader's default display options, unlike the other list items, and needs a
        // non-empty product photo list.
        ImageLoader.getInstance().displayImage(model.product.photos.get(0), ivPhoto);
        tvOrderId.setText(model.id);
        tvStatus.setText(Order.getStatusStr(mContext, model.status));
        // Only 0 maps to face-to-face trade; any other value, including unexpected ones, is shown
        // as bank transfer.
        if (model.tradeType == 0) {
            tvTradeType.setText(mContext.getString(R.string.face_trade));
        } else {
            tvTradeType.setText(mContext.getString(R.string.bank_transfer));
        }
        // Plain concatenation with no number formatting, so totalPrice 25 and currency "EUR" give
        // "25 EUR".
        tvTotalPirce.setText(model.totalPrice + " " + model.product.currency);
        tvTime.setText(CommonUtils.formatTimestamp(model.time));
    }
}
