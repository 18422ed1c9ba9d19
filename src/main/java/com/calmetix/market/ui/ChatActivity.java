/*
 * Runs a one-to-one chat between the signed-in account and another user about a single product.
 * The product and the other user arrive as intent extras. When logged in, the activity binds
 * IMService to obtain an IChatInterface, loads message history from the server in batches of 20,
 * and listens on EventBus for incoming messages and session clears. A sent message is first posted
 * to the server, and only after the server answers with an id is it pushed through the IM service
 * and appended to the local list. Server calls and event checks are tied to one session key built
 * from the product id, the buyer's id and a trailing 1.
 */
package com.calmetix.market.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.IChatInterface;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.adapter.item.ChatItem;
import com.calmetix.market.adapter.item.ChatOrderMsgItem;
import com.calmetix.market.adapter.item.EvaluationMessageItem;
import com.calmetix.market.adapter.item.OrderMessageItem;
import com.calmetix.market.common.IMMessageCenter;
import com.calmetix.market.common.InputLengthFilter;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.abs.CommonAdapter;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.MessageEvent;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.service.IMService;
import com.calmetix.market.utils.CommonUtils;
import com.calmetix.market.utils.EmojiParser;
import com.calmetix.market.utils.ImageLoaderUtil;
import com.calmetix.market.utils.LogUtils;
import com.calmetix.market.utils.ParseEmojiMsgUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:聊天界面
 */
