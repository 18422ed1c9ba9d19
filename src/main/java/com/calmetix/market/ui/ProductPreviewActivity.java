/*
 * Shows a full-screen photo pager for one product passed in the intent, along with its title,
 * description, favorite count, comment count and a buy action. initData reads the product and the
 * starting page, and initView fills the text views, opens the pager on that page and keeps the
 * "n/total" counter in step with paging. love, comment and buy each require a logged-in account.
 * love sends a favorite or unfavorite request and, on success, flips favoriteStatus and
 * favoriteCount on the product in place and redraws the love view through favoriteChange.
 */
package com.calmetix.market.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.ui.adapters.PreviewAdapter;
import com.calmetix.market.utils.ToastUtil;
import com.calmetix.market.widget.HackyViewPager;

import java.util.List;

public class ProductPreviewActivity extends BaseActivity {

    @Bind(R.id.product_preview_ib_back)
    ImageButton productPreviewIbBack;
    @Bind(R.id.product_preview_vp_photos)
    HackyViewPager productPreviewVpPhotos;
    @Bind(R.id.product_preview_tv_title)
    TextView productPreviewTvTitle;
    @Bind(R.id.product_preview_rl_title)
    RelativeLayout productPreviewRlTitle;
    @Bind(R.id.product_preview_desc)
    TextView productPreviewDesc;
    @Bind(R.id.product_preview_tv_love)
    TextView productPreviewTvLove;
    @Bind(R.id.product_preview_tv_comment)
    TextView productPreviewTvComment;
    @Bind(R.id.product_preview_tv_buy)
    TextView productPreviewTvBuy;
    @Bind(R.id.product_preview_rl_handler)
    LinearLayout productPreviewRlHandler;
    @Bind(R.id.product_preview_tv_index)
    TextView productPreviewTvIndex;

    /**
     * Parcelable product from the intent; the click handlers read and change its photos, favorite
     * state and counts in place.
     */
    private Product product;
    /**
     * Zero-based index of the photo shown first.
     */
    private int viewIndex;
    private PreviewAdapter previewAdapter;
    private List<String> mItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_product_preview);
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        // Every method here dereferences product, so the caller must put it in the extras; a
        // missing viewIndex reads as 0 from getInt.
        product = getIntent().getExtras().getParcelable("product");
        viewIndex = getIntent().getExtras().getInt("viewIndex");

        // mItems is the product's own photos list, so the adapter and the page counter read the
        // same list.
        mItems = product.photos;

    }

    @Override
    public void initView() {
        // Hides the buy button when the logged-in account owns the product. isLogin is tested
        // first, so mAccount is read only when someone is logged in.
        if (MyApplication.mApp.isLogin && product.user.id.equals(MyApplication.mApp.mAccount.id)) {
            productPreviewTvBuy.setVisibility(View.GONE);

        }

        productPreviewTvTitle.setText(product.name);
        productPreviewDesc.setText(product.desc);
        // The counter is one-based: a viewIndex of 2 with 5 photos shows "3/5".
        productPreviewTvIndex.setText((viewIndex + 1) + "/" + mItems.size());

        favoriteChange();
        productPreviewTvComment.setText(String.valueOf(product.commentCount));

        previewAdapter = new PreviewAdapter(mItems);
        productPreviewVpPhotos.setAdapter(previewAdapter);
        // setCurrentItem comes after setAdapter so the pager has pages to move to.
        productPreviewVpPhotos.setCurrentItem(viewIndex);
        productPreviewVpPhotos.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the first of 4 pages displays "1/4".
                productPreviewTvIndex.setText((position + 1) + "/" + mItems.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

    }



    @OnClick(R.id.product_preview_ib_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.product_preview_tv_love)
    public void love() {
        if (checkLogin()) {
            String url = NetApi.URL_PRODUCT_FAVORITE;
            // A favoriteStatus of 1 means already favorited, so the same button sends the cancel
            // request; any other value sends the favorite request.
            if (product.favoriteStatus == 1) {
                url = NetApi.URL_PRODUCT_CANCEL_FAVORITE;
            }
            String params = NetApi.bindleUrl("product_id", product.id, "user_id", MyApplication.mApp.mAccount.id);
            NetApi.getStringRequest(url + params, new ResponseListener<String>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sendHandlerRequestErrorMessage(error.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    // The state flips only after the server answers, and favoriteStatus is read
                    // again at response time. For example, status 0 with count 7 becomes status 1
                    // with count 8.
                    if (product.favoriteStatus == 0) {
                        ToastUtil.showToast(mContext, R.string.favorite_success);
                        product.favoriteStatus = 1;
                        product.favoriteCount++;
                    } else {
                        ToastUtil.showToast(mContext, R.string.cancel_favorite);
                        product.favoriteStatus = 0;
                        product.favoriteCount--;
                    }
                    favoriteChange();
                }
            });
        }
    }

    @OnClick(R.id.product_preview_tv_comment)
    public void comment() {
        if (checkLogin()) {
            List<Activity> activities = MyApplication.mApp.mActivityManager.getActivitys();
            // Checks the activity just below this one in the stack kept by mActivityManager. If it
            // is ProductDetailActivity, finishing returns to it instead of opening a second copy.
            // Otherwise a new detail screen is started with the product and this one closes.
            if (activities.get(activities.size() - 2).getClass().equals(ProductDetailActivity.class)) {
                finish();
            } else {
                // 向评论界面跳转
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                intent.putExtra("product", product);
                mContext.startActivity(intent);
                finish();
            }
        }
    }

    @OnClick(R.id.product_preview_tv_buy)
    public void buy() {
        if (checkLogin()) {

            // Both listener methods below are empty, so the chat screen opens at once whatever the
            // want-to-buy request returns.
            String params = NetApi.bindleUrl("user_id", MyApplication.mApp.mAccount.id, "product_id", product.id);
            NetApi.getStringRequest(NetApi.URL_WANT_TO_BUY + params, new ResponseListener<String>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(String response) {
                }
            });

            // 向Chat界面跳转
            Intent intent = new Intent(mContext, ChatActivity.class);
            Bundle bundle = new Bundle();
            // The chat screen receives the product and its owner as accept_user.
            bundle.putParcelable("product", product);
            bundle.putParcelable("accept_user", product.user);
            intent.putExtras(bundle);
            startActivity(intent);

        }
    }

    /**
     * Picks the love icon from favoriteStatus and draws it left of the text: 0 gives preview_love
     * and any other value gives love_red. The text is always the current favorite count.
     */
    private void favoriteChange() {
        if (product.favoriteStatus == 0) {
            productPreviewTvLove.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.preview_love), null, null, null);
        } else {
            productPreviewTvLove.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.love_red), null, null, null);
        }
        productPreviewTvLove.setText(String.valueOf(product.favoriteCount));
    }

    /**
     * Returns false and shows the unlogin prompt toast when no account is logged in, true
     * otherwise.
     */
    private boolean checkLogin() {
        boolean flag = true;
        if (!MyApplication.mApp.isLogin) {
            ToastUtil.showToast(mContext, R.string.unlogin_prompt);
            flag = false;
        }
        return flag;
    }
}
