/*
 * Binds one follower row: initViews takes a User and shows its head picture through the shared
 * ImageLoader singleton and its nickname in the item_fans_user layout that getLayoutResId names.
 */
package com.calmetix.market.adapter.item;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.utils.ImageLoaderUtil;

public class FansUserItem implements AdapterItem<User> {

    private Context mContext;

    public FansUserItem(Context context) {
        this.mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_fans_user;
    }

    @Override
    public void initViews(ViewHolder vh, User model, int position) {
        ImageView ivHeadpic = (ImageView) vh.getView(R.id.item_fans_user_iv_headpic);
        TextView tvNickname = (TextView) vh.getView(R.id.item_fans_user_tv_name);

        // The picture loads asynchronously into the view, with the same display options argument
        // that the conversation list item passes.
        ImageLoader.getInstance().displayImage(model.headpic, ivHeadpic, ImageLoaderUtil.getDisplayOptions(90));
        tvNickname.setText(model.nickname);
    }
}
