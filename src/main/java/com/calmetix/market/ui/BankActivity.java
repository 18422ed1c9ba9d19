/*
 * Shows the seller's bank name, account holder and account number from the Order passed as the
 * "order" extra. When the transfer-finished button is tapped, it opens OrderDetailActivity for
 * that order and closes itself. The order is read in initData because initView, which runs right
 * after it, reads mOrder.bank.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.calmetix.market.R;
import com.calmetix.market.entitiy.Order;

/**
 * @description 银行信息页
 */
public class BankActivity extends BaseActivity {

    @Bind(R.id.bank_tv_bank_name)
    TextView bankTvBankName;
    @Bind(R.id.bank_tv_bank_username)
    TextView bankTvBankUsername;
    @Bind(R.id.bank_tv_bank_account_number)
    TextView bankTvBankAccountNumber;
    @Bind(R.id.order_btn_transfer_finish)
    Button orderBtnTransferFinish;

    /**
     * Order taken from the launching intent; initView expects its bank field to be filled.
     */
    private Order mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_bank);
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.seller_bank_info);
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
        mOrder = getIntent().getExtras().getParcelable("order");
    }

    @Override
    public void initView() {
        // 绑定数据
        bankTvBankName.setText(mOrder.bank.bankName);
        bankTvBankUsername.setText(mOrder.bank.accountName);
        bankTvBankAccountNumber.setText(mOrder.bank.accountNumber);

    }


    @OnClick(R.id.order_btn_transfer_finish)
    public void startOrderDetailActivity() {
        Intent intent = new Intent(mContext, OrderDetailActivity.class);
        Bundle bundle = new Bundle();
        // Only the order id is passed on, under the "order_id" key.
        bundle.putString("order_id", mOrder.id);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing removes this page, so going back from the order detail screen does not return
        // here.
        finish();
    }
}
