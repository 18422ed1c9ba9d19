/*
 * Login screen that reads the phone number and password and posts them to the login URL. On
 * success it stores the returned account globally and in preferences, starts the IM service, posts
 * an event and closes. The base class supplies the toolbar, the context and the click callback,
 * and setEvent routes both buttons to onClick. The register link opens CheckPhoneActivity instead
 * of logging in.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Account;
import com.calmetix.market.entitiy.MessageEvent;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.utils.SharedPreferencesUtils;
import com.calmetix.market.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Log in with phone number and password
 */
public class LoginActivity extends BaseActivity {
    private EditText login_et_phone;
    private EditText login_et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_login);
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.login);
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
        login_et_phone = (EditText) findViewById(R.id.login_et_phone);
        login_et_password = (EditText) findViewById(R.id.login_et_password);
    }

    @Override
    public void setEvent() {
        findViewById(R.id.login_btn_login).setOnClickListener(this);
        findViewById(R.id.login_tv_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_login:
                login();
                break;
            case R.id.login_tv_register:
                startActivity(new Intent(mContext, CheckPhoneActivity.class));
                break;
        }
    }

    /**
     * Checks both fields before any request is sent, and an empty field shows a toast and stops.
     * Text is taken as typed without trimming, so a field of spaces passes the check.
     */
    private void login() {
        final String phone = login_et_phone.getText().toString();
        final String password = login_et_password.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(mContext, R.string.toast_input_phone);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(mContext, R.string.toast_password_fail);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone_number", phone);
        params.put("password", password);
        params.put("mode", "1");
        // The TypeToken tells Gson to parse the answer as an Account, and onResponse receives the
        // parsed object.
        NetApi.postGsonRequest(NetApi.URL_USER_LOGIN, params, new TypeToken<Account>() {
        }.getType(), new ResponseListener<Account>() {
            @Override
            public void onResponse(Account response) {
                // the answer has no phone and password; keep them for the auto-login
                response.phone = phone;
                response.password = password;
                // The account and the login flag are set before the account is saved, the service
                // starts and the event is posted, so anything run after them can read the new
                // user.
                MyApplication.mApp.mAccount = response;
                MyApplication.mApp.isLogin = true;
                SharedPreferencesUtils.writeAccount(mContext, response);
                // start the IM service
                MyApplication.mApp.startService();
                // Subscribers receive MessageEvent 2 once the login is stored. The screen then
                // closes and returns to whichever screen opened it.
                EventBus.getDefault().post(new MessageEvent(2));
                finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure leaves the login state unchanged and the screen open. The error text
                // goes to the base class's handler.
                sendHandlerRequestErrorMessage(error.getMessage());
            }
        });
    }
}
