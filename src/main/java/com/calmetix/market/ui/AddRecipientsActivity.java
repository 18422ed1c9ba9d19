/*
 * Collects a recipient's address, contact name and phone, sends them as parameters to the
 * add-recipients endpoint, and returns the saved Contacts to the launching screen. add proceeds
 * only when checkForm finds all three fields non-empty. On success the server's id is copied into
 * mContacts, which is put in the result intent under "contacts" with RESULT_OK before the screen
 * finishes. Failures show a toast through BaseActivity's handler and leave the screen open.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.common.InputLengthFilter;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Contacts;
import com.calmetix.market.net.NetApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 添加收件人
 */
public class AddRecipientsActivity extends BaseActivity {

    /**
     * Built in add and completed in the response callback; its id stays unset until the server
     * replies.
     */
    private Contacts mContacts;

    @Bind(R.id.add_recipients_et_addressee)
    EditText addRecipientsEtAddressee;
    @Bind(R.id.add_recipients_et_contacts)
    EditText addRecipientsEtContacts;
    @Bind(R.id.add_recipients_et_phone)
    EditText addRecipientsEtPhone;
    @Bind(R.id.order_btn_bank)
    Button orderBtnBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_add_recipients);
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.add_recipients);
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
        // 限制输入框的内容长度
        addRecipientsEtAddressee.setFilters(new InputFilter[]{new InputLengthFilter(50)});
        // Address input is capped at 50 and contact name at 200 as InputLengthFilter counts them;
        // phone has no length filter.
        addRecipientsEtContacts.setFilters(new InputFilter[]{new InputLengthFilter(200)});
    }

    @OnClick(R.id.order_btn_bank)
    public void add(View v) {

        if (!checkForm()) {
            return;
        }

        mContacts = new Contacts();
        mContacts.name = addRecipientsEtContacts.getText().toString();
        mContacts.phone = addRecipientsEtPhone.getText().toString();
        mContacts.address = addRecipientsEtAddressee.getText().toString();

        // bindleUrl takes alternating key and value arguments; the user id comes from the
        // logged-in account held by MyApplication.
        String params = NetApi.bindleUrl("user_id", MyApplication.mApp.mAccount.id, "name", mContacts.name, "phone", mContacts.phone, "address", mContacts.address);

        // The built parameter string is appended directly to the endpoint URL.
        NetApi.getJsonObjRequest(NetApi.URL_ADD_RECIPIENTS + params, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendHandlerRequestErrorMessage(error.getMessage());
            }

            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getInt("result") == 0) {
                        JSONObject data = response.getJSONObject("data");
                        // The server-assigned id completes the contact before it is handed back.
                        mContacts.id = data.getString("id");

                        Intent it = new Intent();
                        // The launching screen receives the contact under "contacts" together with
                        // RESULT_OK.
                        it.putExtra("contacts", mContacts);
                        setResult(RESULT_OK, it);
                        finish();
                    } else {
                        // Any non-zero result is reported with a fixed "fail!" toast, and the
                        // screen stays open.
                        sendHandlerRequestErrorMessage("fail!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendHandlerRequestErrorMessage(e.getMessage());
                }

            }
        });
    }

    /**
     * Checks address, contact name and then phone, returning false at the first empty one.
     * Whitespace-only text counts as filled, since TextUtils.isEmpty only tests for zero length.
     */
    private boolean checkForm() {
        if (TextUtils.isEmpty(addRecipientsEtAddressee.getText().toString())) {
            return false;
        } else if (TextUtils.isEmpty(addRecipientsEtContacts.getText().toString())) {
            return false;
        } else if (TextUtils.isEmpty(addRecipientsEtPhone.getText().toString())) {
            return false;
        }
        return true;
    }
}
