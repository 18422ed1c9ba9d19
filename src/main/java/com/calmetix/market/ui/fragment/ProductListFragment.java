/*
 * Shows a product list for one tab, chosen by dataMode, and pages through it from the server.
 * loadData either replaces the list, starting at offset 0, or appends to it, starting at the
 * current list size. A new load runs on every resume, on pull-to-refresh and on event type 4 from
 * the EventBus. A load-more runs when the user scrolls near the end, and isLoadMore stops a second
 * one from starting while the first is pending. A long press opens a menu whose entries depend on
 * dataMode and on the product's status. Each menu action sends a GET request and changes the local
 * list at once.
 */
package com.calmetix.market.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.adapter.item.ProductItem;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.recycler.CommonRcvAdapter;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.MessageEvent;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.ui.BaseActivity;
import com.calmetix.market.ui.MainActivity;
import com.calmetix.market.ui.ProductDetailActivity;
import com.calmetix.market.ui.PublishActivity;
import com.calmetix.market.utils.LogUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

public class ProductListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "ProductListFragment";

    /**
     * LOAD_TYPE_NEW replaces mProductList with the response. LOAD_TYPE_MORE appends the response
     * and asks the server for items after the ones already held.
     */
    private static final int LOAD_TYPE_NEW = 0;
    private static final int LOAD_TYPE_MORE = 1;

    private View mView;

    @Bind(R.id.product_list_srl)
    SwipeRefreshLayout mSwipeRefresh;
    @Bind(R.id.product_list_rv)
    RecyclerView mRecyclerView;

    private Context mContext;
    private BaseActivity mActivity;

    private CommonRcvAdapter<Product> mAdapter;
    /**
     * Stays null until the first non-empty new-load response arrives. The item click handlers and
     * the dialog actions index into it by adapter position.
     */
    private List<Product> mProductList;

    // Dialog Fragment
    private ListDialogFragment listDialogFragment;

    /**
     * Set when a scroll-triggered load starts. Cleared in both the success and the error callback,
     * so a failed request does not block later load-more attempts.
     */
    private boolean isLoadMore = false;

    //物件頁籤
    private int dataMode = 1;

    public ProductListFragment() {
    }

    /**
     * The key "dateMode" written here is the same key onCreate reads, so both must be changed
     * together.
     */
    @SuppressLint("ValidFragment")
    public ProductListFragment(int dataMode) {
        this.dataMode = dataMode;
        // kept for the empty constructor, which the framework recreates the fragment with
        Bundle args = new Bundle();
        args.putInt("dateMode", dataMode);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a BaseActivity. The cast throws otherwise, and the error
        // messages and the dialog's fragment manager both go through mActivity.
        mActivity = (BaseActivity) activity;
        mContext = mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments (the empty constructor), dataMode keeps its default of 1. Registering
        // here is paired with unregistering in onDestroy.
        if (getArguments() != null)
            dataMode = getArguments().getInt("dateMode");
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_product_list, container, false);
        // Views must be bound before initView, which uses them. setEvent must run after initView,
        // because mAdapter is created there and would be null before.
        ButterKnife.bind(this, mView);

        initView();
        setEvent();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the list from offset 0, so coming back from the detail or edit
        // screen shows fresh data.
        loadData(LOAD_TYPE_NEW);
    }

    private void initView() {
        //设置下拉刷新监听
        mSwipeRefresh.setOnRefreshListener(this);
        //设置布局管理器
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(layoutManager);

        // 設置Adapter
        mAdapter = new CommonRcvAdapter<Product>(mProductList) {
            @NonNull
            @Override
            protected AdapterItem<Product> initItemView(Object type) {
                return new ProductItem(mContext);
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        // 初始化
        mSwipeRefresh.setRefreshing(true);

        //mRecyclerView滚动监听
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取最后一个可见的itemposition
                int lastItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                //当前是否处于加载状态
                // 最下端的position大于总条数-2時加载更多
                if (itemCount > 5 && lastItemPosition > (itemCount - 2) && dy > 0 && !isLoadMore) {
                    LogUtils.i(TAG, "onScrolled Load more");
                    isLoadMore = true;
                    LogUtils.i(TAG, "isLoadMore true");
                    loadData(LOAD_TYPE_MORE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only when the host is MainActivity: the post button is shown once scrolling
                // stops and hidden while the user drags. Settling leaves it as it is.
                if (mContext instanceof MainActivity) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            ((MainActivity) mContext).showPostBtn(true);
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            ((MainActivity) mContext).showPostBtn(false);
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            break;
                    }
                }
            }
        });
    }

    private void loadData(final int loadType) {
        // For a load-more with 12 products held, offset becomes 12. If the list is still null, the
        // offset stays 0.
        int offset = 0;
        if (loadType == LOAD_TYPE_MORE) {
            if (mProductList != null) {
                offset = mProductList.size();
            }
        }
        // 发起商品列表的请求
        NetApi.getProductList(offset, "0", dataMode,
                6, "", new TypeToken<List<Product>>() {
                }.getType(), new ResponseListener<List<Product>>() {
                    @Override
                    public void onResponse(List<Product> response) {
                        LogUtils.i(TAG, "response:" + response);
                        isLoadMore = false;
                        LogUtils.i(TAG, "isLoadMore false");
                        // A null or empty response changes nothing, so an empty new load keeps the
                        // items already shown.
                        if (response != null && response.size() != 0) {
                            if (loadType == LOAD_TYPE_NEW) {
                                mProductList = response;
                                if (mAdapter != null) {
                                    mAdapter.updateData(mProductList);
                                }
                            } else {
                                // If no new load has filled the list yet, appended results are
                                // dropped.
                                if (mProductList != null) {
                                    mProductList.addAll(mProductList.size(), response);
                                }
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // The spinner is stopped whether or not data arrived. The null check
                        // covers a response that lands after onDestroyView has unbound the views.
                        if (mSwipeRefresh != null && mSwipeRefresh.isRefreshing()) {
                            mSwipeRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clearing the flag here lets the next scroll near the end retry the load.
                        isLoadMore = false;
                        // 发送错误消息
                        mActivity.sendHandlerRequestErrorMessage(error.getMessage());
                        if (mSwipeRefresh != null && mSwipeRefresh.isRefreshing()) {
                            mSwipeRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    private void setEvent() {
        //设置item点击监听
        mAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                // The clicked position indexes mProductList directly, so adapter positions must
                // match the list order.
                bundle.putParcelable("product", mProductList.get(position));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        //设置item長按監聽
        mAdapter.setOnItemLongClickListener(new CommonRcvAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, final int position) {
                int[] itemId = null;

                // In mode 2, status 0 offers mark_salad, edit, pause and delete; status 2 offers
                // mark_salad, edit, sale and delete; any other status offers sale, edit and
                // delete. Mode 4 offers only cancel favorite.
                switch (dataMode) {
                    case 2://刊登物件
                        if (mProductList.get(position).status == 0) {//刊登中
                            itemId = new int[]{R.string.mark_salad,R.string.mark_edit,R.string.mark_pause,R.string.product_delete};
                        } else if (mProductList.get(position).status == 2) {//暫停中
                            itemId = new int[]{R.string.mark_salad,R.string.mark_edit,R.string.mark_sale,R.string.product_delete};
                        } else {//已售出
                            itemId = new int[]{R.string.mark_sale,R.string.mark_edit,R.string.product_delete};
                        }
                        createListDialog(itemId,position);
                        break;
                    case 4://物件收藏
                        itemId = new int[]{R.string.cancel_favorite};
                        createListDialog(itemId,position);
                        break;
                }

            }
        });
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from offset 0 and replaces the current list.
        loadData(LOAD_TYPE_NEW);
    }

    // EventBus Message
    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        LogUtils.i(TAG, "[onEventMainThread]");

        // Only event type 4 triggers a reload; all other event types are ignored.
        switch (event.getEventType()) {
            case 4:
                loadData(LOAD_TYPE_NEW);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events once the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void createListDialog(int[] itemId,final int position){
        // The click callback reads listDialogFragment, which is assigned here before show is
        // called. A later dialog overwrites the field.
        listDialogFragment = new ListDialogFragment(mContext, itemId,
                new ListDialogFragment.OnItemClickListener() {
                    @Override
                    public void itemClick(int index) {
                        listDialogFragment.dismiss();

                        // Each action changes the local product right away, whatever the request's
                        // outcome. mark_salad sends operate mode 2 and sets status 1. pause sends
                        // mode 3 and sets status 2. sale sends mode 1 and sets status 0. cancel
                        // favorite and delete remove the row from the list.
                        Product thisProduct  = mProductList.get(position);
                        if(listDialogFragment.getItemId(index)==R.string.mark_salad){
                            markStatus(thisProduct,2);
                            thisProduct.status =1;
                        }else if(listDialogFragment.getItemId(index)==R.string.mark_pause){
                            markStatus(thisProduct,3);
                            thisProduct.status =2;
                        }else if(listDialogFragment.getItemId(index)==R.string.mark_sale){
                            markStatus(thisProduct,1);
                            thisProduct.status =0;
                        }else if(listDialogFragment.getItemId(index)==R.string.cancel_favorite){
                            favoriteCancel(thisProduct);
                            mProductList.remove(position);
                        }else if(listDialogFragment.getItemId(index)==R.string.product_delete){
                            productDelete(thisProduct);
                            mProductList.remove(position);
                        }else if(listDialogFragment.getItemId(index)==R.string.mark_edit){
                            Intent intent = new Intent(mContext, PublishActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("edit_mode",1);
                            bundle.putParcelable("product",  mProductList.get(position));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                            // Runs after every choice, including edit, so the rows redraw from the
                            // changed list.
                            mAdapter.notifyDataSetChanged();
                    }
                });
        listDialogFragment.show(mActivity.getSupportFragmentManager(), "dialog_list");
    }

    private void markStatus(Product product,int operateMode){
        // The product id and operate mode go in the query string. The response body is ignored,
        // and errors are passed to the activity's error handler.
        String url =NetApi.URL_PRODUCT_STATUS + "?product_id="+product.id+"&operate_mode="+operateMode;

        NetApi.getStringRequest(url,new ResponseListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mActivity.sendHandlerRequestErrorMessage(error.getMessage());
            }

            @Override
            public void onResponse(String response) {
            }
        });
    }

    private void favoriteCancel(Product product) {
        // The current account's id from the application object identifies whose favorite is
        // removed.
        String url =NetApi.URL_PRODUCT_CANCEL_FAVORITE + "?product_id="+product.id+"&user_id="+ MyApplication.mApp.mAccount.id;
        NetApi.getStringRequest(url,new ResponseListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mActivity.sendHandlerRequestErrorMessage(error.getMessage());
            }

            @Override
            public void onResponse(String response) {
            }
        });
    }

    private void productDelete(Product product) {
        // Only the product id is sent; the row was already removed from the list by the caller.
        String url =NetApi.URL_PRODUCT_DELETE + "?product_id="+product.id;

        NetApi.getStringRequest(url,new ResponseListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mActivity.sendHandlerRequestErrorMessage(error.getMessage());
            }

            @Override
            public void onResponse(String response) {
            }
        });
    }
}
