/*
 * Shows product search results for a category and keyword received in the intent. initData reads
 * both values. initView puts the keyword into the search bar and adds a FunProductListFragment
 * built from them. The search bar's listener then either hands a new keyword to that same fragment
 * or closes the screen.
 */
package com.calmetix.market.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import butterknife.Bind;

import com.calmetix.market.R;
import com.calmetix.market.entitiy.Category;
import com.calmetix.market.ui.fragment.FunProductListFragment;
import com.calmetix.market.widget.SearchBarView;

public class ProductSearchListActivity extends BaseActivity

{

	@Bind(R.id.category_searchbarview)
	SearchBarView searchbar;
	
	
	private Category whereCategory;
	private String whereKeyword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_category_search);
	
	}

	@Override
	public void initData() {
		
		whereCategory =getIntent().getParcelableExtra("category");
		whereKeyword=getIntent().getStringExtra("keyword");		
	}

	@Override
	public void initView() {
		searchbar.setSearchContent(whereKeyword);
		// Declared final so the search bar listener below can keep calling this one instance.
		final com.calmetix.market.ui.fragment.FunProductListFragment  fragment = new FunProductListFragment(whereCategory, whereKeyword);
	
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().add(R.id.category_search_fl_container, fragment).commit();
		
		searchbar.setOnBtnKeyDownListener(new SearchBarView.OnBtnKeyDownListener() {
			
			@Override
			public void operateBtn() {
				// Passes the bar's current text to the fragment added above rather than adding
				// another fragment per search.
				fragment.searchKeyword(searchbar.getSearchContent());
				
			}
			
			@Override
			public void backBtn() {
				finish();
				
			}
		});
		
	}

	

}
