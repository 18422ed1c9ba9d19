/*
 * Shows the subcategories of a category passed in the launching intent and opens the product list
 * for a chosen one. initData reads the parent Category. initView labels an "all" header with the
 * parent's name and fills a vertical list from Category.getCategoryByParentId. setEvent sends both
 * row taps and header taps to ProductSearchListActivity. For the header, the product list gets a
 * Category that carries only the first child's parentId.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.calmetix.market.R;
import com.calmetix.market.adapter.item.CategoryItem;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.recycler.CommonRcvAdapter;
import com.calmetix.market.entitiy.Category;
import com.calmetix.market.utils.CommonUtils;

import java.util.List;

/**
 * 子分类界面
 */
public class ChildCategoryActivity extends BaseActivity {
    private RecyclerView child_category_rv;
    private TextView child_category_tv;
    private CommonRcvAdapter<Category> mAdapter;
    private Toolbar mToolbar;
    private Category parentCategory;
    /**
     * Backs the adapter; row positions from clicks index straight into this list.
     */
    private List<Category> mCategoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_child_category);
    }


    @Override
    public void initData() {
        // Callers must put a Parcelable Category under the key category, because initView
        // dereferences it without checks.
        parentCategory = getIntent().getExtras().getParcelable("category");
    }

    @Override
    public void initView() {
        child_category_rv = (RecyclerView) findViewById(R.id.child_category_rv);
        child_category_tv = (TextView) findViewById(R.id.child_category_tv);

        String all = getString(R.string.all);
        // When CommonUtils.isEn returns true for the label, a space is inserted, so "All" and
        // "Phones" give "All Phones"; otherwise the label and the name are joined directly.
        if (CommonUtils.isEn(mContext, all)) {
            child_category_tv.setText(getString(R.string.all) + " " + parentCategory.name);
        } else {
            child_category_tv.setText(getString(R.string.all) + parentCategory.name);
        }

        // 创建一个线性布局管理器

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        // 设置RecyclerView 布局管理器
        child_category_rv.setItemAnimator(new DefaultItemAnimator());
        child_category_rv.setLayoutManager(layoutManager);
        // 设置适配器
        mCategoryList = Category.getCategoryByParentId(mContext, parentCategory.id);
        mAdapter = new CommonRcvAdapter<Category>(mCategoryList) {
            @Override
            @NonNull
            protected AdapterItem<Category> initItemView(Object type) {
                // Every row uses a CategoryItem, whatever the view type.
                return new CategoryItem(mContext, false);
            }
        };
        child_category_rv.setAdapter(mAdapter);
    }

    @Override
    public void setEvent() {
        mAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // 跳转到商品列表
                Intent intent = new Intent(mContext, ProductSearchListActivity.class);
                Bundle bundle = new Bundle();
                // The clicked child is passed on under the same key, category, that this screen
                // reads.
                bundle.putParcelable("category", mCategoryList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        child_category_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到商品列表
                Intent intent = new Intent(mContext, ProductSearchListActivity.class);
                Bundle bundle = new Bundle();
                // Reads mCategoryList.get(0), so an empty child list makes this tap throw
                // IndexOutOfBoundsException; the other fields of the new Category are empty
                // strings.
                bundle.putParcelable("category", new Category("", "", mCategoryList.get(0).parentId, ""));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.top_title_category);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
