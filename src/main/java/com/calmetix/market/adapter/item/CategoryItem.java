/*
 * Binds a Category to a list row showing its name and, when it has one, its description. The icon
 * view is hidden on every bind.
 */
package com.calmetix.market.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.Category;

/**
 * 类描述:搜索分组
 *
 */
public class CategoryItem implements AdapterItem<Category> {
    private boolean isShowIcon;
    private Context mContext;
    public CategoryItem(Context context, boolean isShowIcon){
        this.isShowIcon = isShowIcon;
        mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return  R.layout.item_category;
    }

    @Override
    public void initViews(ViewHolder vh, Category model, int position) {
        ImageView item_category_icon = (ImageView) vh.getView(R.id.item_category_icon);
        // Hidden unconditionally on each bind, whatever was passed to the constructor.
        item_category_icon.setVisibility(View.GONE);

        TextView item_category_name = (TextView) vh.getView(R.id.item_category_name);
        item_category_name.setText(model.name);

        TextView item_category_description = (TextView) vh.getView(R.id.item_category_description);
        // TextUtils.isEmpty is true for both null and "", so either case hides the description
        // line.
        if(TextUtils.isEmpty(model.desc)){
            item_category_description.setVisibility(View.GONE);
        }else{
            // Set back to VISIBLE explicitly, because a recycled row may have been hidden by an
            // earlier bind.
            item_category_description.setVisibility(View.VISIBLE);
            item_category_description.setText(model.desc);
        }
    }
}
