/*
 * Hosts a tabbed pager of order lists. Each page is an OrderListFragment built from this
 * fragment's type and model arguments, with the page index used as the status. Model 1 shows seven
 * order tabs and any other model shows five return tabs, each titled from the matching string
 * array. Pages are created through the child fragment manager, and the whole view is hidden
 * whenever menu visibility turns off.
 */
package com.calmetix.market.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;
import com.calmetix.market.R;

public class OrderManagerFragment extends Fragment {

    private TabPageIndicator indicator;
    private ViewPager viewPager;

    private View view;

    /**
     * Tab titles for model 1. The array's length also sets the page count.
     */
    private int orderTitle[] = {R.string.order_status0, R.string.order_status1, R.string.order_status2, R.string.order_status3, R.string.order_status9, R.string.order_status6, R.string.order_status7};

    /**
     * Tab titles for any model other than 1. Its length sets the page count in that case.
     */
    private int returnTitle[] = {R.string.order_status10, R.string.order_status11, R.string.order_status12, R.string.order_status13, R.string.order_status14};

    private int orderType = 1;

    private int orderModel = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_manager, container, false);

        // getArguments must not be null here. Type and model are read once, before the pager is
        // built.
        orderType = getArguments().getInt("type");
        orderModel = getArguments().getInt("model");

        initView();

        return view;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // setMenuVisibility can be called before the view exists, so it returns early in that
        // case.
        if (getView() == null) {
            return;
        }
        getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }

    public void initView() {
        indicator = (TabPageIndicator) view.findViewById(R.id.order_manager_indicator);
        viewPager = (ViewPager) view.findViewById(R.id.order_manager_viewpager);
        // Uses the child fragment manager so the order list pages are nested inside this fragment.
        viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager()));
        indicator.setViewPager(viewPager);
    }

    class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The page index becomes the status, so in model 1 tab 4 loads statuses "4,5".
            return OrderListFragment.newInstance(orderType, position, orderModel);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Because getCount returns the same array's length, the modulo never wraps. For
            // example, position 6 in model 1 reads orderTitle[6].
            return orderModel == 1 ? getString(orderTitle[position % orderTitle.length]) :getString(returnTitle[position % returnTitle.length]);
        }

        @Override
        public int getCount() {
            return orderModel == 1 ? orderTitle.length : returnTitle.length;
        }
    }

}
