/*
 * Paged list of reviews for one product, requested twenty at a time and shown in a recycler view
 * with pull-to-refresh and load-more on scroll. loadData is the one path to the server. A new load
 * replaces experiences and hands it to the adapter, while a more load appends to that same list
 * and refreshes the adapter. Both kinds of load reset isLoadMore and the refresh spinner. Fresh
 * loads come from onResume and pull-to-refresh, and more loads come from the scroll listener once
 * the last item shows.
 */
package com.calmetix.market.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.calmetix.market.R;
import com.calmetix.market.adapter.item.ExperienceItem;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.recycler.CommonRcvAdapter;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Experience;
import com.calmetix.market.net.NetApi;

import java.util.List;

public class ExperienceListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * LOAD_TYPE_NEW starts again from offset 0 and replaces the list; LOAD_TYPE_MORE uses the
     * current list size as the offset and appends.
     */
    private static final int LOAD_TYPE_NEW = 0;
    private static final int LOAD_TYPE_MORE = 1;

    @Bind(R.id.experience_list_rv)
    RecyclerView experienceListRv;
    @Bind(R.id.experience_list_srl)
    SwipeRefreshLayout swipeRefresh;
    @Bind(R.id.experience_list_tv_tips)
    TextView experienceListTvTips;

    /**
     * Sent unencoded as the product_id query value.
     */
    private String productId = "";
    /**
     * Null until the first non-empty new load, then appended to in place. The adapter gets this
     * list through updateData, so it sees the additions.
     */
    private List<Experience> experiences;
    private CommonRcvAdapter<Experience> adapter;

    private boolean isLoadMore;//是否正在加载更多

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_experience_list);
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.goods_experience);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Handle the back navigation
                finish();
            }
        });
    }

    @Override
    public void initData() {
        productId = getIntent().getExtras().getString("productId");
    }

    @Override
    public void initView() {
        swipeRefresh.setOnRefreshListener(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        experienceListRv.setItemAnimator(new DefaultItemAnimator());
        experienceListRv.setLayoutManager(layoutManager);
        // The adapter starts with experiences, which is still null here; data arrives later
        // through updateData.
        adapter = new CommonRcvAdapter<Experience>(experiences){
            @NonNull
            @Override
            protected AdapterItem<Experience> initItemView(Object viewType) {
                return new ExperienceItem(mContext);
            }
        };
        experienceListRv.setAdapter(adapter);
        // The spinner is shown right away because onResume starts a fresh load.
        swipeRefresh.setRefreshing(true);

        experienceListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                // Loads more only when the list has more than five items, the last item is
                // visible, the user is scrolling down and no load is running. For example, with 20
                // items, position 19 qualifies because it exceeds 18.
                if(itemCount > 5 && lastVisibleItemPosition > itemCount-2
                        && dy > 0 && !isLoadMore){
                    isLoadMore = true;
                    loadData(LOAD_TYPE_MORE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Toggles the post button only when the context is a MainActivity; otherwise the
                // scroll state is ignored.
                if(mContext instanceof MainActivity){
                    switch (newState){
                        case RecyclerView.SCROLL_STATE_IDLE:
                            ((MainActivity)mContext).showPostBtn(true);
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            ((MainActivity)mContext).showPostBtn(false);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the start, so returning to the screen replaces any extra pages
        // loaded before.
        loadData(LOAD_TYPE_NEW);
    }

    private void loadData(final int loadType) {
        int start = 0;
        if (loadType == LOAD_TYPE_MORE && experiences != null) {
            // own_count is the number of reviews already held, so with 20 loaded the next request
            // asks for the items after those 20.
            start = experiences.size();
        }
        NetApi.getGsonRequest(NetApi.URL_EXPERIENCE_LIST + "?product_id=" + productId + "&own_count=" + start + "&count=20",
                new TypeToken<List<Experience>>() {}.getType(), new ResponseListener<List<Experience>>() {
                    @Override
                    public void onResponse(List<Experience> response) {
                        isLoadMore = false;
                        // Only a non-empty response changes the list. An empty one stops the
                        // spinner and shows the tips label just when nothing is loaded at all, so
                        // an empty more load keeps the existing items.
                        if (response != null && response.size() != 0) {
                            experienceListTvTips.setVisibility(View.GONE);
                            if (loadType == LOAD_TYPE_NEW) {
                                experiences = response;
                                if (adapter != null) {
                                    adapter.updateData(experiences);
                                }
                            } else {
                                if (experiences != null) {
                                    // Appends when a more load follows a fresh one; if no list
                                    // exists yet, the response is dropped.
                                    experiences.addAll(experiences.size(), response);
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                        } else {
                            //服务器未返回数据
                            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                            if(experiences == null || experiences.size() == 0){
                                experienceListTvTips.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The flag is cleared on failure too, so the next scroll can retry; the
                        // current list stays as it was.
                        isLoadMore = false;
                        sendHandlerRequestErrorMessage(error.getMessage());
                        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadData(LOAD_TYPE_NEW);
    }
}
