/*
 * Two-level category picker on one list. The adapter is bound to mCategoryList, which is refilled
 * in place with either the main categories or the children of the chosen one. mParent tells which
 * level is showing. Clicking a main category moves down a level, and clicking a child returns it
 * as the result. Back, or the toolbar arrow, moves up a level before leaving the screen.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmetix.market.R;
import com.calmetix.market.adapter.item.CategoryItem;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.recycler.CommonRcvAdapter;
import com.calmetix.market.entitiy.Category;

import java.util.List;

/**
 * Choose a category, then one of its children, which is returned as the "category" extra
 */
public class OptionCategoryActivity extends BaseActivity {
    private RecyclerView option_category_rv;
    private CommonRcvAdapter<Category> mAdapter;
    /**
     * This is the same list object the adapter holds. It is only assigned once and then changed in
     * place, so the adapter sees the new contents.
     */
    private List<Category> mCategoryList;
    /**
     * chosen main category, null while the main categories are listed
     */
    private Category mParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_option_category);
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.top_title_category);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initView() {
        option_category_rv = (RecyclerView) findViewById(R.id.option_category_rv);
        option_category_rv.setLayoutManager(new LinearLayoutManager(mContext));
        mCategoryList = Category.getMainCategory(mContext);
        mAdapter = new CommonRcvAdapter<Category>(mCategoryList) {
            @NonNull
            @Override
            protected AdapterItem<Category> initItemView(Object type) {
                return new CategoryItem(mContext, true);
            }
        };
        option_category_rv.setAdapter(mAdapter);
    }

    @Override
    public void setEvent() {
        mAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes the list as currently shown, so the same position means a main
                // category or a child depending on mParent.
                Category category = mCategoryList.get(position);
                if (mParent == null) {
                    mParent = category;
                    mToolbar.setTitle(category.name);
                    showCategories(Category.getCategoryByParentId(mContext, category.id));
                } else {
                    Intent intent = new Intent();
                    // Category is put directly as an extra, so it must be Serializable or
                    // Parcelable for this call to compile.
                    intent.putExtra("category", category);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void showCategories(List<Category> categories) {
        // Refills the shared list in place and redraws every row. An empty result shows an empty
        // list while mParent stays set.
        mCategoryList.clear();
        mCategoryList.addAll(categories);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Back from the children goes to the main categories
     */
    @Override
    public void onBackPressed() {
        if (mParent == null) {
            // At the top level, back leaves without calling setResult, so the caller gets
            // RESULT_CANCELED.
            super.onBackPressed();
        } else {
            mParent = null;
            mToolbar.setTitle(R.string.top_title_category);
            // Reloads the main categories instead of keeping them, because the children overwrote
            // the shared list.
            showCategories(Category.getMainCategory(mContext));
        }
    }
}
