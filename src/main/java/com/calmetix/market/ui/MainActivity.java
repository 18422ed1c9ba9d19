/*
 * Hosts three tab fragments in one container, swapped by the bottom buttons, plus an options menu
 * that opens the other screens. The menu is built from a string array, and each entry's index
 * serves as both its item id and its index into MENU_SCREENS. Because of this, the array and
 * MENU_SCREENS must keep the same order and length. The post button and the own-data menu entries
 * send a logged-out user to the login screen instead.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.ui.fragment.FunProductListFragment;
import com.calmetix.market.ui.fragment.MessageFragment;
import com.calmetix.market.ui.fragment.ProductListFragment;

/**
 * Main screen: product feed, nearby products and messages tabs, a post button and a menu of the other screens
 */
public class MainActivity extends BaseActivity {
    /**
     * Screens of the menu entries, in the order of R.array.main_menu
     */
    private static final Class<?>[] MENU_SCREENS = {SearchActivity.class, CategoryActivity.class,
            ProductsActivity.class, ProductsActivity.class, ProductsActivity.class,
            OrderManagerActivity.class, OrderManagerActivity.class,
            FansManagerActivity.class, FansManagerActivity.class,
            GoogleLocationsActivity.class, SettingActivity.class, LoginActivity.class, CheckPhoneActivity.class};

    private Button main_btn_post;
    /**
     * Built once in initView and reused, so switching tabs puts the same fragment instances back
     * into the container.
     */
    private Fragment[] mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_main);
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.app_name);
    }

    @Override
    public void initView() {
        main_btn_post = (Button) findViewById(R.id.main_btn_post);
        FunProductListFragment nearbyFragment = new FunProductListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mode", "nearby");
        nearbyFragment.setArguments(bundle);
        mFragments = new Fragment[]{new ProductListFragment(), nearbyFragment, new MessageFragment()};
        // Shows the feed first, which is why mFragments must be filled before this call.
        showTab(0);
    }

    @Override
    public void setEvent() {
        main_btn_post.setOnClickListener(this);
        findViewById(R.id.main_btn_home).setOnClickListener(this);
        findViewById(R.id.main_btn_nearby).setOnClickListener(this);
        findViewById(R.id.main_btn_message).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_btn_home:
                showTab(0);
                break;
            case R.id.main_btn_nearby:
                showTab(1);
                break;
            case R.id.main_btn_message:
                showTab(2);
                break;
            case R.id.main_btn_post:
                // edit_mode 0 is also put on the login intent, which LoginActivity does not read.
                startActivity(new Intent(mContext, MyApplication.mApp.isLogin ? PublishActivity.class : LoginActivity.class)
                        .putExtra("edit_mode", 0));
                break;
        }
    }

    private void showTab(int index) {
        // replace removes whichever fragment is shown and adds the chosen one. Clicking the tab
        // that is already shown replaces it with itself.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fl_content, mFragments[index]).commit();
    }

    /**
     * Shows or hides the post button (hidden while a list is dragged)
     */
    public void showPostBtn(boolean show) {
        main_btn_post.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String[] items = getResources().getStringArray(R.array.main_menu);
        for (int i = 0; i < items.length; i++) {
            // The item id is the array index, and onOptionsItemSelected uses it to pick a screen
            // from MENU_SCREENS.
            menu.add(Menu.NONE, i, i, items[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // my products, orders and follows need a logged-in user
        boolean own = id >= 2 && id <= 8;
        // An id at or beyond MENU_SCREENS' length throws here, so the menu array must not be
        // longer than MENU_SCREENS.
        Intent intent = new Intent(mContext, own && !MyApplication.mApp.isLogin ? LoginActivity.class : MENU_SCREENS[id]);
        switch (id) {
            case 2: // published
            case 3: // sold
            case 4: // favourites
                // dataMode is the id itself, so 2, 3 or 4.
                intent.putExtra("dataMode", id);
                break;
            case 5: // buy orders
            case 6: // sell orders
                // Orders get type 1 for id 5 and type 2 for id 6.
                intent.putExtra("type", id - 4);
                break;
            case 7: // following
            case 8: // fans
                // Follows get type 1 for id 7 and type 2 for id 8.
                intent.putExtra("type", id - 6);
                break;
        }
        startActivity(intent);
        return true;
    }
}
