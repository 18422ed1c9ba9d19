/*
 * Draws one cell of a photo picker: the image at the ImageItem's path, plus a selection mark shown
 * only when the item reports that it is selected.
 */
package com.calmetix.market.adapter.item;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.ImageItem;
import com.calmetix.market.utils.ImageLoaderUtil;

public class PhotoItem implements AdapterItem<ImageItem> {

    @Override
    public int getLayoutResId() {
        return R.layout.item_photo;
    }

    @Override
    public void initViews(ViewHolder vh, ImageItem model, int position) {
        ImageView itemPhotoIvImage = (ImageView) vh.getView(R.id.item_photo_iv_image);
        ImageView itemPhotoIvSelected = (ImageView) vh.getView(R.id.item_photo_iv_selected);
        ImageLoader.getInstance().displayImage(model.getPhotoPath(), itemPhotoIvImage,
                ImageLoaderUtil.getDisplayOptions());

        // INVISIBLE rather than GONE keeps the mark's layout space, and setting both states resets
        // recycled cells that were selected before.
        if (model.isSelect()) {
            itemPhotoIvSelected.setVisibility(View.VISIBLE);
        } else {
            itemPhotoIvSelected.setVisibility(View.INVISIBLE);
        }
    }
}
