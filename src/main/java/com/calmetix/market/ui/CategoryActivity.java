/*
 * Shows the top-level product categories in a vertical list under a search bar and sends the user
 * onward from there. initView builds the list from Category.getMainCategory and attaches an
 * adapter whose rows are CategoryItem views. setEvent then wires row clicks to
 * ChildCategoryActivity, and the search bar's two buttons to closing the screen or opening
 * ProductSearchListActivity. setEvent dereferences mAdapter, which only initView assigns, so
 * initView has to run first.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.calmetix.market.R;
import com.calmetix.market.adapter.item.CategoryItem;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.recycler.CommonRcvAdapter;
import com.calmetix.market.entitiy.Category;
import com.calmetix.market.utils.LogUtils;
import com.calmetix.market.widget.SearchBarView;

import java.util.List;

public class CategoryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private CommonRcvAdapter<Category> mAdapter;
    private List<Category> mCategoryList;
    private LoaderManager loaderManager;
    private ContentObserver observer;
    private SearchBarView sbvSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is handed to BaseActivity's two-argument onCreate rather than set here
        // with setContentView.
        super.onCreate(savedInstanceState, R.layout.activity_category);
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.category_rv);
        sbvSearch = (SearchBarView) findViewById(R.id.category_searchbarview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        mCategoryList = Category.getMainCategory(mContext);
        mAdapter = new CommonRcvAdapter<Category>(mCategoryList) {

            @NonNull
            @Override
            protected AdapterItem<Category> initItemView(Object type) {
                // Every row uses a CategoryItem whatever the type argument is, so the list has a
                // single row kind.
                return new CategoryItem(mContext,true);
            }
        };
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setEvent() {
        mAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                LogUtils.i("thh","position:"+position);
                Intent intent = new Intent(mContext, ChildCategoryActivity.class);
                Bundle bundle = new Bundle();
                // position is used directly as an index into mCategoryList, the list the adapter
                // was built from, and the chosen Category travels as the "category" parcelable
                // extra.
                bundle.putParcelable("category",mCategoryList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        sbvSearch.setOnBtnKeyDownListener(new SearchBarView.OnBtnKeyDownListener() {
            @Override
            public void backBtn() {
                finish();
            }

            @Override
            public void operateBtn() {
                // TextUtils.isEmpty treats both null and "" as empty, so an empty search box does
                // nothing; text made only of spaces still starts a search.
                if(!TextUtils.isEmpty(sbvSearch.getSearchContent())) {
                    Intent intent = new Intent(mContext, ProductSearchListActivity.class);
                    // The search text is read again here and passed on as the "keyword" extra.
                    intent.putExtra("keyword",sbvSearch.getSearchContent());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