public class ChatActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * What value that makes mChildHandler refresh the adapter and scroll to the last row.
     */
    private static final int HANDLER_NOTIFY_LISTVIEW = 1000;
    @Bind(R.id.chat_iv_product_photo)
    ImageView chatIvProductPhoto;

    @Bind(R.id.chat_iv_product_price)
    TextView chatIvProductPrice;

    @Bind(R.id.chat_tv_product_chat)
    TextView chatTvProductChat;

    @Bind(R.id.chat_et_input)
    EditText chatEtInput;

    @Bind(R.id.chat_btn_send)
    Button chatBtnSend;

    @Bind(R.id.chat_srl_refresh)
    SwipeRefreshLayout chatSrlRefresh;

    @Bind(R.id.chat_iv_top_product)
    RelativeLayout chatIvTopProduct;

    @Bind(R.id.chat_lv_list)
    ListView chatLvList;

    @Bind(R.id.chat_ll_bottom_container)
    LinearLayout chatLlBottomContainer;

    @Bind(R.id.chat_iv_product_money_type)
    TextView chatIvMoneyType;

    @Bind(R.id.chat_btn_buy)
    TextView chatBtnBuy;



    private Intent mIMServerIntent;
    private ServiceConnection mServiceConnection;
    private IChatInterface mChatManager;
    private User mAcceptUser;//对方
    private Product mProduct;//商品
    private List<com.calmetix.market.entitiy.Message> mMessageList;//消息
    private CommonAdapter<com.calmetix.market.entitiy.Message> mAdapter;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread creating the activity.
     * Each message is first passed on to the base class's mHandler, and only
     * HANDLER_NOTIFY_LISTVIEW gets extra handling here.
     */
    private Handler mChildHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mHandler.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_NOTIFY_LISTVIEW:
                    mAdapter.notifyDataSetChanged();
                    // Selecting the last index keeps the newest message in view.
                    chatLvList.setSelection(mMessageList.size() - 1);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_chat);
        // Registration pairs with the unregister in onDestroy; from here on, events reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        bindService();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the screen reloads. Because own_count reports how many messages are already
        // held, the fetched batch is appended after them instead of replacing the list.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 启动服务
     */
    private void bindService() {
        // Without a login no service is bound, so mServiceConnection and mChatManager both stay
        // null.
        if (MyApplication.mApp.isLogin) {
            mIMServerIntent = new Intent(mContext, IMService.class);

            mServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // asInterface turns the binder into the AIDL interface that
                    // IMMessageCenter.sendMessage is later given.
                    mChatManager = IChatInterface.Stub.asInterface(iBinder);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // Cleared when the service's process goes away; it is set again only if the
                    // system reconnects the binding.
                    mChatManager = null;

                }
            };
            // BIND_AUTO_CREATE starts IMService if it is not already running. The interface
            // arrives asynchronously in onServiceConnected, so mChatManager can still be null
            // right after this call.
            bindService(mIMServerIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }


    @Override
    public void initData() {
        // Both extras are required: initToolbar, initView and the session-key code dereference
        // mProduct and mAcceptUser without null checks.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mProduct = bundle.getParcelable("product");
            mAcceptUser = bundle.getParcelable("accept_user");
        }
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setTitle(mAcceptUser.nickname);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        // mMessageList may still be null here. Whichever of loadData, the event path or the send
        // path first creates the list hands it to the adapter through updateData.
        mAdapter = new CommonAdapter<com.calmetix.market.entitiy.Message>(mMessageList) {

            @NonNull
            @Override
            protected AdapterItem<com.calmetix.market.entitiy.Message> initItemView(Object type) {
                // type is unboxed by the cast: 1 gives an order message, 2 an order chat, 3 an
                // evaluation, and anything else a plain ChatItem row.
                if ((int) type == 1) {
                    return new OrderMessageItem(mContext);
                } else if ((int) type == 2) {
                    //订单聊天
                    return new ChatOrderMsgItem(mContext);
                } else if ((int) type == 3) {
                    //评论
                    return new EvaluationMessageItem(mContext);
                }
                return new ChatItem(mContext);
            }
        };
        chatLvList.setAdapter(mAdapter);
        // Only the first photo is shown, so the product must carry at least one.
        ImageLoader.getInstance().
                displayImage(mProduct.photos.get(0), chatIvProductPhoto, ImageLoaderUtil.getDisplayOptions());
        chatIvProductPrice.setText(mProduct.price + "");
        chatIvMoneyType.setText(mProduct.currency);
        // Typed input passes through InputLengthFilter with a limit argument of 100.
        chatEtInput.setFilters(new InputFilter[]{new InputLengthFilter(100)});
        //如果是自己的话，没有购买按钮
        if (mProduct.user.id.equals(MyApplication.mApp.mAccount.id))
            chatBtnBuy.setVisibility(View.GONE);
    }

    @Override
    public void setEvent() {
        chatSrlRefresh.setOnRefreshListener(this);

        //单击edittext 滚动到底部 方便看到最新消息
        chatEtInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers a tap that comes before any message list exists.
                mChildHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mMessageList != null)
                            chatLvList.setSelection(mMessageList.size() - 1);
                    }
                }, 200);
            }
        });
    }

    @Override
    public void loadData() {
        // own_count is the number of messages already held ("0" before the first load), and count
        // asks for 20 at a time. With 35 messages held, the query sends own_count=35 and count=20.
        String params = NetApi.bindleUrl("user_id", MyApplication.mApp.mAccount.id,
                "session", getSessionId(),
                "own_count", mMessageList == null ? "0" : mMessageList.size() + "",
                "count", "20");
        NetApi.getGsonRequest(NetApi.URL_MESSAGE_CHAT_LIST + params,
                new TypeToken<List<com.calmetix.market.entitiy.Message>>() {
                }.getType(), new ResponseListener<List<com.calmetix.market.entitiy.Message>>() {
                    @Override
                    public void onResponse(List<com.calmetix.market.entitiy.Message> response) {
                        LogUtils.i(TAG, "[ResponseListener onResponse] response:" + response);
                        if (mMessageList != null) {
                            // Later batches are appended at the end of the list, and the scroll
                            // position is left as it is.
                            mMessageList.addAll(response);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // On the first load the response list itself becomes mMessageList and
                            // is handed to the adapter.
                            mMessageList = response;
                            mAdapter.updateData(mMessageList);
                            //初次数据加载 直接滚动到底部
                            chatLvList.setSelection(mMessageList.size() - 1);
                        }
                        // The refresh spinner is stopped on success and on failure alike.
                        if (chatSrlRefresh != null && chatSrlRefresh.isRefreshing()) {
                            chatSrlRefresh.setRefreshing(false);
                        }

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error text goes to BaseActivity's error handling.
                        sendHandlerRequestErrorMessage(error.getMessage());
                        if (chatSrlRefresh != null && chatSrlRefresh.isRefreshing()) {
                            chatSrlRefresh.setRefreshing(false);
                        }
                    }
                });
    }


    @Override
    public void onRefresh() {
        loadData();
    }


    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        LogUtils.i(TAG, "onEventMainThread");
        // Type 0 carries a single Message; type 5 carries a session id string whose messages are
        // to be cleared.
        if (event.getEventType() == 0){
            com.calmetix.market.entitiy.Message message = (com.calmetix.market.entitiy.Message) event.getData();
            LogUtils.i(TAG, "onEventMainThread getMessageSessionId:" + message.getMessageSessionId() + "--" + mProduct.id + (isBuyer()?MyApplication.mApp.mAccount.id:mAcceptUser.id) +1);
            LogUtils.i(TAG, "onEventMainThread message:" + message.toString());
            // Only messages whose session key matches this chat are shown. The key is product id +
            // buyer id + "1", joined as strings. When the account is the buyer its own id is used,
            // otherwise the other user's id. With product "p7" and buyer "u3" the key is "p7u31",
            // the same value getSessionId produces.
            if (message.getMessageSessionId().equals(mProduct.id + (isBuyer()?MyApplication.mApp.mAccount.id:mAcceptUser.id) + 1)) {
                if (mMessageList == null) {
                    mMessageList = new ArrayList<>();
                    mAdapter.updateData(mMessageList);
                }
                mMessageList.add(message);
                // The message is added at once, while the adapter refresh and scroll go through
                // mChildHandler's HANDLER_NOTIFY_LISTVIEW case.
                mChildHandler.sendEmptyMessage(HANDLER_NOTIFY_LISTVIEW);
            }

        } else if (event.getEventType() == 5) {
            // A matching session clears the held messages in place; a list that was never created
            // is left null.
            String sessionId = (String) event.getData();
            LogUtils.i(TAG, "onEventMainThread sessionId:" + sessionId);
            LogUtils.i(TAG, "onEventMainThread sessionId11:" + mProduct.id + (isBuyer()?MyApplication.mApp.mAccount.id:mAcceptUser.id) +1);
            //判断是否是本session的数据
            if (sessionId.equals(mProduct.id + (isBuyer()?MyApplication.mApp.mAccount.id:mAcceptUser.id) + 1) && mMessageList != null)
                mMessageList.clear();
        }
    }

    private boolean isBuyer() {
        // True when the current account does not own the product.
        return MyApplication.mApp.mAccount.id.equals(mProduct.user.id) ? false : true;
    }


    @OnClick(R.id.chat_btn_send)
    public void sendMessage(View view) {
        if (!TextUtils.isEmpty(chatEtInput.getText().toString())){
            // The trimmed text goes through ParseEmojiMsgUtil and then EmojiParser, in that order,
            // and the result is the content sent to the server and to the peer.
            String content = ParseEmojiMsgUtil.convertToMsg(chatEtInput.getText().toString().trim(), mContext);
            content = EmojiParser.getInstance(mContext).parseEmoji(content);
            com.calmetix.market.entitiy.Message message = new com.calmetix.market.entitiy.Message(mAcceptUser, content, com.calmetix.market.entitiy.Message.CONTENT_TYPE_TEXT,
                    null, mProduct, MyApplication.mApp.mAccount, CommonUtils.getCurrentTime(), com.calmetix.market.entitiy.Message.MESSAGE_TYPE_CHAT);
            Map<String, String> params = new HashMap<>();
            params.put("send_id", message.send.id);
            params.put("accept_id", message.accept.id);
            params.put("product_id", message.product.id);
            params.put("type", "" + message.type);
            params.put("content_type", "" + message.contentType);
            params.put("content", message.content);
            // The session sent to the server is the message's own key, the same kind of key the
            // event check compares against.
            params.put("session", message.getMessageSessionId());
            // The listener keeps this message so the server's answer can be applied to it.
            MyResponseListener myResponseListener = new MyResponseListener(message);
            params.put("content", message.content);
            // Nothing is shown locally yet; the message joins the list only in handlerResponse,
            // after the server returns its id.
            NetApi.postRequest(NetApi.URL_MESSAGE_DEFER, params, myResponseListener);
        }
    }

    private class MyResponseListener implements ResponseListener<String> {

        private com.calmetix.market.entitiy.Message mMessage;

        public MyResponseListener(com.calmetix.market.entitiy.Message message) {
            this.mMessage = message;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            sendHandlerRequestErrorMessage(error.getMessage());
        }

        @Override
        public void onResponse(String response) {
            handlerResponse(mMessage, response);

        }
    }


    /**
     * The response must be a JSON object with an "id". That id is stored on the message before
     * Gson serializes it, so the copy pushed through IMMessageCenter carries the server's id. If
     * parsing or the remote call throws, the error is reported, the message is not added and the
     * typed text stays in the input.
     */
    public void handlerResponse(com.calmetix.market.entitiy.Message message, String response) {
        try {
            LogUtils.i(TAG,"[handlerResponse] response:"+response);
            JSONObject jsonObject = new JSONObject(response);
            message.id = jsonObject.getString("id");
            //发送消息
            String msg = new Gson().toJson(message);
            IMMessageCenter.sendMessage(mChatManager, mAcceptUser.id, msg);
            // The first message of an empty chat creates the backing list and hands it to the
            // adapter, as the event path does.
            if (mMessageList == null) {
                mMessageList = new ArrayList<>();
                mAdapter.updateData(mMessageList);
            }
            mMessageList.add(message);
            chatEtInput.setText("");
            mAdapter.notifyDataSetChanged();
            chatLvList.setSelection(mMessageList.size() - 1);
        } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerRequestErrorMessage(e.getMessage());
        } catch (RemoteException e) {
            e.printStackTrace();
            sendHandlerRequestErrorMessage(e.getMessage());
        }
    }




    @OnClick(R.id.chat_iv_top_product)
    public void startProductDetail(View view) {
        Intent intent = new Intent(mContext, ProductDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", mProduct);
        //意图是从聊天界面打开商品的，所以滚动到底部
        bundle.putBoolean("scroll_bottom", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick(R.id.chat_btn_buy)
    public void buy(View view) {
        // OrderActivity receives the same product as the "product" extra. The buy button is hidden
        // when the account owns the product, so only the buyer reaches this path.
        Intent intent = new Intent(mContext, OrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", mProduct);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    public String getSessionId(){
       // The buyer's id goes into the key: if the other user owns the product, the current account
       // is the buyer; otherwise the other user is. With product "p7", owner "u9" as the other
       // user and account "u3", the key is "p7u31".
       return mProduct.user.id.equals(mAcceptUser.id)?mProduct.id+MyApplication.mApp.mAccount.id+1:mProduct.id+mAcceptUser.id+1;
    }


    @Override
    protected void onDestroy() {
        // The service is unbound only when bindService actually bound it, since mServiceConnection
        // is set only for a logged-in user. unbindService throws IllegalArgumentException for a
        // connection that was never bound.
        EventBus.getDefault().unregister(this);
        if (mServiceConnection != null)
            unbindService(mServiceConnection);
        super.onDestroy();
    }

}
