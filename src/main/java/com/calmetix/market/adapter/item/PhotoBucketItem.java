/*
 * Binds one album entry from a PhotoBucket: its name, its photo count in brackets and a cover
 * image loaded with the shared display options.
 */
package com.calmetix.market.adapter.item;

import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.PhotoBucket;
import com.calmetix.market.utils.ImageLoaderUtil;

public class PhotoBucketItem implements AdapterItem<PhotoBucket> {

    @Override
    public int getLayoutResId() {
        return R.layout.item_album;
    }

    @Override
    public void initViews(ViewHolder vh, PhotoBucket model, int position) {
        ImageView albumItemCover = (ImageView) vh.getView(R.id.album_item_cover);
        TextView albumItemCount = (TextView) vh.getView(R.id.album_item_count);
        TextView albumItemName = (TextView) vh.getView(R.id.album_item_name);

        // A bucket of 12 photos shows the count as "(12)".
        albumItemCount.setText("("
                + model.photoList.size() + ")");
        albumItemName.setText(model.bucketName);

        // the last photo of the bucket is used as cover
        String imagePath = model.photoList.get(
                model.photoList.size() == 0 ? 0 : model.photoList.size() - 1)
                .getPhotoPath();

        // imagePath comes from the last list entry, index 4 for a bucket of 5 photos, and loads
        // asynchronously into the cover view.
        ImageLoader.getInstance().displayImage(imagePath, albumItemCover,
                ImageLoaderUtil.getDisplayOptions());
    }
}
