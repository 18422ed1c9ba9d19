/*
 * Binds an order notification in a chat. The message content is comma-separated: the order id
 * first, then an identity flag. The content type picks the cancel or finish text, and identity "0"
 * selects a different string from every other value. Tapping the text opens OrderDetailActivity
 * for that order.
 */
package com.calmetix.market.adapter.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.ui.OrderDetailActivity;

/**
 * 类描述:聊天内容 订单通知项
 *
 */
public class ChatOrderMsgItem implements AdapterItem<Message> {
    private Context mContext;
    public ChatOrderMsgItem(Context context){
        mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_chat_order_msg;
    }

    @Override
    public void initViews(ViewHolder vh, Message model, int position) {
        TextView tvMsg = (TextView)vh.getView(R.id.item_chat_order_msg);

        // content needs at least two comma-separated fields. Both lines split the same string, so
        // "A1,0" gives order_id "A1" and identity "0".
        String order_id = model.content.split(",")[0];
        String identity = model.content.split(",")[1];
        if(model.contentType== Message.CONTENT_TYPE_ORDER_CANCEL){
            //取消订单通知（买家、卖家）
            if("0".equals(identity)){
                tvMsg.setText(mContext.getString(R.string.chat_order_msg_cancel));
            }else{
                tvMsg.setText(mContext.getString(R.string.chat_order_seller_msg_cancel));
            }
        }else if (model.contentType==Message.CONTENT_TYPE_ORDER_FINISH) {
            //完成订单通知（买家、卖家）
            if("0".equals(identity)){
                tvMsg.setText(mContext.getString(R.string.chat_order_msg_finish));
            }else{
                tvMsg.setText(mContext.getString(R.string.chat_order_seller_msg_finish));
            }
        }

        tvMsg.setTag(model.id);
        // The listener captures this bind's order_id, and a new listener replaces the old one on
        // each bind.
        tvMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,OrderDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("order_id",order_id);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

    }
}
