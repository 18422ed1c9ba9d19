/*
 * Fills one row of a conversation list from a SessionMessage: the product's first photo, the other
 * party's name, a preview of the latest content, a relative time and an unread badge. Naming
 * depends on the current account held in MyApplication, so the row shows the opposite user
 * whichever side the account is on. Chat rows show a chat icon and a plain name; comment rows hide
 * the icon and append a fixed label to the name.
 */
package com.calmetix.market.adapter.item;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.entitiy.SessionMessage;
import com.calmetix.market.utils.CommonUtils;
import com.calmetix.market.utils.ImageLoaderUtil;
import com.calmetix.market.utils.ParseEmojiMsgUtil;

public class MessageItem implements AdapterItem<SessionMessage> {

    private Context mContext;

    public MessageItem(Context context) {
        this.mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_message;
    }

    @Override
    public void initViews(ViewHolder vh, SessionMessage model, int position) {
        ImageView item_message_iv_photo = (ImageView) vh.getView(R.id.item_message_iv_photo);
        TextView item_message_tv_nickname = (TextView) vh.getView(R.id.item_message_tv_nickname);
        TextView item_message_tv_content = (TextView) vh.getView(R.id.item_message_tv_content);
        TextView item_message_tv_time = (TextView) vh.getView(R.id.item_message_tv_time);
        ImageView item_message_iv_chat = (ImageView) vh.getView(R.id.item_message_iv_chat);
        TextView item_message_tv_unread = (TextView) vh.getView(R.id.item_message_tv_unread_count);

        // Reads photos.get(0), so each session's product must carry at least one photo.
        ImageLoader.getInstance().displayImage(model.product.photos.get(0), item_message_iv_photo, ImageLoaderUtil.getDisplayOptions(90));
        if (model.type == Message.MESSAGE_TYPE_CHAT) {
            item_message_iv_chat.setVisibility(View.VISIBLE);
            // If the current account sent the message, the partner is the receiver; otherwise the
            // partner is the sender.
            if (model.send.id.equals(MyApplication.mApp.mAccount.id)) {
                item_message_tv_nickname.setText(model.accept.nickname);
            } else {
                item_message_tv_nickname.setText(model.send.nickname);
            }
        } else if (model.type == Message.MESSAGE_TYPE_COMMENT) {
            item_message_iv_chat.setVisibility(View.GONE);
            String sendName = model.send.nickname;
            // Same partner rule as for chats: when the account sent the comment, the receiver's
            // nickname is shown, followed by a space and the label.
            if (MyApplication.mApp.mAccount.id.equals(model.send.id)) {
                sendName = model.accept.nickname;
            }
            item_message_tv_nickname.setText(sendName + " " + mContext.getResources().getString(R.string.baobei_message));
        }
        // Order-related chat messages (order, cancel, finish) and evaluations show fixed notices
        // instead of their raw content; everything else, comments included, is parsed for emoji
        // into a SpannableString.
        if ((model.type == Message.MESSAGE_TYPE_CHAT) && (model.contentType == Message.CONTENT_TYPE_ORDER || model.contentType == Message.CONTENT_TYPE_ORDER_CANCEL || model.contentType == Message.CONTENT_TYPE_ORDER_FINISH)) {
            item_message_tv_content.setText(mContext.getString(R.string.received_order_message));
        } else if (model.type == Message.MESSAGE_TYPE_CHAT && model.contentType == Message.CONTENT_TYPE_EVALUATE) {
            item_message_tv_content.setText(mContext.getString(R.string.received_evaluatioin_message));
        } else {
            SpannableString expressionString = ParseEmojiMsgUtil.getExpressionString(mContext, model.content);
            item_message_tv_content.setText(expressionString);
        }

        item_message_tv_time.setText(CommonUtils.toTimeBefore(mContext, model.time));
        // Both branches set visibility so a reused row never keeps a badge from a previous
        // session; 3 unread shows "3", while 0 hides the badge.
        if (model.unread > 0) {
            item_message_tv_unread.setVisibility(View.VISIBLE);
            item_message_tv_unread.setText(String.valueOf(model.unread));
        } else {
            item_message_tv_unread.setVisibility(View.GONE);
        }

    }
}
