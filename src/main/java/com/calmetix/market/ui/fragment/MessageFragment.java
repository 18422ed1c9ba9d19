/*
 * Shows the logged-in user's message sessions in a pull-to-refresh list. onCreateView binds the
 * views, registers with EventBus, builds the adapter and its listeners, and loads the sessions if
 * a user is logged in. onDestroyView undoes the registration and the binding. mMessageList holds
 * the latest server response, and the click handlers index into it by adapter position. A tap
 * opens a chat or a product detail screen depending on the session type, and a long press confirms
 * and then deletes the session on the server. Login and logout events reload or clear the list.
 */
package com.calmetix.market.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.adapter.item.MessageItem;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.recycler.CommonRcvAdapter;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.entitiy.MessageEvent;
import com.calmetix.market.entitiy.SessionMessage;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.ui.BaseActivity;
import com.calmetix.market.ui.ChatActivity;
import com.calmetix.market.ui.MainActivity;
import com.calmetix.market.ui.ProductDetailActivity;
import com.calmetix.market.utils.LogUtils;
import com.calmetix.market.utils.ToastUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.lang.reflect.Type;
import java.util.List;

public class MessageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "MessageFragment";
    @Bind(R.id.message_rv)
    RecyclerView messageRv;
    @Bind(R.id.message_srl)
    SwipeRefreshLayout messageSrl;

    private CommonRcvAdapter<SessionMessage> mAdapter;

    /**
     * Stays null until the first successful load. The tap and delete handlers read it by position,
     * so it must match what the adapter shows.
     */
    private List<SessionMessage> mMessageList;
    private View view;

    private Context mContext;

    /**
     * A single loading dialog instance, reused for every delete request.
     */
    private LoadingDialogFragment mLoadingDialogFragment = new LoadingDialogFragment();

    /**
     * Created on the first long press and reused after that.
     */
    private CustomDialogFragment mCustomDialogFragment;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as a Context so the scroll listener can test for MainActivity and the delete
        // callbacks can cast to BaseActivity.
        mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_message, container, false);
        ButterKnife.bind(this, view);
        // Registration here is paired with the unregister in onDestroyView, so events arrive only
        // while the view exists.
        EventBus.getDefault().register(this);

        // initView must run before setEvent, because setEvent attaches the click listener to
        // mAdapter, which initView creates.
        initView();

        setEvent();
        LogUtils.i(TAG, "[onCreateView]");

        // When no user is logged in, the list stays empty until a login event triggers loadData.
        if (MyApplication.mApp.isLogin)
            loadData();
        return view;
    }

    private void loadData() {
        LogUtils.i(TAG, "[loadData]");

        // The anonymous TypeToken subclass keeps the generic List<SessionMessage> type so Gson can
        // parse the response into it.
        Type type = new TypeToken<List<SessionMessage>>() {
        }.getType();
        // For an account id of 7, the query appended here is ?user_id=7.
        NetApi.getGsonRequest(NetApi.URL_SESSION_MESSAGE_LIST + "?user_id=" + MyApplication.mApp.mAccount.id, type,
                new ResponseListener<List<SessionMessage>>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Stops the spinner only if a pull-to-refresh started this load. Loads
                        // started by onCreateView or a login event leave it alone.
                        if (messageSrl.isRefreshing())
                            messageSrl.setRefreshing(false);
                        Log.i(TAG, "[ResponseListener onErrorResponse] error:" + error.getMessage());
                        ((BaseActivity) getActivity()).sendHandlerRequestErrorMessage(error.getMessage());
                    }

                    @Override
                    public void onResponse(List<SessionMessage> response) {
                        LogUtils.i(TAG, "[ResponseListener onResponse] response:" + response.toString());

                        if (messageSrl.isRefreshing())
                            messageSrl.setRefreshing(false);
                        // Replaces the shared reference, so the later tap and delete handlers
                        // index the same data the adapter was just given.
                        mMessageList = response;
                        mAdapter.updateData(response);
                    }
                });


    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        messageRv.setItemAnimator(new DefaultItemAnimator());
        messageRv.setLayoutManager(layoutManager);

        // On first creation mMessageList is still null here. Rows appear only after loadData calls
        // updateData.
        mAdapter = new CommonRcvAdapter<SessionMessage>(mMessageList) {

            @NonNull
            @Override
            protected AdapterItem<SessionMessage> initItemView(Object type) {

                return new MessageItem(getActivity());
            }
        };
        messageRv.setAdapter(mAdapter);

        messageRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Hides the main activity's post button while the user drags the list and shows it
                // again once scrolling stops. Settling leaves it unchanged.
                if (mContext instanceof MainActivity) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            ((MainActivity) mContext).showPostBtn(true);
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            ((MainActivity) mContext).showPostBtn(false);
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:

                            break;
                    }
                }
            }
        });

        mAdapter.setOnItemLongClickListener(new CommonRcvAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, final int position) {
                if (mCustomDialogFragment == null)
                    mCustomDialogFragment = new CustomDialogFragment(mContext, R.string.prompt, R.string.dialog_content_delete_msg, null);

                // The listener is replaced on every long press so the delete uses the position
                // captured by this press, not an earlier one.
                mCustomDialogFragment.setOnDialogSelectId(new CustomDialogFragment.OnDialogSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // delete the message session
                        if (whichButton == 0) {
                            // There is nothing to delete before the first load has filled the
                            // list.
                            if (mMessageList == null)
                                return;

                            mLoadingDialogFragment.show(getFragmentManager(), "loading_dialog");
                            SessionMessage message = mMessageList.get(position);

                            // The query parameters are passed as name/value pairs: user_id, then
                            // the session key of the pressed row.
                            String url = NetApi.URL_DELETE_MESSAGE_SESSION + NetApi.bindleUrl("user_id", MyApplication.mApp.mAccount.id, "session", message.session);

                            NetApi.getStringRequest(url, new ResponseListener<String>() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    mLoadingDialogFragment.dismiss();
                                    ToastUtil.showToast(mContext, R.string.delete_fail);

                                    ((BaseActivity) mContext).sendHandlerRequestErrorMessage(error.getMessage());
                                }

                                @Override
                                public void onResponse(String response) {

                                    // The row is removed locally only after the server reports
                                    // success, using the position captured at long press.
                                    // notifyDataSetChanged then redraws the whole list.
                                    mMessageList.remove(position);
                                    mAdapter.notifyDataSetChanged();
                                    ToastUtil.showToast(mContext, R.string.delete_success);

                                    mLoadingDialogFragment.dismiss();
                                }
                            });


                        }

                        // Runs for every button, including after a delete starts, while the
                        // loading dialog covers the pending request.
                        mCustomDialogFragment.dismiss();
                    }
                });

                mCustomDialogFragment.show(getFragmentManager(), "custom_dialog");
            }
        });
    }

    private void setEvent() {
        messageSrl.setOnRefreshListener(this);

        mAdapter.setOnItemClickListener(new CommonRcvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Assumes mMessageList holds the rows the adapter shows, so position maps directly
                // to a session.
                SessionMessage message = mMessageList.get(position);
                LogUtils.i(TAG, "[onItemClick] message:" + message.toString());
                // chat session
                if (message.type == Message.MESSAGE_TYPE_CHAT) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("product", mMessageList.get(position).product);

                    // The chat partner is the other side of the session: the receiver when the
                    // current user sent it, otherwise the sender.
                    if (mMessageList.get(position).isSender()) {
                        bundle.putParcelable("accept_user", mMessageList.get(position).accept);
                    } else
                        bundle.putParcelable("accept_user", mMessageList.get(position).send);

                    intent.putExtras(bundle);
                    startActivity(intent);
                // product comment
                } else if (message.type == Message.MESSAGE_TYPE_COMMENT) {
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("product", mMessageList.get(position).product);
                    bundle.putBoolean("scroll_bottom", true);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    // The session is marked read on the server only when it has unread comments.
                    // The server's reply and any error are ignored.
                    if (message.unread > 0) {
                        String url = NetApi.URL_MESSAGE_READ + "?session=" + message.getMessageSessionId() + "&user_id=" + MyApplication.mApp.mAccount.id;

                        NetApi.getStringRequest(url, new ResponseListener<String>() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }

                            @Override
                            public void onResponse(String response) {

                            }
                        });
                    }
                }

                // The unread count is cleared locally for every tapped session, without waiting
                // for the server. The list is then redrawn to show the change.
                message.unread = 0;

                mAdapter.notifyDataSetChanged();
            }
        });

    }


    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        LogUtils.i(TAG, "[onEventMainThread]");
        // Event types other than 0 and 1 are ignored.
        switch (event.getEventType()) {
            // login
            case 0:
                loadData();
                break;
            // logout
            case 1:
                LogUtils.i(TAG, "[onEventMainThread EVENT_TYPE_LOGOUT]");
                // The list may still be null if nothing was ever loaded. The adapter is notified
                // in either case.
                if (mMessageList != null)
                    mMessageList.clear();
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onCreateView, so a recreated view does not register twice.
        EventBus.getDefault().unregister(this);

        ButterKnife.unbind(view);
    }

    @Override
    public void onRefresh() {

        // Without a login there is nothing to load, so the spinner started by the pull is stopped
        // right away.
        if (MyApplication.mApp.isLogin)
            loadData();
        else if (messageSrl.isRefreshing())
            messageSrl.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
