/*
 * Inflates an image row into this LinearLayout and loads the image at path through the shared
 * ImageLoader with the app's display options. A tap on the image reports the index given at
 * construction to the listener. A screen holding several of these can therefore tell which image
 * was tapped.
 */
package com.calmetix.market.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.R;
import com.calmetix.market.utils.ImageLoaderUtil;

/**
 * Description 体验详情中的图片部分，点击图片时回调图片序号
 *
 */
public class ExperienceImageView extends LinearLayout {

    private Context context;
    private int index = 0;
    private String path = "";
    private OnClickListener onClickListener;

    public ExperienceImageView(Context context, int index, String path, OnClickListener onClickListener) {
        super(context);
        this.context = context;
        this.index = index;
        this.path = path;
        this.onClickListener = onClickListener;

        initView();
    }

    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.view_experience_image,this,true);

        ImageView viewExperienceIvImage = (ImageView) findViewById(R.id.view_experience_iv_image);
        ImageLoader.getInstance().displayImage(path, viewExperienceIvImage, ImageLoaderUtil.getDisplayOptions());
        viewExperienceIvImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so a non-null one must be passed to
                // the constructor.
                onClickListener.onClick( index );
            }
        });

    }


    public interface OnClickListener{
        void onClick(int position);
    }
}
