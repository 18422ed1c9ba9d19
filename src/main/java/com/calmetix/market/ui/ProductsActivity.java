/*
 * Lists products in one of several modes passed as the dataMode extra. The toolbar title is chosen
 * from the mode, and a ProductListFragment built with the same mode is added into the list
 * container. The back icon closes the screen.
 */
package com.calmetix.market.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.calmetix.market.R;
import com.calmetix.market.ui.fragment.ProductListFragment;

public class ProductsActivity extends BaseActivity {
    @Bind(R.id.products_ll_list)
    LinearLayout productsLlList;


    /**
     * Mode from the intent; 2, 3 and 4 select the toolbar titles below, and every value is passed
     * on unchanged to the fragment.
     */
    private int dataMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_products);
    }

    @Override
    public void initData() {
        // getInt yields 0 when the extra is absent, which matches none of the titled modes.
        dataMode = getIntent().getExtras().getInt("dataMode");
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        // For any mode other than 2, 3 or 4, no title is set here.
        if (dataMode == 2) {
            mToolbar.setTitle(R.string.my_publish);
        } else if (dataMode == 3) {
            mToolbar.setTitle(R.string.my_salad);
        } else if (dataMode == 4) {
            mToolbar.setTitle(R.string.my_favorite);
        }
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
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new ProductListFragment(dataMode);
        fragmentTransaction.add(R.id.products_ll_list, fragment);
        fragmentTransaction.commit();
    }
}
