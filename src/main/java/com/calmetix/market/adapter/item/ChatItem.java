/*
 * Binds a chat Message to a row layout that holds both a left and a right bubble. Messages the
 * user sent use the right bubble; received messages use the left one. For received messages the
 * bubble background marks unread (status 1) or read. The sender's avatar is loaded through
 * ImageLoader. Text messages are rendered with emoji spans.
 */
package com.calmetix.market.adapter.item;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.utils.ImageLoaderUtil;
import com.calmetix.market.utils.ParseEmojiMsgUtil;

/**
 * 类描述:聊天内容
 *
 */
public class ChatItem implements AdapterItem<Message> {
    private Context mContext;
    public ChatItem(Context context){
        mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_chat;
    }

    @Override
    public void initViews(ViewHolder vh, Message model, int position) {
        RelativeLayout rlLeft =(RelativeLayout) vh.getView(R.id.item_chat_rl_left);
        RelativeLayout rlRight =(RelativeLayout) vh.getView(R.id.item_chat_rl_right);

        ImageView ivHeadpic = null;
        TextView tvContent = null;
        ImageView ivPhoto = null;
        // Only one side is visible per row, and the three view references are taken from that side
        // so the code below fills the right bubble.
        if(model.isSender()){
            rlLeft.setVisibility(View.GONE);
            rlRight.setVisibility(View.VISIBLE);
            ivHeadpic = (ImageView)vh.getView(R.id.item_chat_right_iv_user_headpic);
            tvContent = (TextView)vh.getView(R.id.item_chat_right_tv_content);
            ivPhoto = (ImageView)vh.getView(R.id.item_chat_right_iv_photo);
        }else{
            rlLeft.setVisibility(View.VISIBLE);
            rlRight.setVisibility(View.GONE);
            ivHeadpic = (ImageView)vh.getView(R.id.item_chat_left_iv_user_headpic);
            tvContent = (TextView)vh.getView(R.id.item_chat_left_tv_content);
            ivPhoto = (ImageView)vh.getView(R.id.item_chat_left_iv_photo);
            // Status 1 gets the unread background; every other status gets the normal selector.
            if(model.status==1){//未读
                tvContent.setBackground(mContext.getResources().getDrawable(R.drawable.friend_bubble_nor_unread));
            }else{//已读
                tvContent.setBackground(mContext.getResources().getDrawable(R.drawable.chat_left_selector));
            }
        }
        //加载头像
        ImageLoader.getInstance().displayImage(model.send.headpic, ivHeadpic, ImageLoaderUtil.getDisplayOptions(90));
        //加载聊天内容（文本类型）
        if(model.contentType== Message.CONTENT_TYPE_TEXT){
            tvContent.setVisibility(View.VISIBLE);
            ivPhoto.setVisibility(View.GONE);
            // Turns the raw content into a SpannableString carrying emoji images, which the
            // TextView then displays.
            SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext,model.content);
            tvContent.setText(spannableString);
        }
    }
}
