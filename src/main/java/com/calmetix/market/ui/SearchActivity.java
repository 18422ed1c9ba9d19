/*
 * Search entry screen: the search bar's back button closes it, and its action button opens
 * ProductSearchListActivity with the typed text as the keyword extra.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calmetix.market.R;
import com.calmetix.market.widget.SearchBarView;

public class SearchActivity extends BaseActivity {
    @Bind(R.id.search_sbv)
    SearchBarView searchSbv;
    @Bind(R.id.search_lv_history)
    ListView searchLvHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_search);
        // Fills searchSbv and searchLvHistory through the generated binder, which finds them by id
        // among this activity's views.
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void setEvent() {

        searchSbv.setOnBtnKeyDownListener(new SearchBarView.OnBtnKeyDownListener() {

            @Override
            public void backBtn() {
                finish();
            }

            @Override
            public void operateBtn() {
                // Empty or null search text is ignored, so no search screen opens without a
                // keyword.
                if (!TextUtils.isEmpty(searchSbv.getSearchContent())) {
                    Intent intent = new Intent(mContext, ProductSearchListActivity.class);
                    intent.putExtra("keyword", searchSbv.getSearchContent());
                    startActivity(intent);
                }
            }
        });
    }
}
