/*
 * Lets the user place an order for one product passed in the launching intent, choosing a
 * recipient and either bank transfer or a face-to-face trade. The product fills the summary views,
 * and a recipient picked in RecipientsActivity comes back through onActivityResult. Once a
 * recipient exists, either trade button builds an Order and sends it to the server. On success the
 * order is sent to the seller through the chat service bound in onCreate, then the buyer is
 * offered a chat with the seller or shown the bank details. The binding is released in onDestroy.
 */
package com.calmetix.market.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.IChatInterface;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.common.IMMessageCenter;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Bank;
import com.calmetix.market.entitiy.Contacts;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.entitiy.MessageEvent;
import com.calmetix.market.entitiy.Order;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.service.IMService;
import com.calmetix.market.ui.fragment.CustomDialogFragment;
import com.calmetix.market.ui.fragment.LoadingDialogFragment;
import com.calmetix.market.utils.CommonUtils;
import com.calmetix.market.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {

  /**
   * Ties the request started in openAddressList to the check in onActivityResult.
   */
  public static final int REQUEST_CODE_RECIPIENTS = 1000;

  @Bind(R.id.tool_actionbar_tv)
  TextView toolActionbarTv;
  @Bind(R.id.tool_actionbar)
  Toolbar toolActionbar;

  //商品详情
  @Bind(R.id.order_iv_product_photo)
  ImageView orderIvProductPhoto;
  @Bind(R.id.order_tv_product_name)
  TextView orderTvProductName;
  @Bind(R.id.order_tv_product_price)
  TextView orderTvProductPrice;
  @Bind(R.id.order_tv_product_address)
  TextView orderTvProductAddress;

  // 联系人
  @Bind(R.id.order_tv_contacts)
  TextView orderTvContacts;
  @Bind(R.id.order_tv_address)
  TextView orderTvAddress;

  // 运费
  @Bind(R.id.order_tv_postage)
  TextView orderTvPostage;
  // 合计
  @Bind(R.id.order_tv_total_price)
  TextView orderTvTotalPrice;
  @Bind(R.id.order_btn_bank)
  Button orderBtnBank;
  @Bind(R.id.order_btn_face_trade)
  Button orderBtnFaceTrade;

  /**
   * Read from the "product" extra in initData; initView and uploadData dereference it directly, so
   * they rely on it being set.
   */
  private Product mProduct;
  /**
   * Rebuilt on every upload; the response handler, sendMessage and the reused dialog callback all
   * read this field, so they see the latest order.
   */
  private Order mOrder;

  /**
   * Null until a recipient comes back from RecipientsActivity; checkForm blocks both trade buttons
   * while it is null.
   */
  private Contacts mContacts;

  /**
   * Created on the first upload and reused for later ones.
   */
  private LoadingDialogFragment mLoadingDialogFragment;
  private CustomDialogFragment mCustomDialogFragment;

  private ServiceConnection mServiceConnection;
  private Intent mIMServerIntent;
  /**
   * Set when the IM service connects and cleared on disconnect; stays null if the user was not
   * logged in when the activity was created.
   */
  private IChatInterface mChatManager;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_order);
    bindService();
  }

  /**
   * Binds only when logged in, so a non-null mServiceConnection is what onDestroy checks before
   * unbinding. BIND_AUTO_CREATE starts the service if it is not already running.
   */
  private void bindService() {
    if (MyApplication.mApp.isLogin) {
      mIMServerIntent = new Intent(mContext, IMService.class);
      mServiceConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
          mChatManager = IChatInterface.Stub.asInterface(iBinder);
        }

        @Override public void onServiceDisconnected(ComponentName componentName) {
          mChatManager = null;
        }
      };
      bindService(mIMServerIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * Only the "product" extra is read; with no extras, mProduct stays null.
   */
  @Override public void initData() {
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      mProduct = bundle.getParcelable("product");
    }
  }

  /**
   * Back navigation just finishes the activity, dropping any chosen recipient.
   */
  @Override public void initToolbar() {
    mToolbar = getmToolbar();
    mToolbar.setTitle(R.string.buy_product);
    mToolbar.setNavigationIcon(R.drawable.back_icon);
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        finish();
      }
    });
  }

  @Override public void initView() {
    // Needs at least one photo URL; only the first is shown.
    ImageLoader.getInstance().displayImage(mProduct.photos.get(0), orderIvProductPhoto);
    orderTvProductName.setText(mProduct.name);
    orderTvProductAddress.setText(mProduct.location.address);
    orderTvPostage.setText(mProduct.postage + " " + mProduct.currency);
    orderTvTotalPrice.setText(mProduct.postage + mProduct.price + " " + mProduct.currency);
    orderTvProductPrice.setText(mProduct.price + " " + mProduct.currency);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Both checks are needed: a cancelled pick returns RESULT_CANCELED, typically with no data to
    // read.
    if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_RECIPIENTS) {
      mContacts = data.getParcelableExtra("recipients");
      orderTvContacts.setText(mContacts.name + "  " + mContacts.phone);
      orderTvAddress.setText(mContacts.address);
    }
  }

  @OnClick(R.id.order_ll_address) public void openAddressList() {
    Intent intent = new Intent(mContext, RecipientsActivity.class);
    startActivityForResult(intent, REQUEST_CODE_RECIPIENTS);
  }

  /**
   * Bank transfer is trade type 1; nothing is sent until a recipient is chosen.
   */
  @OnClick(R.id.order_btn_bank) public void clickBank(View view) {
    if (checkForm()) {
      uploadData(1);
    }
  }

  /**
   * Face-to-face is trade type 0, with the same recipient check as the bank button.
   */
  @OnClick(R.id.order_btn_face_trade) public void clickFaceTrade(View view) {
    if (checkForm()) {
      uploadData(0);
    }
  }

  /**
   * type picks which screen follows a successful response: 0 shows the chat prompt, 1 opens the
   * bank details.
   */
  private void uploadData(final int type) {
    if (mLoadingDialogFragment == null) {
      mLoadingDialogFragment = new LoadingDialogFragment();
    }
    // Shown before the request and dismissed on every response path, including errors and
    // unparseable JSON.
    mLoadingDialogFragment.show(getSupportFragmentManager(), "loading_dialog");
    mOrder = new Order();
    mOrder.buyer = MyApplication.mApp.mAccount;
    mOrder.product = mProduct;
    mOrder.contacts = mContacts;
    mOrder.tradeType = type;  // 0 面交  1银行
    // New orders start at status 0, and sendMessage passes that status to the seller.
    mOrder.status = 0;
    mOrder.totalPrice = mProduct.postage + mProduct.price;
    // Product, buyer and recipient ids, trade type and total go as query parameters appended to
    // the add-order URL.
    String params = NetApi.bindleUrl("product_id", mOrder.product.id, "user_id", mOrder.buyer.id,
        "contact_id", mOrder.contacts.id, "trade_type", mOrder.tradeType + "", "total_price",
        mOrder.totalPrice + "");
    NetApi.getJsonObjRequest(NetApi.URL_ADD_ORDER + params,
        new ResponseListener<JSONObject>() {
          @Override public void onResponse(JSONObject response) {
            mLoadingDialogFragment.dismiss();
            Log.i("OrderActivity", "[onResponse] response:" + response.toString());
            try {
              int result = response.getInt("result");
              // result 0 means the server created the order; any other value comes with an
              // error_code.
              if (result == 0) {
                // Posts event 5 on the default EventBus with a key joined from the product id, the
                // buyer id and "1".
                EventBus.getDefault().post(new MessageEvent(5,
                    mOrder.product.id + mOrder.buyer.id + "1"));

                // The server-assigned id and time are stored before sendMessage, which puts the id
                // into the chat message.
                JSONObject dataJsonObject = response.getJSONObject("data");
                mOrder.id = dataJsonObject.getString("id");
                mOrder.time = dataJsonObject.getLong("time");
                // 发送订单信息
                sendMessage();
                if (type == 0) {
                  // The dialog is built once; its callback reads the mOrder field rather than a
                  // captured copy, so a reused dialog opens chat for the newest order.
                  if (mCustomDialogFragment == null) {
                    mCustomDialogFragment =
                        new CustomDialogFragment(mContext, R.string.remind,
                            R.string.notify_seller_order, new CustomDialogFragment.OnDialogSelectId() {
                          @Override public void onClick(int whichButton) {
                            // Button 0 opens a chat with the product's owner, passing the order
                            // and product along; any button closes the dialog.
                            if (whichButton == 0) {
                              Intent intent = new Intent(mContext, ChatActivity.class);
                              Bundle bundle = new Bundle();
                              bundle.putParcelable("order", mOrder);
                              bundle.putParcelable("product", mOrder.product);
                              bundle.putParcelable("accept_user", mOrder.product.user);
                              intent.putExtras(bundle);
                              startActivity(intent);
                            }
                            mCustomDialogFragment.dismiss();
                          }
                        });
                  }
                  mCustomDialogFragment.show(getSupportFragmentManager(), "custom_dialog");
                } else if (type == 1) {
                  // The bank object must hold bankName, accountName and accountNumber; a missing
                  // key throws JSONException and lands in the catch below, so BankActivity is not
                  // opened.
                  JSONObject BankJsonObject = dataJsonObject.getJSONObject("bank");
                  Bank bank = new Bank(BankJsonObject.getString("bankName"),
                      BankJsonObject.getString("accountName"),
                      BankJsonObject.getString("accountNumber"));
                  mOrder.bank = bank;
                  Intent intent = new Intent(mContext, BankActivity.class);
                  Bundle bundle = new Bundle();
                  bundle.putParcelable("order", mOrder);
                  intent.putExtras(bundle);
                  startActivity(intent);
                }
              } else {
                int error_code = response.getInt("error_code");
                // 1011 is the only code with its own toast, the seller-has-no-bank-info message;
                // other codes just close the loading dialog.
                if (error_code == 1011) {
                  ToastUtil.showToast(mContext, R.string.toast_seller_not_bank_info);
                }
                mLoadingDialogFragment.dismiss();
              }
            } catch (JSONException e) {
              mLoadingDialogFragment.dismiss();
              e.printStackTrace();
            }
          }

          // Network and HTTP errors go to the base class handler with Volley's message.
          @Override public void onErrorResponse(VolleyError volleyError) {
            mLoadingDialogFragment.dismiss();
            sendHandlerRequestErrorMessage(volleyError.getMessage());
          }
        });
  }

  // 下单成功发送下单的消息给卖家
  private void sendMessage() {
    // Content is the order id, status and trade type joined by commas; for order id "88" paid by
    // bank it reads "88,0,1". mChatManager is passed as is and is null if the service has not
    // connected.
    Message message = new Message(mProduct.user,
        mOrder.id + "," + mOrder.status + "," + mOrder.tradeType, Message.CONTENT_TYPE_ORDER, "",
        mOrder.product, MyApplication.mApp.mAccount, CommonUtils.getCurrentTime(),
        Message.MESSAGE_TYPE_CHAT);
    IMMessageCenter.uploadAndSendMsg(this, mChatManager, message);
  }

  /**
   * Only the recipient is required; the product comes from the intent.
   */
  private boolean checkForm() {
    boolean flag = true;
    if (mContacts == null) {
      flag = false;
      ToastUtil.showToast(mContext, R.string.toast_contacts_is_null);
    }
    return flag;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Unbinds only if bindService created a connection, since unbinding a connection that was
    // never bound throws IllegalArgumentException.
    if (mServiceConnection != null) {
      unbindService(mServiceConnection);
    }
  }
}
