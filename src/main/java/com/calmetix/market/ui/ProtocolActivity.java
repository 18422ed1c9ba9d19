/*
 * Shows the usage protocol page in a WebView, picking the page URL from the country of the device
 * locale. A toolbar whose back icon closes the screen sits above it.
 */
package com.calmetix.market.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.Bind;

import com.calmetix.market.R;
import com.calmetix.market.net.NetApi;

public class ProtocolActivity extends BaseActivity {
    @Bind(R.id.protocol_text)
    WebView protocolText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_protocol);
    }

    @Override
    public void initData() {
        //获得设置页面
        WebSettings webSettings = protocolText.getSettings();
        //设置支持js代码
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。

        protocolText.setVerticalScrollbarOverlay(false);
        // The English page is the default. Country "CN" switches to the simplified Chinese URL and
        // "TW" to the traditional one, so a locale with country "HK" still gets the English page.
        String url = NetApi.URL_PROTOCOL_EN;
        if(getResources().getConfiguration().locale.getCountry().equals("CN")){
            url = NetApi.URL_PROTOCOL_CN_ZH;
        }else if(getResources().getConfiguration().locale.getCountry().equals("TW")){
            url = NetApi.URL_PROTOCOL_CN_TW;
        }
        protocolText.loadUrl(url);
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.about_use_protocol);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
