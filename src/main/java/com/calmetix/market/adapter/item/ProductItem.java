/*
 * Binds one Product to an item_product list row: the poster's avatar and name, price and currency,
 * the emoji-parsed description, the lists of users who favorited or showed intention, the time,
 * location, media, comments and sale status. The ViewHolder's views are reused across rows, so
 * each optional part is filled, hidden, cleared or emptied on every call to keep a previous
 * product's content from showing through. Tapping the avatar or name opens UserProductsActivity
 * and tapping the location opens SelectLocationActivity. The more icon opens a popup: its favorite
 * entry sends a network request and updates the Product, and its comment entry opens
 * ProductDetailActivity. The model is stored as a view tag, so click handlers read the product
 * from the clicked view and not from a captured field.
 */
package com.calmetix.market.adapter.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Comment;
import com.calmetix.market.entitiy.Location;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.ui.BaseActivity;
import com.calmetix.market.ui.ProductDetailActivity;
import com.calmetix.market.ui.SelectLocationActivity;
import com.calmetix.market.ui.UserProductsActivity;
import com.calmetix.market.utils.CommonUtils;
import com.calmetix.market.utils.ImageLoaderUtil;
import com.calmetix.market.utils.ParseEmojiMsgUtil;
import com.calmetix.market.utils.ToastUtil;
import com.calmetix.market.widget.MultimediaView;

public class ProductItem implements AdapterItem<Product> {

    /**
     * Used to load resources, build intents, show toasts and start activities; on a favorite
     * request error it is cast to BaseActivity, so it must be one for that path.
     */
    private Context mContext;

    public ProductItem(Context context) {
        this.mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_product;
    }

