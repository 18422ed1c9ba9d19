/*
 * Binds an evaluation message to a row showing the score with its points label, the evaluation
 * text and the formatted time. The score and the text come from the comma-separated message
 * content.
 */
package com.calmetix.market.adapter.item;

import android.content.Context;
import android.widget.TextView;

import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.ViewHolder;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.utils.CommonUtils;

/**
 * 类描述:评价消息项
 *
 */
public class EvaluationMessageItem implements AdapterItem<Message> {
    private Context mContext;
    public EvaluationMessageItem(Context context){
        mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return  R.layout.item_evaluation_message;
    }

    @Override
    public void initViews(ViewHolder vh, Message model, int position) {
        TextView tvContent = (TextView)vh.getView(R.id.evaluation_message_tv_content);
        TextView tvTime = (TextView)vh.getView(R.id.evaluation_message_tv_time);

        //消息内容
        String score = "";
        String evaluation = "";
        try {
            // With content "5", split yields one field: score becomes "5" and split[1] throws. The
            // exception is caught, and the row shows "5" plus the points label and an empty second
            // line.
            String[] split = model.content.split(",");
            score = split[0];
            evaluation = split[1];
        } catch (ArrayIndexOutOfBoundsException ex) {
        }
        //显示
        tvContent.setText(score + mContext.getString(R.string.points) + "\n" + evaluation);
        tvTime.setText(CommonUtils.formatTimestamp(model.time));
    }
}
