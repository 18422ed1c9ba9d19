/*
 * Binds an order message in a chat to a card showing the order id, product photo, trade type,
 * total price and time. The message content packs these as comma-separated fields. Tapping the
 * card opens OrderDetailActivity with the order id.
 */
package com.calmetix.market.adapter.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.ui.OrderDetailActivity;
import com.calmetix.market.utils.CommonUtils;

/**
 * 类描述:聊天内容 订单项
 *
 */
public class ChatOrderItem implements AdapterItem<Message> {
    private Context mContext;
    public ChatOrderItem(Context context){
        mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_chat_order;
    }

    @Override
    public void initViews(ViewHolder vh, Message model, int position) {
        ImageView ivPhoto = (ImageView)vh.getView(R.id.item_chat_order_iv_product_photo);
        TextView tvOrderId = (TextView)vh.getView(R.id.item_chat_order_tv_order_id);
        TextView tvTradeType = (TextView)vh.getView(R.id.item_chat_order_tv_order_trade_type);
        TextView tvTotalPrice = (TextView)vh.getView(R.id.item_chat_order_tv_order_total_pirce);
        RelativeLayout rlContainer = (RelativeLayout)vh.getView(R.id.item_chat_order_rl_container);
        TextView tvTime = (TextView)vh.getView(R.id.item_chat_order_tv_order_trade_time);

        // content must hold at least five comma-separated fields: order id, photo URL, trade type,
        // total price, currency. For example "A1,u,0,25.00,USD" shows "25.00 USD" with the
        // face-trade label.
        String[] split =  model.content.split(",");
        String orderId = split[0];
        String photo = split[1];
        String tradeType = split[2];
        String totalPirce = split[3];
        String currency = split[4];

        tvTime.setText(CommonUtils.formatTimestamp(model.time));
        ImageLoader.getInstance().displayImage(photo,ivPhoto);
        tvOrderId.setText(orderId);
        tvTotalPrice.setText(totalPirce+ " " + currency);
        // Trade type "0" selects the face-trade text; any other value, including an empty field,
        // shows bank transfer.
        if("0".equals(tradeType)){
            tvTradeType.setText(mContext.getString(R.string.face_trade));
        }else{
            tvTradeType.setText(mContext.getString(R.string.bank_transfer));
        }
        //点击查看订单详情
        rlContainer.setTag(orderId);
        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,OrderDetailActivity.class);
                Bundle bundle = new Bundle();
                // The order id is passed as the "order_id" extra of the Bundle.
                bundle.putString("order_id",(String)v.getTag());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

    }
}
