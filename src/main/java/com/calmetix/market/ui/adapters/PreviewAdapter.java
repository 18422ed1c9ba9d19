/*
 * ViewPager adapter that creates one ImageView per page and loads its photo through
 * Universal-Image-Loader. Each page's view is also its key object, which isViewFromObject compares
 * by identity.
 */
package com.calmetix.market.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.utils.ImageLoaderUtil;

import java.util.List;

/**
 * Pages of full-screen photos (image URLs or "file://" paths).
 */
public class PreviewAdapter extends PagerAdapter {

    /**
     * The caller's list is held, not copied, and getCount reads its current size.
     */
    private List<String> mItems;

    public PreviewAdapter(List<String> items) {
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // the preview screen saves the shown photo from the drawing cache
        imageView.setDrawingCacheEnabled(true);
        // The tag holds the page index, so a page's view can be found by its position.
        imageView.setTag(position);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageLoader.getInstance().displayImage(mItems.get(position), imageView, ImageLoaderUtil.getDisplayOptions());
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned for this page.
        container.removeView((View) object);
    }
}
