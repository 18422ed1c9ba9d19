/*
 * Lists dialing codes read from a string array resource and hands the chosen one back to the
 * caller. initData parses each entry into a Country, and initView shows the list. A row tap
 * returns that country's code under the countryCode extra with RESULT_OK, which CheckPhoneActivity
 * reads in onActivityResult. The navigation icon closes the screen without setting a result.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.calmetix.market.R;
import com.calmetix.market.adapter.item.CountryCodeItem;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.recycler.CommonRcvAdapter;
import com.calmetix.market.entitiy.Country;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CountryCodeActivity extends BaseActivity {
    @Bind(R.id.country_code_rv_codes)
    RecyclerView countryCodeRvCodes;
    private CommonRcvAdapter mAdapter;
    /**
     * Filled once in initData; adapter positions index straight into it.
     */
    private List<Country> listCountres;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_country_code);
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.country_code);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        listCountres = new ArrayList<>();
        List<String> countryStrs = Arrays.asList(getResources().getStringArray(R.array.country_code));
        for (String s : countryStrs) {
            // Each entry holds three fields separated by "!", so "A!1!B" gives code name A,
            // country code 1 and country name B. An entry with fewer than three fields throws
            // ArrayIndexOutOfBoundsException.
            String[] arr = s.split("!");
            Country country = new Country();
            country.setCodeName(arr[0]);
            country.setCountryCode(arr[1]);
            country.setCountryName(arr[2]);
            listCountres.add(country);
        }
    }

    @Override
    public void initView() {
        // 创建一个线性布局管理器
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager
                .VERTICAL, false);
        // 设置RecyclerView 布局管理器
        countryCodeRvCodes.setItemAnimator(new DefaultItemAnimator());
        countryCodeRvCodes.setLayoutManager(layoutManager);
        // 设置适配器
        mAdapter = new CommonRcvAdapter(listCountres) {
            @Override
            @NonNull
            protected AdapterItem initItemView(Object type) {
                return new CountryCodeItem();
            }
        };
        countryCodeRvCodes.setAdapter(mAdapter);
    }

    @Override
    public void setEvent() {
        mAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent();
                // Only the code string goes back, without a plus sign, since the caller adds it.
                intent.putExtra("countryCode",listCountres.get(position).getCountryCode());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
