/*
 * Shows a toolbar titled as buy or sell orders above a two-tab host in which each tab is an
 * OrderManagerFragment that receives the same type plus a model of 1 or 2. initData reads type
 * from the launching intent, and both initToolbar and initView read it, so initData has to run
 * before them. initView builds the tabs and wires clicks on the first indicator view, and setEvent
 * recolors that view's two labels whenever the tab changes.
 */
package com.calmetix.market.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.Bind;

import com.calmetix.market.R;
import com.calmetix.market.ui.fragment.OrderManagerFragment;

public class OrderManagerActivity extends BaseActivity{

    @Bind(android.R.id.tabhost)
    FragmentTabHost tabhost;

    @Bind(android.R.id.tabcontent)
    FrameLayout tabcontent;

    View viewOrder;
    /**
     * A value of 1 picks the buy order title, and any other value picks the sell title; it is also
     * passed on to both fragments.
     */
    private int type=1;
    private int[] tagText = {R.string.order_goods, R.string.order_return};
    private Class[] fragments = {OrderManagerFragment.class, OrderManagerFragment.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_order_manager);
    }

    @Override
    public void initData() {
        // Falls back to 1 when the intent has no type extra.
        type = getIntent().getExtras().getInt("type", 1);
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        if (type==1)
            mToolbar.setTitle(R.string.my_buy_order);
        else
            mToolbar.setTitle(R.string.my_sell_order);

        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        // Setup must come before any addTab call, and the fragments are placed in the tabcontent
        // frame.
        tabhost.setup(mContext, getSupportFragmentManager(), android.R.id.tabcontent);
        // Inflated against the tabs widget only to get layout parameters, without being attached;
        // the field keeps it so the tab change listener can recolor its labels.
        viewOrder = getLayoutInflater().inflate(R.layout.indicator_order_manager,(ViewGroup) findViewById(android.R.id.tabs), false);
        View viewReturn = getLayoutInflater().inflate(R.layout.indicator_order_manager,(ViewGroup) findViewById(android.R.id.tabs), false);
        // The loop index doubles as the tab tag, giving the tags "0" and "1", with model 1 going
        // to the first tab and model 2 to the second.
        for (int i = 0; i < fragments.length; i++) {
            Bundle arg = new Bundle();
            arg.putInt("type",type);
            if (i==0){
                arg.putInt("model",1);
                tabhost.addTab(tabhost.newTabSpec(String.valueOf(i)).setIndicator(viewOrder), fragments[i], arg);
            }else{
                arg.putInt("model",2);
                tabhost.addTab(tabhost.newTabSpec(String.valueOf(i)).setIndicator(viewReturn), fragments[i], arg);
            }
        }
        // Both click handlers sit on viewOrder, whose layout holds both labels, so tapping either
        // label inside it switches to tab 0 or tab 1.
        viewOrder.findViewById(R.id.indicator_order_manager_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabhost.setCurrentTab(0);
            }
        });
        viewOrder.findViewById(R.id.indicator_order_manager_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabhost.setCurrentTab(1);
            }
        });
        ((TextView) viewOrder.findViewById(R.id.indicator_order_manager_tv_order)).getPaint().setFakeBoldText(true);
        ((TextView) viewOrder.findViewById(R.id.indicator_order_manager_tv_return)).getPaint().setFakeBoldText(true);
    }

    @Override
    public void setEvent() {
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tag "0" highlights the order label and greys the return label; any other tag,
                // here only "1", does the reverse.
                if (tabId.equals("0")){
                    ((TextView) viewOrder.findViewById(R.id.indicator_order_manager_tv_order)).setTextColor(getResources().getColor(R.color.indicator_txt));
                    ((TextView) viewOrder.findViewById(R.id.indicator_order_manager_tv_return)).setTextColor(getResources().getColor(R.color.font_gray_dark));
                } else{
                    ((TextView) viewOrder.findViewById(R.id.indicator_order_manager_tv_order)).setTextColor(getResources().getColor(R.color.font_gray_dark));
                    ((TextView) viewOrder.findViewById(R.id.indicator_order_manager_tv_return)).setTextColor(getResources().getColor(R.color.indicator_txt));
                }
            }
        });
    }
}
