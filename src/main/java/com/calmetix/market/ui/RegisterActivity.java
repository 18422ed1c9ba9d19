/*
 * Registers a new account for the phone number passed in by the previous screen. The user types a
 * password, checkPassword vets it locally, and submit posts the phone and password to the register
 * endpoint. A good reply becomes the app-wide Account, is marked logged in and saved to shared
 * preferences. The background service then starts, MainActivity opens, event code 2 is posted on
 * the default EventBus and this screen closes. Failures only surface as a toast or a forwarded
 * error message, and the user stays on this screen.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Account;
import com.calmetix.market.entitiy.MessageEvent;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.utils.LogUtils;
import com.calmetix.market.utils.SharedPreferencesUtils;
import com.calmetix.market.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private EditText register_account_et_password;
    private Button register_account_btn_finish;

    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_register_account);
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.register);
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
        // The launching intent must carry a phoneNumber string extra; when the intent has no
        // extras at all, getExtras() returns null and this line throws.
        phone = getIntent().getExtras().getString("phoneNumber");
    }

    @Override
    public void initView() {
        register_account_et_password = (EditText) findViewById(R.id.register_account_et_password);
        register_account_btn_finish = (Button) findViewById(R.id.register_account_btn_finish);
    }

    @Override
    public void setEvent() {
        // The activity itself is the listener, so taps arrive in onClick below.
        register_account_btn_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the finish button is handled; clicks from any other view fall through the
            // switch and do nothing.
            case R.id.register_account_btn_finish:
                submit();
                break;
        }
    }

    /**
     * 注册账号
     */
    private void submit() {
        final String password = register_account_et_password.getText().toString();

        // Nothing is sent when the password is rejected, because checkPassword has already shown
        // the toast.
        if (checkPassword(password)) {
            Map<String, String> params = new HashMap<>();
            params.put("phone_number", phone);
            params.put("password", password);
            NetApi.postRequest(NetApi.URL_USER_REGISTER, params, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.i(TAG, "response:" + response);
                    try {
                        JSONObject dataJson = new JSONObject(response);
                        // The reply must be a JSON object with an id string. A non-JSON body or a
                        // missing id throws JSONException, which is only printed, leaving the user
                        // on this screen and not logged in.
                        MyApplication.mApp.mAccount = new Account(dataJson.getString("id"), phone, dataJson.getString("id"), password, null);
                        MyApplication.mApp.isLogin = true;
                        SharedPreferencesUtils.writeAccount(mContext, MyApplication.mApp.mAccount);
                        // 启动服务
                        MyApplication.mApp.startService();
                        // 启动MainActivity
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        EventBus.getDefault().post(new MessageEvent(2));
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server failures only hand the Volley error message to the base
                    // class handler, and no login state changes.
                    sendHandlerRequestErrorMessage(error.getMessage());
                }
            });
        }
    }

    /**
     * 验证密码规则 4-20位
     */
    private boolean checkPassword(String password) {
        // String.matches needs the whole input to fit, so only 4 to 20 ASCII letters and digits
        // pass: "ab1" fails on length, "abc_12" fails on the underscore, and "Abc123" passes.
        String regex = "^[0-9A-Za-z]{4,20}";
        boolean flag = true;
        if (password.length() > 20 || password.length() < 4 || !password.matches(regex)) {
            ToastUtil.showToast(mContext, R.string.toast_password_fail);
            flag = false;
        }
        return flag;
    }
}
