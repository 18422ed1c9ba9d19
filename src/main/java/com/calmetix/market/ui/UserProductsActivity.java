/*
 * Shows one user's profile header above a list of that user's products, which is filled page by
 * page from the server. The user comes from the "user" extra in initData or onNewIntent. initView
 * builds the list, header and adapter, then fillViews fills the header and calls getData for the
 * first page, while loadData separately fetches the logo and the counts. setEvent wires
 * navigation, a follow toggle and, on the logged-in user's own page, a logo change that returns
 * through onActivityResult. productList is shared by getData, the adapter and the item click
 * handler.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.adapter.item.ProductItem;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.recycler.CommonRcvAdapter;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.FileItem;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.entitiy.UserInfo;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.ui.fragment.ListDialogFragment;
import com.calmetix.market.ui.fragment.LoadingDialogFragment;
import com.calmetix.market.utils.ImageLoaderUtil;
import com.calmetix.market.utils.LogUtils;
import com.calmetix.market.utils.ParseEmojiMsgUtil;
import com.calmetix.market.utils.ToastUtil;
import com.calmetix.market.widget.RecyclerViewHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProductsActivity extends BaseActivity {

    /**
     * The profile being shown, set in initData and replaced in onNewIntent; the follow button
     * flips its follow flag in place, and fillViews reads it.
     */
    private User user;
    private LoadingDialogFragment mLoadingDialogFragment;
    private RecyclerView.LayoutManager layoutManager;
    @Bind(R.id.user_products_rv_list)
    RecyclerView userProductsRvList;
    private CommonRcvAdapter adapter;
    private List<Product> productList;

    /**
     * True while a scroll-triggered page request is in flight, so onScrolled does not start a
     * second one; getData's callbacks reset it.
     */
    private boolean isLoadMore = false;
    ImageView userProductsIvHead, userProductsIvLogo;
    TextView userProductsTvNickname, UserProductsTvFollow, userProductsFansCount, userProductsFollowCount, userProductsTvCount, userProductsTvIntro;
    private UserInfo userInfo;
    ListDialogFragment listDialogFragment;
    /**
     * Request code for the album pick started from the logo dialog, matched in onActivityResult.
     */
    private final static int REQUEST_CODE_ALBUM = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the base onCreate call so that it is non-null whenever initView hands it to
        // the adapter and getData reads its size; neither of them creates it.
        productList = new ArrayList<Product>();
        super.onCreate(savedInstanceState, R.layout.activity_user_products);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this activity for another user. loadData refetches the header data, and the list
        // is emptied so that the later fillViews call makes getData start again at 0 and replace
        // the list with the new user's products.
        user = intent.getExtras().getParcelable("user");
        LogUtils.i(TAG, "onNewIntent user:" + user.toString());
        loadData();
        if (productList != null) {
            productList.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        fillViews();
        // Keeps the toolbar title in step with the new user's nickname.
        setToolTitle();
    }

    @Override
    public void initData() {
        Bundle b = getIntent().getExtras();
        // Every other method here reads user, so this must run before them.
        user = b.getParcelable("user");
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        setToolTitle();
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setToolTitle() {
        mToolbar.setTitle(user.nickname);
    }

    @Override
    public void initView() {
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,
                false);
        userProductsRvList.setItemAnimator(new DefaultItemAnimator());
        userProductsRvList.setLayoutManager(layoutManager);
        // The header is inflated from its own layout and attached to the list, so its views are
        // looked up on the header rather than bound by id.
        RecyclerViewHeader recyclerViewHeader = RecyclerViewHeader.fromXml(mContext, R.layout.view_user_products_header);
        recyclerViewHeader.attachTo(userProductsRvList);
        userProductsIvHead = (ImageView) recyclerViewHeader.findViewById(R.id.user_products_header_iv_head);
        userProductsTvNickname = (TextView) recyclerViewHeader.findViewById(R.id.user_products_header_tv_nickname);
        userProductsIvLogo = (ImageView) recyclerViewHeader.findViewById(R.id.user_products_header_iv_logo);
        UserProductsTvFollow = (TextView) recyclerViewHeader.findViewById(R.id.user_products_header_tv_follow);
        userProductsFansCount = (TextView) recyclerViewHeader.findViewById(R.id.user_products_header_tv_fans_count);
        userProductsFollowCount = (TextView) recyclerViewHeader.findViewById(R.id.user_products_header_tv_follow_count);
        userProductsTvCount = (TextView) recyclerViewHeader.findViewById(R.id.user_products_header_tv_product_count);
        userProductsTvIntro = (TextView) recyclerViewHeader.findViewById(R.id.user_products_header_tv_intro);
        // Makes phone numbers, email addresses, map addresses and web URLs in the intro text
        // clickable.
        userProductsTvIntro.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES
                | Linkify.WEB_URLS);
        // Every row uses a ProductItem whatever its type.
        adapter = new CommonRcvAdapter<Product>(productList) {
            @Override
            @NonNull
            protected AdapterItem<Product> initItemView(Object type) {
                return new ProductItem(mContext);
            }
        };
        userProductsRvList.setAdapter(adapter);
        fillViews();
    }

    private void fillViews() {
        if (MyApplication.mApp.isLogin) {
            if (MyApplication.mApp.mAccount.id.equals(user.id)) {
                UserProductsTvFollow.setVisibility(View.GONE);
            }
        }
        if (!MyApplication.mApp.isLogin) {
            UserProductsTvFollow.setVisibility(View.GONE);
        }
        // A follow value of 0 shows the cancel_following text and any other value shows the
        // following text; the follow click handler uses the same mapping.
        if (user.follow == 0) {
            UserProductsTvFollow.setText(getString(R.string.cancel_following));
        } else {
            UserProductsTvFollow.setText(getString(R.string.following));
        }
        ImageLoader.getInstance().displayImage(user.headpic, userProductsIvHead, ImageLoaderUtil.getDisplayOptions());
        userProductsTvNickname.setText(user.nickname);
        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, user.signature);
        // Set after initView applied the auto-link mask, so links in the parsed signature become
        // clickable.
        userProductsTvIntro.setText(spannableString);
        // Each fillViews call also requests a page at the current list size, which is 0 on first
        // display and after onNewIntent clears the list.
        getData();
    }

    @Override
    public void setEvent() {
        // The fans count opens FansManagerActivity with type 2, and the follow count opens it with
        // type 1, each passing the shown user.
        userProductsFansCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FansManagerActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });
        userProductsFollowCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FansManagerActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });
        userProductsRvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // load the next page when scrolling down near the end of the list
                if (totalItemCount > 5) {
                    // lastVisibleItem > totalItemCount - 2 holds only for the final position. For
                    // example, with 10 items it needs position 9, since 9 > 8, and dy > 0 limits
                    // loading to downward scrolls.
                    if ((lastVisibleItem > totalItemCount - 2) && dy > 0) {
                        if (!isLoadMore) {
                            getData();
                            // Set after the request is queued; until its response or error resets
                            // it, further scrolls do not request the same offset again.
                            isLoadMore = true;
                        }
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                // position is used to index productList, the list getData keeps in step with the
                // adapter.
                bundle.putParcelable("product", productList.get(position));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        userProductsIvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                // The profile screen receives only the user id under "userId", not the parcelable
                // user.
                intent.putExtra("userId", user.id);
                startActivity(intent);
            }
        });
        // The logo menu is wired only when someone is logged in and the shown user is that
        // account; the check runs once in setEvent, so onNewIntent does not rewire it.
        if (MyApplication.mApp.mAccount != null) {
            if (user != null) {
                if (user.id.equals(MyApplication.mApp.mAccount.id)) {
                    userProductsIvLogo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is built on the first tap and reused; choosing
                            // modify_logo opens the album for a result, and any choice dismisses
                            // the dialog.
                            if (listDialogFragment == null) {
                                int[] items = {
                                        R.string.modify_logo,
                                        R.string.cancel};
                                listDialogFragment = new ListDialogFragment(mContext,
                                        items, new ListDialogFragment.OnItemClickListener() {
                                    @Override
                                    public void itemClick(int index) {
                                        if (listDialogFragment.getItemId(index) == R.string.modify_logo) {
                                            Intent intent = new Intent(UserProductsActivity.this, AlbumActivity.class);
                                            intent.putExtra("operateCode", AlbumActivity.OPERATE_CHAT_SINGLE);
                                            startActivityForResult(intent, REQUEST_CODE_ALBUM);
                                        }
                                        listDialogFragment.dismiss();
                                    }
                                });
                            }
                            listDialogFragment.show(getSupportFragmentManager(), "fragment_list");
                        }
                    });
                }
            }
        }
        UserProductsTvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog is created once and reused for every toggle.
                if (mLoadingDialogFragment == null) {
                    mLoadingDialogFragment = new LoadingDialogFragment();
                }
                mLoadingDialogFragment.show(getSupportFragmentManager(),
                        "loading_dialog");
                // The flag is flipped before the request so that the URL matches the new state.
                // From 1 it becomes 0 and URL_FOLLOW is called; from 0 it becomes 1 and
                // URL_CANCEL_FOLLOW is called.
                user.follow = user.follow == 0 ? 1 : 0;
                String url;
                if (user.follow == 0) {
                    url = NetApi.URL_FOLLOW
                            + NetApi.bindleUrl("user_id",
                            MyApplication.mApp.mAccount.id, "beau_id", user.id);
                } else {
                    url = NetApi.URL_CANCEL_FOLLOW
                            + NetApi.bindleUrl("user_id",
                            MyApplication.mApp.mAccount.id, "beau_id", user.id);
                }
                NetApi.getStringRequest(url, new ResponseListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingDialogFragment.dismiss();
                        // On failure the flip is undone, so user.follow again matches the button
                        // text, which was left unchanged.
                        user.follow = user.follow == 0 ? 1 : 0;
                        sendHandlerRequestErrorMessage(error.getMessage());
                    }

                    @Override
                    public void onResponse(Object response) {
                        mLoadingDialogFragment.dismiss();
                        // The button text changes only after the server replies, using the same
                        // mapping of 0 to cancel_following as fillViews.
                        if (user.follow == 0) {
                            UserProductsTvFollow
                                    .setText(getString(R.string.cancel_following));
                        } else {
                            UserProductsTvFollow
                                    .setText(getString(R.string.following));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void loadData() {
        // Two independent requests are sent, user info for the logo and the counts for the header
        // labels; either may finish first.
        NetApi.getGsonRequest(NetApi.URL_USER_INFO + "?" + "user_id=" + user.id, new TypeToken<UserInfo>() {
        }.getType(), new ResponseListener<UserInfo>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendHandlerRequestErrorMessage(error.getMessage());
            }

            @Override
            public void onResponse(UserInfo uI) {
                if (uI != null) {
                    userInfo = uI;
                    // An empty logo string falls back to the bundled default drawable; a null
                    // response leaves userInfo and the logo unchanged.
                    if (!uI.logo.isEmpty()) {
                        ImageLoader.getInstance().displayImage(userInfo.logo, userProductsIvLogo, ImageLoaderUtil.getDisplayOptions());
                    } else {
                        userProductsIvLogo.setImageResource(R.drawable.user_products_logo);
                    }
                }
            }
        });
        String url = NetApi.URL_FOLLOW_COUNT
                + NetApi.bindleUrl("user_id", user.id);
        NetApi.getStringRequest(url,
                new ResponseListener<String>() {
                    // Errors from the counts request are ignored, and the labels keep their
                    // previous text.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // All three fields are read before any label is set, so a reply
                            // missing one throws JSONException and changes no label. For example,
                            // {"active":3,"passive":7,"product":12} shows fans 7, following 3, and
                            // "12 " followed by the product count text.
                            int active = jsonObject.getInt("active");
                            int passive = jsonObject.getInt("passive");
                            int product = jsonObject.getInt("product");
                            userProductsFansCount.setText(getString(R.string.fans_count)
                                    + passive);
                            userProductsFollowCount.setText(getString(R.string.follow_count)
                                    + active);
                            userProductsTvCount.setText(product + " "
                                    + getString(R.string.product_count));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_CODE_ALBUM is handled; the picked path arrives as
        // the "imgPath" extra.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ALBUM) {
            String path = data.getExtras().getString("imgPath");
            // The new logo is shown at once from the local file before the upload ends, and it is
            // not reverted if the upload fails.
            String viewPath = "file:///" + path;
            ImageLoader.getInstance().displayImage(viewPath, userProductsIvLogo, ImageLoaderUtil.getDisplayOptions());
            HashMap<String, String> textParams = new HashMap<>();
            textParams.put("user_id", user.id);
            List<FileItem> listImageItems = new ArrayList<FileItem>();
            // The image is sent as a file part named "logo", together with a user_id text field.
            FileItem imageFileItem = new FileItem(path, "logo");
            listImageItems.add(imageFileItem);
            NetApi.postFileRequest(NetApi.URL_USER_CHANGE_LOGO, textParams, listImageItems, new ResponseListener<String>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showToast(mContext, R.string.toast_modify_fail);
                }

                @Override
                public void onResponse(String response) {
                    ToastUtil.showToast(mContext, R.string.toast_modify_success);
                }
            });
        }
    }

    private void getData() {
        // page is the number of products already loaded, so it is 0 for the first request and 10
        // once ten are shown; it does not count pages.
        int page = productList.size();

        NetApi.getProductList(page, user.id, "0", 5, 1, "",
                new TypeToken<List<Product>>() {
                }.getType(),
                new ResponseListener<List<Product>>() {
                    @Override
                    public void onResponse(List<Product> response) {
                        // When the list is empty, the response replaces productList and reaches
                        // the adapter through updateData; otherwise it is appended, and the
                        // adapter is told to redraw.
                        if (productList.size() == 0) {
                            // From here on productList refers to the response list, so later
                            // appends and item clicks use that list.
                            productList = response;
                            adapter.updateData(productList);
                        } else {
                            productList.addAll(response);
                            adapter.notifyDataSetChanged();
                        }
                        // Cleared on both success and error, so the next scroll to the end can
                        // request again.
                        isLoadMore = false;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoadMore = false;
                        sendHandlerRequestErrorMessage(error.getMessage());
                    }
                });
    }

}
