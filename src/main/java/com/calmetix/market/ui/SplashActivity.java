/*
 * Launch screen that settles the starting login state before opening MainActivity. When
 * preferences report a saved login, it re-sends the stored phone and password to the login
 * endpoint with mode 1 and parses the reply into an Account through Gson. Success makes that
 * Account the app-wide logged-in account. Failure leaves the app logged out and passes the error
 * message on. Every path ends in startMainActivity, which also closes this screen.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Account;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.utils.LogUtils;
import com.calmetix.market.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_splash);
        if (SharedPreferencesUtils.isLogined(mContext)) {
            LogUtils.i(TAG, "logined");
            Account savedAccount = SharedPreferencesUtils.readAccount(mContext);
            Map<String, String> params = new HashMap<>();
            params.put("phone_number", savedAccount.phone);
            params.put("password", savedAccount.password);
            params.put("mode", "1");
            NetApi.postGsonRequest(NetApi.URL_USER_LOGIN, params, new TypeToken<Account>() {
                    }.getType(), new ResponseListener<Account>() {
                        @Override
                        public void onResponse(Account response) {
                            LogUtils.i(TAG, "login success!");
                            // The server's Account gets the stored phone and password copied in,
                            // so the in-memory account keeps the credentials used for this login.
                            response.phone = savedAccount.phone;
                            response.password = savedAccount.password;
                            MyApplication.mApp.mAccount = response;
                            MyApplication.mApp.isLogin = true;
                            startMainActivity();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.i(TAG, "login fail!");
                            MyApplication.mApp.isLogin = false;
                            sendHandlerRequestErrorMessage(error.getMessage());
                            startMainActivity();
                        }
                    }
            );
        } else {
            LogUtils.i(TAG, "unlogin");
            startMainActivity();
        }
    }

    public void startMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }
}
