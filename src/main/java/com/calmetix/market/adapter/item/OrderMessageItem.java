/*
 * Renders an order notification from a Message whose content packs the order id, status code and
 * trade type as comma-separated fields. The status code picks a localized description. The row
 * background marks unread messages that the account received. Tapping the row opens
 * OrderDetailActivity for that order id. An extra fourth field greys out the title.
 */
package com.calmetix.market.adapter.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.ui.OrderDetailActivity;
import com.calmetix.market.utils.CommonUtils;

public class OrderMessageItem implements AdapterItem<Message> {

    private Context mContext;

    public OrderMessageItem(Context context) {
        this.mContext = context;
    }
    @Override
    public int getLayoutResId() {
        return R.layout.item_order_message;
    }

    @Override
    public void initViews(ViewHolder vh, Message model, int position) {
        TextView tvTitle = (TextView) vh.getView(R.id.order_message_tv_title);
        TextView tvContent = (TextView) vh.getView(R.id.order_message_tv_content);
        TextView tvTime = (TextView) vh.getView(R.id.order_message_tv_time);
        RelativeLayout ll = (RelativeLayout) vh.getView(R.id.order_message_ll);

        // Unread styling needs status 1 and a message not sent by this account; every other case,
        // own messages included, gets the normal background, and both branches are set so recycled
        // rows are reset.
        if (model.status == 1 && !model.isSender()) {
            ll.setBackgroundResource(R.drawable.order_message_unread_bg);
        } else {
            ll.setBackgroundResource(R.drawable.order_message_bg);
        }

        // content format: orderId,orderStatus,tradeType[,...]
        String[] split = model.content.split(",");
        // Needs at least three fields; fewer throws ArrayIndexOutOfBoundsException. Content
        // "A1,2,0" gives id A1, status 2 and trade type 0.
        String orderId = split[0];
        String orderStatus = split[1];
        String orderTradeType = split[2];
        // Any field beyond the third greys the title; the else branch copies the content's colors
        // back so a reused row does not stay grey.
        if(split.length > 3){
            tvTitle.setTextColor(mContext.getResources().getColor(R.color.font_gray));
        } else {
            tvTitle.setTextColor(tvContent.getTextColors());
        }

        tvTitle.setText("[" + mContext.getString(R.string.order) + "] " + orderId);
        tvTime.setText(CommonUtils.formatTimestamp(model.time));
        String content = "";
        // Integer.valueOf throws NumberFormatException on a non-numeric status; codes outside 0 to
        // 13 leave the content empty.
        switch (Integer.valueOf(orderStatus)) {
            case 0:
                // Status 0 has two texts: trade type "0" uses the face-trade wording, and any
                // other string gets the generic one.
                if ("0".equals(orderTradeType)) {
                    content = mContext.getString(R.string.order_status_str0_face);
                } else {
                    content = mContext.getString(R.string.order_status_str0);
                }
                break;
            case 1:
                content = mContext.getString(R.string.order_status_str1);
                break;
            case 2:
                content = mContext.getString(R.string.order_status_str2);
                break;
            case 3:
                content = mContext.getString(R.string.order_status_str3);
                break;
            case 4:
                content = mContext.getString(R.string.order_status_str4);
                break;
            case 5:
                content = mContext.getString(R.string.order_status_str5);
                break;
            case 6:
                content = mContext.getString(R.string.order_status_str6);
                break;
            case 7:
                content = mContext.getString(R.string.order_status_str7);
                break;
            case 8:
                content = mContext.getString(R.string.order_status_str8);
                break;
            case 9:
                content = mContext.getString(R.string.order_status_str9);
                break;
            case 10:
                content = mContext.getString(R.string.order_status_str10);
                break;
            case 11:
                content = mContext.getString(R.string.order_status_str11);
                break;
            case 12:
                content = mContext.getString(R.string.order_status_str12);
                break;
            case 13:
                content = mContext.getString(R.string.order_status_str13);
                break;
        }
        tvContent.setText(content);
        // The listener reads the id from the view's tag at click time, so it opens whichever order
        // was bound last to this row.
        ll.setTag(orderId);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("order_id", (String) v.getTag());
                mContext.startActivity(intent);
            }
        });
    }
}
