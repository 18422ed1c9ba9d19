/*
 * Binds a user's experience review to a row with avatar, nickname, time, score, emoji-parsed text
 * and an optional strip of images. Each image becomes an ExperienceImageView that knows its index.
 * Tapping an image opens PreviewActivity with that index and the full image list.
 */
package com.calmetix.market.adapter.item;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.Experience;
import com.calmetix.market.ui.PreviewActivity;
import com.calmetix.market.utils.CommonUtils;
import com.calmetix.market.utils.ImageLoaderUtil;
import com.calmetix.market.utils.ParseEmojiMsgUtil;
import com.calmetix.market.widget.ExperienceImageView;

import java.util.ArrayList;

/**
 * 类描述:体验评价项
 *
 */
public class ExperienceItem implements AdapterItem<Experience> {
    private Context mContext;
    public ExperienceItem(Context context){
        mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_experience;
    }

    @Override
    public void initViews(ViewHolder vh, Experience model, int position) {
        ImageView ivHead = (ImageView)vh.getView(R.id.item_exp_iv_head);
        TextView tvNickname = (TextView)vh.getView(R.id.item_exp_tv_nickname);
        TextView tvTime = (TextView)vh.getView(R.id.item_exp_tv_time);
        TextView tvScore = (TextView)vh.getView(R.id.item_exp_tv_score);
        TextView tvContent = (TextView)vh.getView(R.id.item_exp_tv_content);

        RelativeLayout rlImages =(RelativeLayout) vh.getView(R.id.item_exp_rl_images);
        LinearLayout llImages =(LinearLayout) vh.getView(R.id.item_exp_ll_images_container);


        //加载头像
        ImageLoader.getInstance().displayImage(model.user.headpic, ivHead, ImageLoaderUtil.getDisplayOptions(90));

        tvTime.setText(CommonUtils.formatTimestamp(model.time));
        tvNickname.setText(model.user.nickname);
        tvScore.setText(model.score);

        //解析表情
        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext,model.content);
        tvContent.setText(spannableString);


        // The image area shows only for a non-null, non-empty list, and is hidden otherwise.
        if(model.images!=null&& model.images.size()>0){
            rlImages.setVisibility(View.VISIBLE);
            //加载图片
            llImages.removeAllViews();
            for(int i=0;i<model.images.size();i++){
                //图片
                String path = model.images.get(i);
                // Each image view gets its position i, which comes back in onClick as the index to
                // open first.
                llImages.addView(new ExperienceImageView(mContext, i,path, new ExperienceImageView.OnClickListener() {
                    @Override
                    public void onClick(int index) {
                        //查看大图
                        Intent intent = new Intent(mContext, PreviewActivity.class);
                        intent.putExtra("showIndex", index);
                        // The cast requires model.images to be an ArrayList. The whole list is
                        // passed, so the preview can page through all of the images.
                        intent.putStringArrayListExtra("showImages", (ArrayList<String>)model.images);
                        mContext.startActivity(intent);

                    }
                }));
            }
        }else{
            rlImages.setVisibility(View.GONE);
        }
    }

}
