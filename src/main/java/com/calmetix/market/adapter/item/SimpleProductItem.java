/*
 * Binds a Product to the compact item_simple_product row: its first photo, name, price with
 * currency, relative creation time, and comment and favorite counts as plain numbers. It only
 * reads the model and sets no click handlers.
 */
package com.calmetix.market.adapter.item;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.utils.CommonUtils;
import com.calmetix.market.utils.ImageLoaderUtil;

public class SimpleProductItem implements AdapterItem<Product> {
    /**
     * Used only to format the relative time.
     */
    private Context mContext;

    public SimpleProductItem(Context context) {
        this.mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_simple_product;
    }

    @Override
    public void initViews(final ViewHolder holder, final Product model, int position) {
        // The photo is taken with photos.get(0), so the product needs at least one photo: an empty
        // list throws IndexOutOfBoundsException.
        ImageView ivPhoto = holder.getView(R.id.product_iv_photo);
        TextView tvTitle = holder.getView(R.id.product_tv_title);
        TextView tvPrice = holder.getView(R.id.product_tv_price);
        TextView tvTime = holder.getView(R.id.product_tv_time);
        TextView tvMoney = holder.getView(R.id.product_tv_money_type);
        TextView tvComment = holder.getView(R.id.product_tv_comment_users);
        TextView tvLove = holder.getView(R.id.product_tv_favorite_users);

        // Photos
        ImageLoader.getInstance().displayImage(model.photos.get(0), ivPhoto,
                ImageLoaderUtil.getDisplayOptions());

        tvTitle.setText(model.name);
        tvPrice.setText(model.price + "");
        tvMoney.setText(model.currency);
        // Always the creation time, even for edited products.
        tvTime.setText(CommonUtils.toTimeBefore(mContext, model.time));
        // Counts are appended to "" because setText given a bare int would treat it as a string
        // resource id.
        tvComment.setText(model.commentCount + "");
        tvLove.setText(model.favoriteCount + "");
    }

}
