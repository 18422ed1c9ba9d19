/*
 * Lets the user pick a recipient address and hands it back to the calling screen. initData fetches
 * the account's contacts and builds the list adapter when they arrive. Tapping a row returns that
 * contact as the "recipients" extra with RESULT_OK and closes. The toolbar menu opens
 * AddRecipientsActivity, and a contact it returns is appended to the same list, creating the list
 * and adapter first if the fetch has not filled them.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.adapter.item.RecipientsItem;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.abs.CommonAdapter;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.Contacts;
import com.calmetix.market.net.NetApi;

import java.util.ArrayList;
import java.util.List;

public class RecipientsActivity extends BaseActivity {

    @Bind(R.id.recipients_lv)
    ListView recipientsLv;

    /**
     * Backs the adapter; stays null until the fetch answers or a contact is added.
     */
    private List<Contacts> mContactsList;
    private CommonAdapter<Contacts> mAdapter;

    /**
     * Request code for AddRecipientsActivity, matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_ADD = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_recipients);

    }

    @Override
    public void initData() {
        // Reads mAccount.id directly, so this screen expects a logged-in account.
        NetApi.getGsonRequest(NetApi.URL_RECIPIENTS_LIST + NetApi.bindleUrl("user_id", MyApplication.mApp.mAccount.id), new TypeToken<List<Contacts>>() {
        }.getType(), new ResponseListener<List<Contacts>>() {

            @Override
            public void onResponse(List<Contacts> responses) {
                mContactsList = responses;
                // The adapter is created only when the response arrives, so the list shows nothing
                // until then; RecipientsItem renders each contact.
                mAdapter = new CommonAdapter<Contacts>(mContactsList) {
                    @NonNull
                    @Override
                    protected AdapterItem<Contacts> initItemView(Object type) {
                        return new RecipientsItem();
                    }

                };

                recipientsLv.setAdapter(mAdapter);

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                sendHandlerRequestErrorMessage(error.getMessage());
            }
        });
    }

    @Override
    public void setEvent() {
        recipientsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The intent only carries the result; setResult hands it to whichever screen
                // started this one for a result. The position indexes mContactsList directly,
                // which lines up with the rows because the adapter wraps that same list.
                Intent intent = new Intent(mContext, OrderActivity.class);
                intent.putExtra("recipients", mContactsList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.recipients_address);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // item is not examined, so every menu item opens the add screen.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(mContext, AddRecipientsActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD);
                return true;
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflates the menu whose items the toolbar listener set in initToolbar handles.
        getMenuInflater().inflate(R.menu.menu_recipients, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: leaving the add screen without saving gives another result code,
        // and data is read only on success.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD) {
            Contacts contacts = data.getParcelableExtra("contacts");
            // If the initial fetch has not answered, no list exists yet, so one is created to hold
            // the new contact.
            if (mContactsList == null) {
                mContactsList = new ArrayList<>();
            }
            mContactsList.add(contacts);
            // Without an adapter the list view has nothing to show, so one is built around the
            // list; otherwise the existing adapter is given the grown list.
            if (mAdapter == null) {
                mAdapter = new CommonAdapter<Contacts>(mContactsList) {
                    @NonNull
                    @Override
                    protected AdapterItem<Contacts> initItemView(Object type) {
                        return new RecipientsItem();
                    }

                };
                recipientsLv.setAdapter(mAdapter);
            } else {
                mAdapter.updateData(mContactsList);
            }
        }
    }
}
