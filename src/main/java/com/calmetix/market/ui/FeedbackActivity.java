/*
 * Collects one piece of text for an order status change, then posts the change to the server.
 * initData reads the order and the target status from the intent extras and picks the toolbar
 * title and input hint for that status. submit stores the text in the order's logistics field for
 * shipping statuses and in its reason field otherwise. It then sends the order's fields to the
 * status update endpoint and, on success, returns the new status to the caller with RESULT_OK.
 */
package com.calmetix.market.ui;

import android.app.Activity;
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
import com.calmetix.market.R;
import com.calmetix.market.common.InputLengthFilter;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Order;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.utils.ToastUtil;

public class FeedbackActivity extends BaseActivity {

    @Bind(R.id.feedback_et)
    EditText feedbackEt;
    @Bind(R.id.feedback_btn)
    Button feedbackBtn;
    private String title;
    private Order mOrder;
    /**
     * Target status chosen by the caller. It selects the title, the hint and which order field
     * receives the typed text, and it is sent as the new status.
     */
    private int changeStatus;
    private String etHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_feedback);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // The caller must put an "order" and a "status" into the extras. A missing status reads as
        // 0.
        mOrder = bundle.getParcelable("order");
        changeStatus = bundle.getInt("status");
        // Status 4 or 5 means cancelling, 2 or 11 shipping, and 9 returning goods. Every other
        // value, including 0, gets the evaluate title and hint.
        if (changeStatus == 4 ||
                changeStatus == 5) {
            title = getString(R.string.cancel_order);
            etHint = getString(R.string.hint_cancel_order_reason);
        } else if (changeStatus == 2 ||
                changeStatus == 11) {
            title = getString(R.string.fa_huo);
            etHint = getString(R.string.hint_logistics);
        } else if (changeStatus == 9) {
            title = getString(R.string.return_goods);
            etHint = getString(R.string.hint_return_reason);
        } else {
            title = getString(R.string.evaluate);
            etHint = getString(R.string.hint_evaluate);
        }
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(title);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the back button on the toolbar
                FeedbackActivity.this.finish();
            }
        });
    }

    @Override
    public void initView() {
        feedbackEt.setHint(etHint);
        // Passes a limit of 200 to InputLengthFilter, replacing any filters the layout set on the
        // field.
        feedbackEt.setFilters(new InputFilter[]{new InputLengthFilter(200)});
    }

    @OnClick(R.id.feedback_btn)
    public void submit(View view) {
        // Only an empty field is rejected; the toast asks for text and nothing is sent.
        if (TextUtils.isEmpty(feedbackEt.getText())) {
            ToastUtil.showToast(mContext, R.string.toast_reason);
        } else {
            // These must match the shipping statuses in initData. Example: status 11 with text
            // "ABC" sets logistics to "ABC", while reason is sent with whatever value the order
            // already carried.
            if (changeStatus == 2 ||
                    changeStatus == 11) {
                mOrder.logistics = feedbackEt.getText().toString();
            } else {
                mOrder.reason = feedbackEt.getText().toString();
            }

            //请求服务器url
            String urlParams = NetApi.bindleUrl("product_id", mOrder.product.id,
                    "user_id", mOrder.buyer.id, "contact_id", mOrder.contacts.id,
                    "trade_type", "" + mOrder.tradeType, "total_price",
                    "" + mOrder.totalPrice, "status", "" + changeStatus,
                    "reason", mOrder.reason,
                    "order_number",mOrder.id, "is_pay", ""+mOrder.isPay, "logistics", mOrder.logistics);

            String url = NetApi.URL_ORDER_UPDATE_STATUS + urlParams;

            NetApi.getStringRequest(url, new ResponseListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sendHandlerRequestErrorMessage(error.getMessage());
                }

                @Override
                public void onResponse(Object response) {
                    // The intent carries only the status back to whoever started this screen for a
                    // result.
                    Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra("status", changeStatus);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
