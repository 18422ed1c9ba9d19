/*
 * Shows one tab of the user's orders in a list, filtered by a type, a status index and a model
 * passed as arguments through newInstance. On each onStart it maps the status index to the
 * server's status codes, requests the matching orders, and hands the result to the adapter.
 * Tapping a row opens the order detail screen with that order's id. The three values are also
 * saved to and restored from instance state, but initViews reads them again from the arguments.
 */
package com.calmetix.market.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.adapter.item.OrderItem;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.abs.CommonAdapter;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Order;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.ui.BaseActivity;
import com.calmetix.market.ui.OrderDetailActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends Fragment {

    private CommonAdapter<Order> mAdapter;

    private ListView mListView;

    private View mView;

    /**
     * These defaults are overwritten from the arguments in initViews.
     */
    private int status = 0;

    private int type = 1;

    private int model = 1;

    /**
     * Starts empty so the adapter has a list before the first response. Each successful response
     * replaces it.
     */
    private List<Order> mOrderList = new ArrayList<>();

    public static Fragment newInstance(int type, int status, int model) {
        Fragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        bundle.putInt("type", type);
        bundle.putInt("model", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the saved values. initViews overwrites them from the arguments afterwards.
        if (savedInstanceState != null) {
            status = savedInstanceState.getInt("status");
            type = savedInstanceState.getInt("type");
            model = savedInstanceState.getInt("model");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_order_list, container, false);

        initViews();
        return mView;
    }

    @Override
    public void onStart() {
        // Loading in onStart fetches the orders again each time the fragment starts, not just
        // once.
        loadData();
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews() {
        // getArguments must not be null here, so the fragment has to be created through
        // newInstance.
        status = getArguments().getInt("status");
        type = getArguments().getInt("type");
        model = getArguments().getInt("model");

        mListView = (ListView) mView.findViewById(R.id.order_list_view);

        mAdapter = new CommonAdapter<Order>(mOrderList) {
            @NonNull
            @Override
            protected AdapterItem<Order> initItemView(Object type) {
                return new OrderItem(getActivity());
            }
        };

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // Reads from mOrderList, which is the same list last passed to the adapter, so the
                // position matches the tapped row.
                intent.putExtra("order_id", mOrderList.get(position).id);
                getActivity().startActivity(intent);
            }
        });
    }

    private void loadData() {
        // By default the status index is sent as is. In model 1, index 4 becomes "4,5", 5 becomes
        // "6,7" and 6 becomes "8". For any other model, indexes 0 to 4 map to 9 to 13.
        String statuses = "" + status;
        if(model == 1) {
            if (status == 4)
                statuses = "4,5";
            else if (status == 5)
                statuses = "6,7";
            else if (status == 6)
                statuses = "8";
        }
        else{
            if(status == 0)
                statuses = "9";
            else if(status == 1)
                statuses = "10";
            else if(status == 2)
                statuses = "11";
            else if(status == 3)
                statuses = "12";
            else if(status == 4)
                statuses = "13";

        }
        // Here type still refers to the field. The local Type variable declared below comes into
        // scope only after its declaration.
        String param = NetApi.bindleUrl("user_id", MyApplication.mApp.mAccount.id,
                "appertain", type + "", "status", statuses);

        Type type = new TypeToken<List<Order>>() {
        }.getType();
        NetApi.getGsonRequest(NetApi.URL_ORDER_LIST + param, type,
                new ResponseListener<List<Order>>() {
                    @Override
                    public void onResponse(List<Order> response) {

                        // A null response keeps the previous list on screen.
                        if (response != null) {
                            mOrderList = response;

                            mAdapter.updateData(mOrderList);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Checks getActivity first because the fragment may already be detached
                        // when the error arrives.
                        if (getActivity() != null) ((BaseActivity) getActivity()).sendHandlerRequestErrorMessage(error.getMessage());
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same three values that onCreate reads back.
        outState.putInt("status", status);
        outState.putInt("type", type);
        outState.putInt("model", model);
        super.onSaveInstanceState(outState);
    }
}
