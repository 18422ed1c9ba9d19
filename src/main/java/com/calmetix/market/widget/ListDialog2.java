/*
 * A dialog that lists string items just above or below a tapped view. The constructor reads the
 * view's screen position and anchors the window to the top or bottom of the screen. onCreate then
 * reveals the matching half of a layout that holds both variants and fills it with one TextView
 * per item, separated by thin dividers. A tap passes the dialog and the item's index to the
 * listener; the dialog does not dismiss itself, and touching outside cancels it.
 */
package com.calmetix.market.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetix.market.R;
import com.calmetix.market.utils.DensityUtils;
import com.calmetix.market.utils.ScreenUtils;

public class ListDialog2 extends Dialog {

    private Context mContext;
    private int showY;
    /**
     * Set once in the constructor and read in onCreate to pick the upward or downward layout
     * section.
     */
    private int showType = 0;//0:向下显示，1：向上显示
    private String[] items;
    private OnItemClickListener mOnItemClickListener;

    private RelativeLayout list_dialog2_rl;
    private LinearLayout list_dialog2_ll_container;

    public ListDialog2(Context context,String[] items,View clickView,OnItemClickListener onItemClickListener) {
        super(context, R.style.Theme_list_dialog);

        this.mContext = context;

        int []location = new int[2];
        // Reads clickView's top edge in screen coordinates, which requires the view to be laid out
        // already.
        clickView.getLocationOnScreen(location);
        this.showY = location[1];

        this.items = items;
        this.mOnItemClickListener = onItemClickListener;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A view in the lower half opens the list upward. On a 1920-pixel screen, a view at 1500
        // gives BOTTOM gravity with y = 420, so the dialog's bottom meets the view's top. A view
        // at 300 gives TOP gravity with y = 300, so the dialog starts at the view's top edge.
        if (showY > ScreenUtils.getScreenHeight(mContext)/2){
            //想向上显示
            showType = 1;
            lp.gravity = Gravity.BOTTOM;
            lp.x = 0;
            lp.y = ScreenUtils.getScreenHeight(mContext) - showY;
        }else {
            lp.gravity = Gravity.TOP;
            lp.x = 0;
            lp.y = showY ;
        }

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_list_dialog2);

        if (showType == 0){
            list_dialog2_rl = (RelativeLayout) findViewById(R.id.list_dialog2_rl_down);
            list_dialog2_ll_container = (LinearLayout) findViewById(R.id.list_dialog2_down_ll_container);
        }else {
            list_dialog2_rl = (RelativeLayout) findViewById(R.id.list_dialog2_rl_up);
            list_dialog2_ll_container = (LinearLayout) findViewById(R.id.list_dialog2_up_ll_container);
        }

        // The layout holds both sections, and only the chosen one is made visible.
        list_dialog2_rl.setVisibility(View.VISIBLE);

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        //添加每个按钮
        for(int i= 0;i<items.length;i++){
            final TextView textView = (TextView) inflater.inflate(R.layout.item_list_dialog2 , null);
            textView.setText(items[i]);
            // The tag holds the index that the click handler reads back.
            textView.setTag(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity= Gravity.CENTER;
            list_dialog2_ll_container.addView(textView,params);

            //添加间隔线
            if (i!=items.length-1){
                View bottom_line = new View(mContext);
                bottom_line.setBackgroundColor(mContext.getResources().getColor(R.color.bottom_menu_line));
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mContext,1));
                params1.leftMargin = DensityUtils.dp2px(mContext,10);
                params1.rightMargin = DensityUtils.dp2px(mContext,10);
                list_dialog2_ll_container.addView(bottom_line,params1);
            }

            //设置点击事件
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the dialog and index are passed on; dismissing the dialog is left to
                    // the listener.
                    ListDialog2.this.mOnItemClickListener.itemClick(ListDialog2.this,(Integer) v.getTag());
                }
            });
        }


    }

    //用于返回点击第几个Item的接口
    public interface OnItemClickListener{
        public void itemClick(Dialog dialog, final int item);
    }
}
