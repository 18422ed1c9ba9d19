/*
 * Loads one order by the id it was started with, shows its details, and offers action buttons that
 * depend on the order's numeric status and on whether the logged-in account is the buyer or the
 * seller. Each time the screen starts, netLoadData fetches the order and fillViews draws it, then
 * operateSwitch picks the buttons and setMenuEvent wires the chat menu. A button either confirms
 * through showPromptDialog, which leads to updateStatus, or opens FeedbackActivity through
 * openFeedback, whose result arrives in onActivityResult. Both paths tell the other party through
 * an order message sent over the IChatInterface obtained by binding IMService. A successful
 * updateStatus sends that message and then reloads the order.
 */
package com.calmetix.market.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.IChatInterface;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.common.IMMessageCenter;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.entitiy.Order;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.service.IMService;
import com.calmetix.market.ui.fragment.CustomDialogFragment;
import com.calmetix.market.ui.fragment.LoadingDialogFragment;
import com.calmetix.market.utils.CommonUtils;
import com.calmetix.market.utils.LogUtils;

/**
 * mContext, mToolbar, TAG, getmToolbar and sendHandlerRequestErrorMessage are used here but not
 * declared in this class, so they come from BaseActivity.
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * openFeedback passes this request code to startActivityForResult, and onActivityResult acts
     * only on results that carry it together with RESULT_OK.
     */
    private static final int REQUEST_CODE_FEEDBACK = 1000;

    @Bind(R.id.order_detail_rl_product)
    RelativeLayout orderDetailRlProduct;
    @Bind(R.id.order_detail_btn_operate1)
    Button orderDetailBtnOperate1;
    @Bind(R.id.order_detail_btn_operate2)
    Button orderDetailBtnOperate2;
    @Bind(R.id.order_detail_ll_bottom)
    LinearLayout orderDetailLlBottom;
    @Bind(R.id.order_detail_tv_order_cancel_reason_title)
    TextView orderDetailTvCancelReasonTitle;
    @Bind(R.id.order_detail_tv_order_cancel_reason)
    TextView orderDetailTvCancelReason;
    @Bind(R.id.order_detail_tv_product_photo)
    ImageView orderDetailTvProductPhoto;
    @Bind(R.id.order_detail_tv_product_name)
    TextView orderDetailTvProductName;
    @Bind(R.id.order_detail_tv_product_pirce)
    TextView orderDetailTvProductPirce;
    @Bind(R.id.order_detail_tv_recipients)
    TextView orderDetailTvRecipients;
    @Bind(R.id.order_detail_tv_address)
    TextView orderDetailTvAddress;
    @Bind(R.id.order_detail_tv_order_id)
    TextView orderDetailTvOrderId;
    @Bind(R.id.order_detail_tv_seller_nickname)
    TextView orderDetailTvSellerNickname;
    @Bind(R.id.order_detail_tv_buyer_nickname)
    TextView orderDetailTvBuyerNickname;
    @Bind(R.id.order_detail_tv_order_time)
    TextView orderDetailTvOrderTime;
    @Bind(R.id.order_detail_tv_order_status)
    TextView orderDetailTvStatus;
    @Bind(R.id.order_detail_tv_logistics)
    TextView orderDetailTvLogistics;
    @Bind(R.id.order_detail_tv_trade_type)
    TextView orderDetailTvTradeType;
    @Bind(R.id.order_detail_tv_bank_info)
    TextView orderDetailTvBankInfo;
    @Bind(R.id.order_detail_ll_bank)
    LinearLayout orderDetailLlBank;

    /**
     * Read from the launching intent in initData and sent with every fetch of the order.
     */
    private String orderId;
    /**
     * Latest order from the server: null until the first response arrives, then replaced by each
     * reload. fillViews, operateSwitch and every click handler read it.
     */
    private Order mOrder;
    /**
     * True when the logged-in account is the order's buyer. fillViews recomputes it on each load,
     * so before the first load it keeps its default of true; it picks both the button set and the
     * chat counterpart.
     */
    private boolean isBuyer = true;
    private Intent mIMServerIntent;
    /**
     * Set when IMService connects and cleared on disconnect. If bindService skipped binding it
     * stays null, and it is passed as it stands to IMMessageCenter.
     */
    private IChatInterface mChatManager;
    /**
     * Created only when the user is logged in, and onDestroy unbinds only when it is non-null, so
     * binding and unbinding stay paired.
     */
    private ServiceConnection mServiceConnection;
    /**
     * Created on the first updateStatus call and reused by later ones.
     */
    private LoadingDialogFragment mLoadingDialogFragment;
    private CustomDialogFragment mCustomDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_order_detail);
        // Binding happens once per activity instance and is undone in onDestroy.
        bindService();
    }

    @Override
    public void initView() {

    }

    private void bindService() {
        // Without a login no intent or connection is created, so mChatManager stays null for the
        // life of the activity.
        if (MyApplication.mApp.isLogin) {
            mIMServerIntent = new Intent(mContext, IMService.class);
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Wraps the binder so that IChatInterface calls reach the service.
                    mChatManager = IChatInterface.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mChatManager = null;
                }
            };
            // BIND_AUTO_CREATE starts IMService if it is not running and keeps it alive while this
            // binding lasts.
            bindService(mIMServerIntent, mServiceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.order_detail);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation only closes this screen.
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // Requires the launching intent to carry extras with an order_id string.
        orderId = getIntent().getExtras().getString("order_id");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart rather than onCreate reloads the order each time the screen becomes
        // visible again, for example after FeedbackActivity, ChatActivity or ExperienceActivity.
        // Changes made there therefore show up without any extra call.
        netLoadData();
    }

    private void netLoadData() {
        // The query carries the logged-in user's id and the order id, and bindleUrl's result is
        // appended to URL_ORDER_INFO.
        String netString = NetApi.bindleUrl("user_id", MyApplication.mApp.mAccount.id,
                "order_id", orderId);
        // The TypeToken gives the parser Order as the target type, so the response arrives already
        // as an Order.
        NetApi.getGsonRequest(NetApi.URL_ORDER_INFO + netString,
                new TypeToken<Order>() {
                }.getType(), new ResponseListener<Order>() {
                    @Override
                    public void onResponse(Order response) {
                        // Each success replaces the whole order and redraws every view. This is
                        // also how a status change made by updateStatus reaches the screen.
                        mOrder = response;
                        fillViews();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure mOrder is left as it was, so the views keep the last loaded
                        // data while the error message goes to the base activity.
                        sendHandlerRequestErrorMessage(error.getMessage());
                    }
                });

    }

    private void fillViews() {
        // The first product photo is the thumbnail, so photos needs at least one entry.
        ImageLoader.getInstance().displayImage(mOrder.product.photos.get(0), orderDetailTvProductPhoto);
        orderDetailTvProductName.setText(mOrder.product.name);
        // Total followed by the currency; for example totalPrice 120 and currency USD give "120
        // USD".
        orderDetailTvProductPirce.setText(mOrder.totalPrice + " " + mOrder.product.currency);
        orderDetailTvRecipients.setText(mOrder.contacts.name + "  " + mOrder.contacts.phone);
        orderDetailTvAddress.setText(mOrder.contacts.address);
        orderDetailTvOrderId.setText(mOrder.id);
        orderDetailTvSellerNickname.setText(mOrder.product.user.nickname);
        orderDetailTvBuyerNickname.setText(mOrder.buyer.nickname);
        orderDetailTvOrderTime.setText(CommonUtils.formatTimestamp(mOrder.time));
        orderDetailTvStatus.setText(Order.getStatusStr(mContext, mOrder.status));
        // Logistics text gets a role prefix. Status 2, or status 3 with non-empty logistics, uses
        // the seller label; any other status with non-empty logistics uses the buyer label. For
        // example status 3 with "SF123" gives seller label + ":SF123", and status 10 with "SF123"
        // gives buyer label + ":SF123". Status 2 with empty logistics still shows the seller label
        // and a colon, and any other status with empty logistics shows nothing. logistics must be
        // non-null here because isEmpty is called on it.
        String logistics = "";
        if (mOrder.status == 2 ||
                (mOrder.status == 3 &&
                        !mOrder.logistics.isEmpty())) {
            logistics = getString(R.string.seller) + ":" + mOrder.logistics;
        } else if (!mOrder.logistics.isEmpty()) {
            logistics = getString(R.string.buyer) + ":" + mOrder.logistics;
        }
        orderDetailTvLogistics.setText(logistics);
        // tradeType 0 is shown as face_trade and hides the bank row; any other value is shown as
        // bank_transfer with bank name, account name and number.
        if (mOrder.tradeType == 0) {
            orderDetailTvTradeType.setText(getString(R.string.face_trade));
            orderDetailLlBank.setVisibility(View.GONE);
        } else {
            orderDetailTvTradeType.setText(getString(R.string.bank_transfer));
            orderDetailTvBankInfo.setText(mOrder.bank.bankName + "  " + mOrder.bank.accountName + " " +
                    mOrder.bank.accountNumber);
        }
        // Must come before operateSwitch and setMenuEvent, since both branch on isBuyer.
        isBuyer = isBuyer(mOrder.buyer.id);
        operateSwitch();
        setMenuEvent();
    }

    private void setMenuEvent() {
        Menu menu = mToolbar.getMenu();
        // Needs the toolbar menu to hold at least one item; the first item is retitled to name the
        // other party.
        menu.getItem(0).setTitle(isBuyer ? R.string.contact_seller : R.string.contact_buyer);
        // The listener ignores which item was clicked. Any item opens ChatActivity with the
        // product and the other party as accept_user: the product's user for a buyer, the order's
        // buyer for a seller.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(mContext, ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("product", mOrder.product);
                bundle.putParcelable("accept_user", isBuyer ? mOrder.product.user : mOrder.buyer);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            }
        });
    }

    private void operateSwitch() {
        // Every reload first makes the bar and both buttons visible again, because the previous
        // status may have hidden some of them. Without this reset a button hidden for an earlier
        // status would stay hidden after the status changes.
        orderDetailLlBottom.setVisibility(View.VISIBLE);
        orderDetailBtnOperate1.setVisibility(View.VISIBLE);
        orderDetailBtnOperate2.setVisibility(View.VISIBLE);
        // Each case sets labels and listeners for the current role. A target status goes either to
        // showPromptDialog (confirm, then updateStatus) or to openFeedback (FeedbackActivity, then
        // onActivityResult). A status outside 0 to 13 leaves both buttons visible with whatever
        // labels and listeners they already had.
        switch (mOrder.status) {
            // Status 0: for a buyer the first button targets 3 when tradeType is 0 and 1
            // otherwise, both after a prompt, and the second cancels through feedback with 4. A
            // seller only gets cancel, through feedback with 5.
            case 0:
                if (isBuyer) {
                    if (mOrder.tradeType == 0) {
                        orderDetailBtnOperate1.setText(R.string.finish);
                        orderDetailBtnOperate1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPromptDialog(R.string.dialog_content_face_pay_ok, 3);
                            }
                        });
                    } else {
                        orderDetailBtnOperate1.setText(R.string.pay);
                        orderDetailBtnOperate1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPromptDialog(R.string.dialog_content_pay_ok, 1);
                            }
                        });
                    }
                    orderDetailBtnOperate2.setText(R.string.cancel_order);
                    orderDetailBtnOperate2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFeedback(4);
                        }
                    });
                } else {
                    orderDetailBtnOperate1.setVisibility(View.GONE);
                    orderDetailBtnOperate2.setText(R.string.cancel_order);
                    orderDetailBtnOperate2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFeedback(5);
                        }
                    });
                }
                break;
            // Status 1: a buyer can only cancel (feedback, 4). The seller's fa_huo button targets
            // 2: with a prompt when tradeType is 0, through feedback otherwise. The seller's
            // cancel button uses 5.
            case 1:
                if (isBuyer) {
                    orderDetailBtnOperate1.setVisibility(View.GONE);
                    orderDetailBtnOperate2.setText(R.string.cancel_order);
                    orderDetailBtnOperate2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFeedback(4);
                        }
                    });
                } else {
                    orderDetailBtnOperate1.setText(R.string.fa_huo);
                    orderDetailBtnOperate1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // tradeType is read at click time from the current mOrder, not when
                            // the listener is created.
                            if (mOrder.tradeType == 0) {
                                showPromptDialog(R.string.dialog_content_fa_huo_ok, 2);
                            } else {
                                openFeedback(2);
                            }
                        }
                    });
                    orderDetailBtnOperate2.setText(R.string.cancel_order);
                    orderDetailBtnOperate2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFeedback(5);
                        }
                    });
                }
                break;
            // Status 2: a buyer confirms received_product to move to 3, and a seller sees no
            // buttons.
            case 2:
                if (isBuyer) {
                    orderDetailBtnOperate1.setVisibility(View.GONE);
                    orderDetailBtnOperate2.setText(R.string.received_product);
                    orderDetailBtnOperate2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPromptDialog(R.string.dialog_content_shou_huo_ok, 3);
                        }
                    });
                } else {
                    orderDetailLlBottom.setVisibility(View.GONE);
                }
                break;
            // Status 3: only the buyer has actions, and these depend on tradeType and on whether
            // exped is non-zero.
            case 3:
                if (isBuyer) {
                    // With tradeType 0 a buyer can only open ExperienceActivity, and only while
                    // exped is 0; otherwise the bar is hidden.
                    if (mOrder.tradeType == 0) {
                        if (mOrder.exped != 0) {//已经体验了
                            orderDetailLlBottom.setVisibility(View.GONE);
                        } else {
                            orderDetailBtnOperate1.setVisibility(View.GONE);
                            orderDetailBtnOperate2.setText(R.string.goods_experience);
                            orderDetailBtnOperate2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(OrderDetailActivity.this, ExperienceActivity.class);
                                    intent.putExtra("product", mOrder.product);
                                    intent.putExtra("order_id", mOrder.id);
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        // With any other tradeType a buyer can always start a return, through
                        // feedback with 9, and can also open ExperienceActivity while exped is 0.
                        orderDetailBtnOperate1.setText(R.string.return_goods);
                        orderDetailBtnOperate1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openFeedback(9);
                            }
                        });

                        if (mOrder.exped != 0) {//已经体验了
                            orderDetailBtnOperate2.setVisibility(View.GONE);
                        } else {
                            orderDetailBtnOperate2.setText(R.string.goods_experience);
                            orderDetailBtnOperate2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(OrderDetailActivity.this, ExperienceActivity.class);
                                    intent.putExtra("product", mOrder.product);
                                    intent.putExtra("order_id", mOrder.id);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                } else {
                    orderDetailLlBottom.setVisibility(View.GONE);
                }
                break;
            // Status 4: the reason is shown, and only the seller confirms.
            case 4:
                showCancelReason();
                if (isBuyer) {
                    orderDetailLlBottom.setVisibility(View.GONE);
                } else {
                    orderDetailBtnOperate1.setVisibility(View.GONE);
                    orderDetailBtnOperate2.setText(R.string.cancel_ok);
                    orderDetailBtnOperate2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isPay is read at click time: 0 targets 8 and anything else targets
                            // 6. No prompt is shown here, so is_pay goes out unchanged.
                            if (mOrder.isPay == 0) {
                                updateStatus(8);
                            } else {
                                updateStatus(6);
                            }
                        }
                    });
                }
                break;
            // Status 5 mirrors status 4 with the roles swapped: the buyer confirms, using the same
            // isPay rule of 0 to 8 and otherwise 6.
            case 5:
                showCancelReason();
                if (isBuyer) {
                    orderDetailBtnOperate1.setVisibility(View.GONE);
                    orderDetailBtnOperate2.setText(R.string.cancel_ok);
                    orderDetailBtnOperate2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOrder.isPay == 0) {
                                updateStatus(8);
                            } else {
                                updateStatus(6);
                            }
                        }
                    });
                } else {
                    orderDetailLlBottom.setVisibility(View.GONE);
                }
                break;
            // Status 6: the seller confirms refund_ok after a prompt to move to 7, and a buyer
            // sees no buttons.
            case 6:
                showCancelReason();
                if (isBuyer) {
                    orderDetailLlBottom.setVisibility(View.GONE);
                } else {
                    orderDetailBtnOperate1.setVisibility(View.GONE);
                    orderDetailBtnOperate2.setText(R.string.refund_ok);
                    orderDetailBtnOperate2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPromptDialog(R.string.dialog_content_tui_kuan_ok, 7);
                        }
                    });
                }
                break;
            // Status 7: the buyer confirms refund_ok after a prompt to move to 13, and a seller
            // sees no buttons.
            case 7:
                if (isBuyer) {
                    orderDetailBtnOperate1.setVisibility(View.GONE);
                    orderDetailBtnOperate2.setText(R.string.refund_ok);
                    orderDetailBtnOperate2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPromptDialog(R.string.dialog_content_mai_tui_kuan_ok, 13);
                        }
                    });
                } else {
                    orderDetailLlBottom.setVisibility(View.GONE);
                }
                break;
            // Status 8 shows the reason and offers no action to either side.
            case 8:
                showCancelReason();
                orderDetailLlBottom.setVisibility(View.GONE);
                break;
            // Statuses 9 to 13 show the reason under the return title. Here the seller confirms
            // return_goods_ok to move to 10.
            case 9:
                showReturnReason();
                if (isBuyer) {
                    orderDetailLlBottom.setVisibility(View.GONE);
                } else {
                    orderDetailBtnOperate1.setVisibility(View.GONE);
                    orderDetailBtnOperate2.setText(R.string.return_goods_ok);
                    orderDetailBtnOperate2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPromptDialog(R.string.dialog_content_return_goods, 10);
                        }
                    });
                }
                break;
            // Status 10: the buyer's fa_huo goes through feedback with 11, and a seller sees no
            // buttons.
            case 10:
                showReturnReason();
                if (isBuyer) {
                    orderDetailBtnOperate1.setVisibility(View.GONE);
                    orderDetailBtnOperate2.setText(R.string.fa_huo);
                    orderDetailBtnOperate2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFeedback(11);
                        }
                    });
                } else {
                    orderDetailLlBottom.setVisibility(View.GONE);
                }
                break;
            // Status 11: the seller confirms received_product after a prompt to move to 12.
            case 11:
                showReturnReason();
                if (isBuyer) {
                    orderDetailLlBottom.setVisibility(View.GONE);
                } else {
                    orderDetailBtnOperate1.setVisibility(View.GONE);
                    orderDetailBtnOperate2.setText(R.string.received_product);
                    orderDetailBtnOperate2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPromptDialog(R.string.dialog_content_refund, 12);
                        }
                    });
                }
                break;
            // Status 12: the buyer confirms sure_receipt after a prompt to move to 13, using the
            // same prompt text as status 7.
            case 12:
                showReturnReason();
                if (isBuyer) {
                    orderDetailBtnOperate1.setVisibility(View.GONE);
                    orderDetailBtnOperate2.setText(R.string.sure_receipt);
                    orderDetailBtnOperate2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPromptDialog(R.string.dialog_content_mai_tui_kuan_ok, 13);
                        }
                    });
                } else {
                    orderDetailLlBottom.setVisibility(View.GONE);
                }
                break;
            // Status 13 shows the reason and offers no action to either side.
            case 13:
                showReturnReason();
                orderDetailLlBottom.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only feedback results that come back with RESULT_OK produce a message; a cancelled
        // feedback does nothing here.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_FEEDBACK) {
            // The status chosen by FeedbackActivity, falling back to the current status if the
            // result carries none.
            int changeStatus = data.getIntExtra("status", mOrder.status);
            // Content is "id,status,tradeType"; for example order "A7" moved to 4 with tradeType 1
            // gives "A7,4,1". It never gets the ",1" suffix that sendMessage adds, and it goes to
            // the other party.
            Message message = new Message(isBuyer ? mOrder.product.user : mOrder.buyer,
                    mOrder.id + "," + changeStatus + "," + mOrder.tradeType,
                    Message.CONTENT_TYPE_ORDER, "", mOrder.product,
                    MyApplication.mApp.mAccount, CommonUtils.getCurrentTime(), Message.MESSAGE_TYPE_CHAT);
            // No reload happens here; the onStart that follows the return from FeedbackActivity
            // fetches the updated order.
            IMMessageCenter.uploadAndSendMsg(OrderDetailActivity.this, mChatManager, message);
        }
    }

    /**
     * The reason views appear only when reason is non-empty; the title keeps whatever text it
     * already has.
     */
    private void showCancelReason() {
        if (!TextUtils.isEmpty(mOrder.reason)) {
            orderDetailTvCancelReason.setVisibility(View.VISIBLE);
            orderDetailTvCancelReasonTitle.setVisibility(View.VISIBLE);
            orderDetailTvCancelReason.setText(mOrder.reason);
        }
    }

    /**
     * Uses the same two views as the cancel reason, but retitles them with order_return_reason.
     */
    private void showReturnReason() {
        if (!TextUtils.isEmpty(mOrder.reason)) {
            orderDetailTvCancelReason.setVisibility(View.VISIBLE);
            orderDetailTvCancelReasonTitle.setVisibility(View.VISIBLE);
            orderDetailTvCancelReasonTitle.setText(R.string.order_return_reason);
            orderDetailTvCancelReason.setText(mOrder.reason);
        }
    }

    @Override
    public void setEvent() {
        // Tapping the product area opens ProductDetailActivity with the order's product.
        orderDetailRlProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("product", mOrder.product);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the items that setMenuEvent retitles and listens to once the order has loaded.
        getMenuInflater().inflate(R.menu.menu_order_detail, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Non-null only if bindService ran while logged in, so unbinding is attempted only for a
        // connection that was bound.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
    }


    private boolean isBuyer(String buyerId) {
        // Compares the order's buyer id with the logged-in account id; buyerId must be non-null
        // because equals is called on it.
        return buyerId.equals(MyApplication.mApp.mAccount.id);
    }

    /**
     * Sends the new status to the server while a loading dialog is shown. On success it notifies
     * the other party and reloads; on failure it only dismisses the dialog and reports the error.
     */
    private void updateStatus(final int status) {
        LogUtils.i(TAG, "[updateStatus] status:" + status);
        if (mLoadingDialogFragment == null) {
            mLoadingDialogFragment = new LoadingDialogFragment();
        }
        mLoadingDialogFragment.show(getSupportFragmentManager(), "loading_dialog1");
        // The whole order is sent back together with the new status, so reason, is_pay and
        // logistics go out as they are in mOrder at this moment. Numbers become strings by
        // concatenating an empty string.
        String netString = NetApi.bindleUrl("product_id", mOrder.product.id,
                "user_id", mOrder.buyer.id,
                "contact_id", mOrder.contacts.id,
                "trade_type", mOrder.tradeType + "",
                "total_price", mOrder.totalPrice + "",
                "status", status + "",
                "reason", mOrder.reason,
                "order_number", mOrder.id,
                "is_pay", mOrder.isPay + "",
                "logistics", mOrder.logistics);

        NetApi.getStringRequest(NetApi.URL_ORDER_UPDATE_STATUS + netString,
                new ResponseListener<String>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingDialogFragment.dismiss();
                        sendHandlerRequestErrorMessage(error.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        // mOrder.status is not changed locally. sendMessage reads the old mOrder
                        // before netLoadData replaces it with the server's copy.
                        sendMessage(status);
                        netLoadData();
                        mLoadingDialogFragment.dismiss();
                    }
                });
    }

    private void sendMessage(int status) {
        LogUtils.i(TAG, "[sendMessage] status:" + status);
        // Content is "id,status,tradeType", with ",1" added for 3, 8 and 13. For example order
        // "A7" moved to 13 with tradeType 0 gives "A7,13,0,1", while a move to 7 gives "A7,7,0".
        String orderMessage = mOrder.id + "," + status + "," + mOrder.tradeType;
        if (status == 3 || status == 8
                || status == 13) {
            orderMessage = orderMessage + ",1";
        }
        // Addressed to the other party: the product's user when this account is the buyer, the
        // order's buyer otherwise.
        Message message = new Message(isBuyer ? mOrder.product.user : mOrder.buyer,
                orderMessage,
                Message.CONTENT_TYPE_ORDER, "", mOrder.product,
                MyApplication.mApp.mAccount, CommonUtils.getCurrentTime(), Message.MESSAGE_TYPE_CHAT);
        IMMessageCenter.uploadAndSendMsg(OrderDetailActivity.this, mChatManager, message);
    }

    private void showPromptDialog(@StringRes int content, final int status) {
        // Built anew each time so the dialog carries the current content and target status
        mCustomDialogFragment = new CustomDialogFragment(mContext, R.string.prompt, content,
                new CustomDialogFragment.OnDialogSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // Only button 0 triggers the update; any other button just closes the
                        // dialog.
                        if (whichButton == 0) {
                            // Every confirmed prompt sends is_pay as 1, whatever it was before,
                            // and mOrder keeps that value until the reload replaces it.
                            mOrder.isPay = 1;
                            updateStatus(status);
                        }
                        mCustomDialogFragment.dismiss();
                    }
                });
        mCustomDialogFragment.show(getSupportFragmentManager(), "custom_dialog");
    }

    private void openFeedback(int status) {
        // Hands FeedbackActivity the whole order and the target status (2, 4, 5, 9 or 11 here).
        // Its result returns through onActivityResult under REQUEST_CODE_FEEDBACK.
        Intent intent = new Intent(mContext, FeedbackActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("order", mOrder);
        bundle.putInt("status", status);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_FEEDBACK);
    }
}
