/*
 * Collects a phone number with a country dialing code and asks the server whether that number is
 * already registered. initData takes the code and number from TelephonyUtil, and initView shows
 * them. Tapping the code label opens CountryCodeActivity, whose result replaces countryCode.
 * Tapping next runs submit, which builds the full number and sends it as a query parameter. On the
 * reply it either reports an existing account and closes, or passes the number on to
 * VerificationActivity and closes.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calmetix.market.R;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.utils.TelephonyUtil;
import com.calmetix.market.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhoneActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult to recognize the reply from the country picker.
     */
    private static final int REQUEST_CODE_COUNTRY_CODE = 101;
    private EditText check_phone_et_input;
    private TextView check_phone_tv_code;
    private Button check_phone_btn_next;

    /**
     * Dialing code without the plus sign; the label shows it as "+" + countryCode and submit
     * prepends it to the typed digits.
     */
    private String countryCode = "";
    private String phoneNumber = "";
    private TelephonyUtil telephonyUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        telephonyUtils = new TelephonyUtil(this);
        super.onCreate(savedInstanceState, R.layout.activity_check_phone);
    }

    @Override
    public void initData() {
        String code = telephonyUtils.getCountryCode();
        // An empty code from TelephonyUtil falls back to 86, so the label and the submitted number
        // carry a prefix even when none is detected.
        if (code.isEmpty()) {
            code = "86";
        }
        countryCode = code;
        // May be null or empty; initView checks both before enabling next.
        phoneNumber = telephonyUtils.getPhoneNumber();
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.user_info);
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
        check_phone_et_input = (EditText) findViewById(R.id.check_phone_et_input);
        check_phone_tv_code = (TextView) findViewById(R.id.check_phone_tv_code);
        check_phone_btn_next = (Button) findViewById(R.id.check_phone_btn_next);
        // Relies on initData having already set countryCode.
        check_phone_tv_code.setText("+"+countryCode);
        check_phone_et_input.setText(phoneNumber);
        // A prefilled number enables next at once even with five characters or fewer; the text
        // watcher applies the length rule to later edits.
        if(phoneNumber != null && !phoneNumber.isEmpty())
        {
            check_phone_btn_next.setEnabled(true);
            // Places the cursor after the prefilled digits.
            check_phone_et_input.setSelection(phoneNumber.length());
        }
    }

    @Override
    public void setEvent() {
        check_phone_btn_next.setOnClickListener(this);
        check_phone_tv_code.setOnClickListener(this);
        check_phone_et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled only for more than five characters: "12345" keeps it off and
                // "123456" turns it on.
                if (s.length() > 5) {
                    check_phone_btn_next.setEnabled(true);
                } else {
                    check_phone_btn_next.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_phone_tv_code:
                Intent intent = new Intent(this, CountryCodeActivity.class);
                startActivityForResult(intent, REQUEST_CODE_COUNTRY_CODE);
                break;
            case R.id.check_phone_btn_next:
                submit();
                break;
        }
    }

    private void submit() {
        // validate
        String phone = check_phone_et_input.getText().toString();
        // checkInput only rejects empty text, with a toast; any non-empty input goes to the
        // server.
        if (checkInput(phone)) {
            // Strips one leading zero only. With code 86, input "013800" becomes "8613800", while
            // "0013" keeps a zero as "86013".
            if (phone.startsWith("0")) {
                phone = phone.substring(1);
            }
            final String phoneNum = countryCode + phone;
            // Uri.encode escapes characters that are not URL-safe; plain digits pass through
            // unchanged.
            String url = NetApi.URL_USER_CHECK_PHONE + "?phone_number=" + Uri.encode(phoneNum);
            NetApi.getJsonObjRequest(url, new ResponseListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        int result = response.getInt("result");
                        // A result of 0 means the request was handled. A response_code of 1 then
                        // means the number is already registered, and any other value means it is
                        // free; a non-zero result goes to the shared error message.
                        if (result == 0) {
                            int code = response.getInt("response_code");
                            if (code == 1) {
                                //用户已经存在
                                ToastUtil.showToast(mContext, R.string.toast_exist_phone);
                                finish();
                            } else {
                                //用户不存在
                                Intent intent = new Intent(CheckPhoneActivity.this, VerificationActivity.class);
                                Bundle bundle = new Bundle();
                                // The verification screen receives the full number, country code
                                // included, under the key phoneNumber.
                                bundle.putString("phoneNumber", phoneNum);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            sendHandlerRequestErrorMessage("Operate Fail!");
                        }
                    } catch (JSONException e) {
                        // A reply lacking result or response_code ends here with only a stack
                        // trace, so the screen stays open and shows no message.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server failures forward Volley's message to the shared error
                    // handler.
                    sendHandlerRequestErrorMessage(error.getMessage());
                }
            });
        }

    }

    private boolean checkInput(String phoneNumber) {
        boolean flag = true;
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showToast(mContext, R.string.toast_input_phone);
            flag = false;
        }
        return flag;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CountryCodeActivity always puts a countryCode extra with RESULT_OK, so getExtras is read
        // without a check. A cancelled picker leaves the old code in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_COUNTRY_CODE:
                    countryCode = data.getExtras().getString("countryCode");
                    check_phone_tv_code.setText("+"+countryCode);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