    @Override
    public void initViews(final ViewHolder holder, final Product model, int position) {
        // The avatar and the name both open the poster's product list with the same User.
        ImageView ivHeadpic = holder.getView(R.id.item_product_niv_headpic);
        ivHeadpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUserProductActivity(model.user);
            }
        });
        TextView tvName = holder.getView(R.id.item_product_tv_name);
        tvName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startUserProductActivity(model.user);
            }
        });
        TextView tvTime = holder.getView(R.id.item_product_tv_time);
        TextView tvPrice = holder.getView(R.id.item_product_tv_price);
        TextView tvOriginalPrice = holder.getView(R.id.item_product_tv_original_price);
        final TextView tvDesc = holder.getView(R.id.item_product_tv_desc);

        RelativeLayout rlPhotos = holder.getView(R.id.item_product_rl_photos);
        TextView tvLocation = holder.getView(R.id.item_product_tv_location);
        ImageView ivMore = holder.getView(R.id.item_product_iv_more);
        LinearLayout llCommentContainer = holder.getView(R.id.item_product_ll_comments);
        LinearLayout llPrice = holder.getView(R.id.item_product_ll_price);
        RelativeLayout rlStatus = holder.getView(R.id.item_product_ll_status);
        TextView tvStatus = holder.getView(R.id.item_product_tv_status);
        TextView tvEdited = holder.getView(R.id.item_product_tv_edit);
        final TextView tvFavoriteUsers = holder.getView(R.id.item_product_tv_favorite_users);
        final TextView tvIntentionUsers = holder.getView(R.id.item_product_tv_intention_users);

        // head image
        ImageLoader.getInstance().displayImage(model.user.headpic, ivHeadpic, ImageLoaderUtil
                .getDisplayOptions(90));
        tvName.setText(model.user.nickname);

        tvPrice.setText(model.price + ""); // 设置价格；
        tvOriginalPrice.setText(model.currency); // 设置货币单位；

        SpannableString expressionString = ParseEmojiMsgUtil.getExpressionString(mContext,
                model.desc);
        // The mask must be set before setText, because links are found when the text is set; the
        // text was already passed through emoji parsing.
        tvDesc.setAutoLinkMask(Linkify.ALL); // 设置文本中的链接
        tvDesc.setText(expressionString);

        // Favoriters are joined with commas and followed by the formatted favorite_users string
        // filled with favoriteCount; only the names are colored blue.
        if ((model.favorites != null) && (model.favorites.size() > 0)) {
            // Example: nicknames "A" and "Bc" build "A,Bc", length 4, and that length later marks
            // where the blue span ends.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < model.favorites.size(); i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(model.favorites.get(i).nickname);
            }
            tvFavoriteUsers.setVisibility(View.VISIBLE);
            tvFavoriteUsers.setText(sb.toString()
                    + String.format(mContext.getString(R.string.favorite_users),
                            model.favoriteCount));

            // Read after setText so its length covers the names plus the formatted suffix, which
            // is the end of the gray span.
            CharSequence text = tvFavoriteUsers.getText();

            SpannableStringBuilder builder = new SpannableStringBuilder(tvFavoriteUsers.getText());

            // ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(mContext.getResources().getColor(
                    R.color.font_blue2));
            ForegroundColorSpan graySpan = new ForegroundColorSpan(mContext.getResources().getColor(
                    R.color.font_gray));
            // Blue covers [0, names length) and gray covers [names length, full length); with
            // "A,Bc" plus a 10-character suffix that gives blue 0–4 and gray 4–14.
            builder.setSpan(blueSpan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(graySpan, sb.length(), text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvFavoriteUsers.setText(builder);
        } else {
            // The text is also cleared in the else branches, because a recycled row could
            // otherwise keep another product's names while hidden.
            tvFavoriteUsers.setText("");
            tvFavoriteUsers.setVisibility(View.GONE);
        }

        // Same layout as the favorites line: comma-joined intention nicknames in blue, then
        // intention_users formatted with intentionCount in gray.
        if ((model.intentions != null) && (model.intentions.size() > 0)) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < model.intentions.size(); i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(model.intentions.get(i).nickname);
            }
            tvIntentionUsers.setVisibility(View.VISIBLE);
            tvIntentionUsers.setText(sb.toString()
                    + String.format(mContext.getString(R.string.intention_users),
                            model.intentionCount));

            CharSequence text = tvIntentionUsers.getText();
            SpannableStringBuilder builder = new SpannableStringBuilder(tvIntentionUsers.getText());
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(mContext.getResources().getColor(
                    R.color.font_blue2));
            ForegroundColorSpan graySpan = new ForegroundColorSpan(mContext.getResources().getColor(
                    R.color.font_gray));
            builder.setSpan(blueSpan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(graySpan, sb.length(), text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvIntentionUsers.setText(builder);
        } else {
            tvIntentionUsers.setText("");
            tvIntentionUsers.setVisibility(View.GONE);
        }

        // An edited product shows the edited marker and a relative time based on editTime;
        // otherwise the marker is hidden and the creation time is used.
        if (model.edited == 0) {
            tvEdited.setVisibility(View.GONE);
            tvTime.setText(CommonUtils.toTimeBefore(mContext, model.time));
        } else {
            tvEdited.setVisibility(View.VISIBLE);
            tvTime.setText(CommonUtils.toTimeBefore(mContext, model.editTime));
        }

        // A location is treated as set only if latitude and longitude are both nonzero and the
        // address is not empty; otherwise a placeholder text is shown and the row has no click
        // action.
        if ((0 != model.location.latitude) && (0 != model.location.longitude)
                && !("").equals(model.location.address)) {
            tvLocation.setText(model.location.address);
            // The Product is stored on the view so the listener below reads the product this row
            // currently shows.
            tvLocation.setTag(model);
            tvLocation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The map screen receives the coordinates and the poster as separate extras.
                    Intent intent = new Intent(mContext, SelectLocationActivity.class);
                    Bundle bundle = new Bundle();
                    Product product = (Product) v.getTag();
                    Location loc = product.location;
                    intent.putExtra("latitude", loc.latitude);
                    intent.putExtra("longitude", loc.longitude);
                    intent.putExtra("user", product.user);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent); // 打开地图查看产品位置
                }
            });
        } else {
            tvLocation.setText(mContext.getResources().getString(R.string.no_location_info));
            // Removing the listener stops a recycled row from opening the map for a product it no
            // longer shows.
            tvLocation.setOnClickListener(null);
        }

        // photos
        rlPhotos.removeAllViews();
        // The container is emptied above and a new MultimediaView is built for each bind, so media
        // never piles up across reuses.
        MultimediaView multimediaView = new MultimediaView(mContext, model);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rlPhotos.addView(multimediaView, params);

        // more operation
        ivMore.setTag(model);
        // The popup reads its product from the tag set on ivMore just above.
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });

        // comments
        llCommentContainer.removeAllViews();
        // Each comment becomes its own TextView showing "nickname:content", with emoji parsed over
        // the whole string; the container was emptied first, so a rebind does not add duplicates.
        if ((model.comments != null) && (model.comments.size() > 0)) {
            for (int i = 0; i < model.comments.size(); i++) {
                Comment comment = model.comments.get(i);
                TextView tv = new TextView(mContext);
                SpannableString expressionMsg = ParseEmojiMsgUtil.getExpressionString(mContext,
                        comment.user.nickname + ":" + comment.content);
                tv.setText(expressionMsg);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llCommentContainer.addView(tv, layoutParams);
            }
        }

        // status
        if (model.status != 0) {
            rlStatus.setVisibility(View.VISIBLE);
            llPrice.setVisibility(View.GONE);
            // Any nonzero status shows the status bar in place of the price; 1 and 2 set a status
            // text, and other nonzero values set none.
            switch (model.status) {
                case 1:
                    tvStatus.setText(R.string.product_status_salad);
                    break;
                case 2:
                    tvStatus.setText(R.string.product_status_out_off);
                    break;
            }
        } else {
            // Status 0 restores the price area, which a reused row may have hidden.
            rlStatus.setVisibility(View.GONE);
            llPrice.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows a focusable drop-down under the more icon, with favorite and comment actions for the
     * Product read from the icon's tag.
     */
    private void showPopup(View v) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_product_list_more,
                null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A focusable PopupWindow needs a background to be dismissed by an outside touch or the
        // back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(v);
        // favorite
        TextView tvFavorite = ButterKnife.findById(contentView,
                R.id.product_list_more_tv_favorite);
        TextView tvComment = ButterKnife.findById(contentView,
                R.id.product_list_more_tv_comment);

        final Product selectProduct = (Product) v.getTag();
        // With favoriteStatus 1 the entry reads cancel_favorite; otherwise it keeps the layout's
        // default text.
        if (selectProduct.favoriteStatus == 1) {
            tvFavorite.setText(R.string.cancel_favorite);
        }
        tvFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favorite(popupWindow, selectProduct);
            }
        });

        // comment
        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users go to the detail screen with scroll_bottom set, so it opens at
                // the comments; others only get the login prompt.
                if (checkLogin()) {
                    Intent intent = new Intent(mContext, ProductDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("product", selectProduct);
                    bundle.putBoolean("scroll_bottom", true);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });

    }

    /**
     * 点击喜欢按钮
     */
    public void favorite(final PopupWindow popupWindow, final Product mProduct) {
        // Does nothing unless logged in; on success it flips favoriteStatus and adjusts
        // favoriteCount on the same Product object, and both results close the popup.
        if (checkLogin()) {
         
                String url = NetApi.URL_PRODUCT_FAVORITE;
                // favoriteStatus 1 chooses the cancel endpoint; any other value chooses the
                // favorite endpoint.
                if (mProduct.favoriteStatus == 1) {
                    url = NetApi.URL_PRODUCT_CANCEL_FAVORITE;
                }
                // The query holds the product id and the logged-in account id and is appended
                // straight to the endpoint URL.
                String params = NetApi.bindleUrl("product_id", mProduct.id, "user_id",
                        MyApplication.mApp.mAccount.id);
                NetApi.getStringRequest(url + params, new ResponseListener() {

                    // The error message is sent through the hosting BaseActivity, and the popup is
                    // closed so the user can try again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((BaseActivity) mContext).sendHandlerRequestErrorMessage(error.getMessage());
                        popupWindow.dismiss();
                    }

                    @Override
                    public void onResponse(Object response) {
                        // Status 0 becomes 1 with the count up by one, and 1 becomes 0 with the
                        // count down by one; the rows show this only when initViews next runs for
                        // this product.
                        if (mProduct.favoriteStatus == 0) {
                            ToastUtil.showToast(mContext, "Favorite Success!");
                            mProduct.favoriteStatus = 1;
                            mProduct.favoriteCount++;
                        } else {
                            ToastUtil.showToast(mContext, "Cancel Favorite Success!");
                            mProduct.favoriteStatus = 0;
                            mProduct.favoriteCount--;
                        }
                        popupWindow.dismiss();

                    }
                });

        }
    }

    /**
     * Returns whether the user is logged in, and shows the unlogin prompt toast when not.
     */
    private boolean checkLogin() {
        if (!MyApplication.mApp.isLogin) {
            ToastUtil.showToast(mContext, R.string.unlogin_prompt);
            return false;
        }
        return true;
    }

    /**
     * Opens the given user's product list, passing the User as a Parcelable under "user".
     */
    private void startUserProductActivity(User user) {
        Intent intent = new Intent(mContext, UserProductsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", user);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

}
