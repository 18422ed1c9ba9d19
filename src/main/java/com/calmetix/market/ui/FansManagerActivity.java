/*
 * Shows a list of users, either the ones a user follows or that user's fans, fetched from the
 * server. initData reads the list type and an optional user from the intent. initToolbar and
 * loadData both depend on those two values, so initData has to run before them. loadData sends the
 * user id and type to the fans list endpoint and hands the parsed list to the adapter. Tapping a
 * row opens that user's product page and closes this screen.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.adapter.item.FansUserItem;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.abs.CommonAdapter;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.List;

public class FansManagerActivity extends BaseActivity {

    /**
     * Replaced as a whole by each non-null server response. Item clicks index into it by row
     * position, so it must stay the list the adapter was last given.
     */
    private List<User> mUserList;
    private CommonAdapter<User> mAdapter;
    private ListView mListView = null;
    /**
     * type： 1.要获取关注列表  0：要粉丝列表
     */
    public int type = 1;
    /**
     * User whose list is shown. Null means the logged-in account, which changes both the toolbar
     * title and the user_id sent in loadData.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_fans_list);
    }

    @Override
    public void initData() {
        // Without a "type" extra the value stays 1.
        type = getIntent().getIntExtra("type", 1);
        mUser = getIntent().getParcelableExtra("user");
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        // Gives four possible titles: the account's own following or fans list when no user was
        // passed, otherwise the user's nickname followed by the follow or fans label. Any type
        // other than 1 counts as fans.
        if (type == 1) {
            if (mUser == null) {
                mToolbar.setTitle(R.string.my_following);
            } else {
                mToolbar.setTitle(mUser.nickname + " " + getString(R.string.follow));
            }
        } else {
            if (mUser == null) {
                mToolbar.setTitle(R.string.my_fans);
            } else {
                mToolbar.setTitle(mUser.nickname + " " + getString(R.string.fans));
            }
        }
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the back button on the toolbar
                FansManagerActivity.this.finish();
            }
        });
    }

    @Override
    public void initView() {
        mListView = (ListView) findViewById(R.id.fans_list_view);
        // Starts from mUserList as it is at this point. Rows are filled later through updateData
        // when loadData's response arrives, and each row view is a FansUserItem.
        mAdapter = new CommonAdapter<User>(mUserList) {
            @NonNull
            @Override
            protected AdapterItem<User> initItemView(Object o) {
                return new FansUserItem(mContext);
            }
        };

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before the product page opens, the application's activity manager removes the
                // entry at its previous position.
                MyApplication.mApp.mActivityManager.removeActivityByPosition(MyApplication.mApp
                        .mActivityManager.getPrevPosition());

                Intent intent = new Intent(mContext, UserProductsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("user", mUserList.get(position));
                LogUtils.i(TAG, "onItemClick user:" + mUserList.get(position).toString());
                intent.putExtras(bundle);
                startActivity(intent);
                //进入用户商品页面后finish自己
                finish();
            }
        });
    }

    @Override
    public void loadData() {

        // Example: with no user passed and type 0, the query carries the logged-in account id as
        // user_id and "0" as differ.
        String urlParams = NetApi.bindleUrl("user_id", mUser == null ? MyApplication.mApp.mAccount.id : mUser.id,
                "differ", "" + type);
        //请求服务器url
        String url = NetApi.URL_FANS_LIST + urlParams;
        //服务器返回数据的结构
        Type mType = new TypeToken<List<User>>() {
        }.getType();
        NetApi.getGsonRequest(url, mType, new ResponseListener<List<User>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendHandlerRequestErrorMessage(error.getMessage());
            }

            @Override
            public void onResponse(List<User> response) {
                // A null response leaves the current list and adapter unchanged. Errors go to the
                // base class's error handler instead.
                if (response != null) {
                    mUserList = response;
                    mAdapter.updateData(mUserList);
                }
            }
        });
    }

}
