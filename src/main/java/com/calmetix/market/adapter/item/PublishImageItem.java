/*
 * Supplies the view_multi_media layout for image cells and binds nothing from the Image, so each
 * cell shows the layout exactly as it was inflated.
 */
package com.calmetix.market.adapter.item;

import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.Image;

/**
 * 发布产品页面图片单元格类
 */
public class PublishImageItem implements AdapterItem<Image> {

    public PublishImageItem() {}

    @Override
    public int getLayoutResId() {
        return R.layout.view_multi_media;
    }

    @Override
    public void initViews(final ViewHolder holder, final Image model, int position) {
    }

}
