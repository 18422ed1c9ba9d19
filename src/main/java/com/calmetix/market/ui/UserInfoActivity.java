/*
 * Shows a user's profile and, when it belongs to the logged-in account, lets the owner edit and
 * save it. initData fetches the profile into the shared userInfo object. Row clicks, dialogs and
 * returning activities each update one field of that object and its view. The toolbar's done item
 * sends the whole object to the modify endpoint, and the reply updates the cached account. The
 * headChanged flag chooses between a multipart upload and a plain post, and one loading dialog is
 * shown before each request and dismissed in its callbacks.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.common.InputLengthFilter;
import com.calmetix.market.common.map.location.LocationInfo;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.FileItem;
import com.calmetix.market.entitiy.Location;
import com.calmetix.market.entitiy.MessageEvent;
import com.calmetix.market.entitiy.UserInfo;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.ui.fragment.DateDialogFragment;
import com.calmetix.market.ui.fragment.ListDialogFragment;
import com.calmetix.market.ui.fragment.LoadingDialogFragment;
import com.calmetix.market.utils.CachePathUtil;
import com.calmetix.market.utils.ImageLoaderUtil;
import com.calmetix.market.utils.ParseEmojiMsgUtil;
import com.calmetix.market.utils.SharedPreferencesUtils;
import com.calmetix.market.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息的 Activity.
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Request codes tell onActivityResult which editor returned; ALBUM and CLIP share one branch
     * because both return a cropped image under "clipPath".
     */
    private static final int REQUEST_CODE_INTRO = 101;
    private static final int REQUEST_CODE_ALBUM = 102;
    private static final int REQUEST_CODE_PHOTOGRAPH = 103;
    private static final int REQUEST_CODE_CLIP = 104;
    private static final int REQUEST_CODE_ADDRESS = 105;
    private static final int REQUEST_CODE_BANK_ACCOUNT = 106;
    private static final int REQUEST_CODE_BANK_NAME = 107;
    private static final int REQUEST_CODE_NAME = 108;
    private static final int REQUEST_CODE_SHOP_ADDRESS = 109;


    /**
     * The single model that loading fills, every editor writes into and changeInfo serialises, so
     * the screen and the request always read the same values.
     */
    private UserInfo userInfo;
    /**
     * Path of the empty file handed to the camera; it must survive until REQUEST_CODE_PHOTOGRAPH
     * returns, when it is passed on to ClipActivity.
     */
    private String photoGraphPath = "";
    /**
     * True once a new head image has been picked; changeInfo then uploads userInfo.headpic as a
     * file, and both response handlers reset it.
     */
    private boolean headChanged = false;
    private LoadingDialogFragment loadingDialogFragment;
    private ListDialogFragment listDialogFragment;
    private DateDialogFragment dateDialogFragment;

    @Bind(R.id.user_info_ll_head)
    LinearLayout userInfoLlHead;
    @Bind(R.id.user_info_iv_head)
    ImageView userInfoIvHead;
    @Bind(R.id.user_info_ll_nickname)
    LinearLayout userInfoLlNickname;
    @Bind(R.id.user_info_et_nickname)
    EditText userInfoEtNickname;
    @Bind(R.id.user_info_ll_gender)
    LinearLayout userInfoLlGender;
    @Bind(R.id.user_info_tv_gender)
    TextView userInfoTvGender;
    @Bind(R.id.user_info_ll_birthday)
    LinearLayout userInfoLlBirthday;
    @Bind(R.id.user_info_tv_birthday)
    TextView userInfoTvBirthday;
    @Bind(R.id.user_info_ll_intro)
    LinearLayout userInfoLlIntro;
    @Bind(R.id.user_info_tv_intro)
    TextView userInfoTvIntro;
    @Bind(R.id.user_info_ll_address)
    LinearLayout userInfoLlAddress;
    @Bind(R.id.user_info_tv_address)
    TextView userInfoTvAddress;

    @Bind(R.id.user_info_tv_bank_account)
    TextView userInfoTvBankAccount;
    @Bind(R.id.user_info_tv_bank_name)
    TextView userInfoTvBankName;
    @Bind(R.id.user_info_tv_name)
    TextView userInfoTvName;
    @Bind(R.id.user_info_tv_shop)
    TextView userInfoTvShop;


    /**
     * True only when a user is logged in and the requested userId is that account's id; it gates
     * the done menu and every row handler below.
     */
    private boolean isModify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before the base onCreate, so any of this class's methods reached during that
        // call, such as the nickname watcher, find an object rather than null.
        userInfo = new UserInfo();
        super.onCreate(savedInstanceState, R.layout.activity_user_info);
    }

    @Override
    public void initData() {
        Bundle bundle = this.getIntent().getExtras();
        final String userId = bundle.getString("userId");
        // With no login, or with another user's id, the screen stays read-only.
        if (MyApplication.mApp.isLogin && MyApplication.mApp.mAccount.id.equals(userId)) {
            isModify = true;
        }

        // Shown before the request so that both callbacks can dismiss it through
        // loadingDialogFragment.
        showLoadDialog();
        NetApi.getGsonRequest(NetApi.URL_USER_INFO + "?user_id=" + userId,
                new TypeToken<UserInfo>() {
                }.getType(),
                new ResponseListener<UserInfo>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialogFragment.dismiss();
                        sendHandlerRequestErrorMessage(error.getMessage());
                    }

                    @Override
                    public void onResponse(UserInfo response) {
                        loadingDialogFragment.dismiss();
                        if (response != null) {
                            // The response replaces the placeholder object, so later edits and
                            // changeInfo work on the server's values, including its id.
                            userInfo = response;

                            if (!response.headpic.isEmpty()) {
                                ImageLoader.getInstance().displayImage
                                        (response.headpic, userInfoIvHead, ImageLoaderUtil.getDisplayOptions());
                            }

                            userInfoEtNickname.setText(response.nickname);

                            String gender;
                            // A gender of 0 shows female and any other value shows male, matching
                            // the 0 and 1 that GenderSelectListener writes.
                            if (response.gender == 0) {
                                gender = mContext.getResources().getString(R.string.female);
                            } else {
                                gender = mContext.getResources().getString(R.string.male);
                            }
                            userInfoTvGender.setText(gender);
                            userInfoTvBirthday.setText(response.birthday);

                            // The intro is run through the emoji parser, so expression codes
                            // appear as images rather than raw text; the edited intro goes through
                            // the same parser.
                            SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, response.intro);
                            userInfoTvIntro.setText(spannableString);
                            userInfoTvAddress.setText(response.coordinate);

                            userInfoTvBankAccount.setText(response.bankAccount);
                            userInfoTvBankName.setText(response.bankName);
                            userInfoTvName.setText(response.name);
                            userInfoTvShop.setText(response.shopLocation.address);
                        }
                    }
                }
        );
    }

    /**
     * Caps the nickname with InputLengthFilter at 36, as measured by that filter.
     */
    @Override
    public void initView() {
        userInfoEtNickname.setFilters(new InputFilter[]{
                new InputLengthFilter(36)
        });
    }

    @Override
    public void setEvent() {
        userInfoEtNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies every keystroke into the model, so the nickname field needs no handling
                // at save time; the setText during loading also passes through here.
                userInfo.nickname = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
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

        // Only the done item is handled; it exists only when isModify inflated the menu, so
        // changeInfo is reachable only by the owner.
        mToolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.menu_user_info_done) {
                            changeInfo();
                            return true;
                        }
                        return false;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results fall through, leaving the model and views as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_INTRO) {
                Bundle bundle = data.getExtras();
                userInfo.intro = bundle.getString("content");
                SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, userInfo.intro);
                userInfoTvIntro.setText(spannableString);
            } else if (requestCode == REQUEST_CODE_ALBUM || requestCode == REQUEST_CODE_CLIP) {
                Bundle bundle = data.getExtras();
                userInfo.headpic = bundle.getString("clipPath");
                String uri = "file:///" + userInfo.headpic;
                ImageLoader.getInstance().displayImage(uri, userInfoIvHead, new ImageLoaderUtil().getDisplayOptions());
                headChanged = true;
            } else if (requestCode == REQUEST_CODE_PHOTOGRAPH) {
                // The camera has written into photoGraphPath, and the photo goes to ClipActivity
                // for cropping; its result arrives as REQUEST_CODE_CLIP and is handled by the
                // album branch.
                String uri = "file:///" + photoGraphPath;

                Intent intent = new Intent(UserInfoActivity.this, ClipActivity.class);
                intent.putExtra("imgPath", uri);
                intent.putExtra("operateCode", AlbumActivity.OPERATE_SINGLE);
                startActivityForResult(intent, REQUEST_CODE_CLIP);
            } else if (requestCode == REQUEST_CODE_ADDRESS) {
                Bundle bundle = data.getExtras();
                LocationInfo info = bundle.getParcelable("locationInfo");
                // For the personal address only the text is kept; the picked location's
                // coordinates are not stored.
                userInfo.coordinate = info.getAddress();
                userInfoTvAddress.setText(userInfo.coordinate);
            } else if (requestCode == REQUEST_CODE_BANK_ACCOUNT) {
                Bundle bundle = data.getExtras();
                userInfo.bankAccount = bundle.getString("content");
                userInfoTvBankAccount.setText(userInfo.bankAccount);
            } else if (requestCode == REQUEST_CODE_BANK_NAME) {
                Bundle bundle = data.getExtras();
                userInfo.bankName = bundle.getString("content");
                userInfoTvBankName.setText(userInfo.bankName);
            } else if (requestCode == REQUEST_CODE_NAME) {
                Bundle bundle = data.getExtras();
                userInfo.name = bundle.getString("content");
                userInfoTvName.setText(userInfo.name);
            } else if (requestCode == REQUEST_CODE_SHOP_ADDRESS) {
                Bundle bundle = data.getExtras();
                LocationInfo shopLocation = bundle.getParcelable("locationInfo");
                // A new Location is built from the picked values, so the shop's latitude,
                // longitude and address are replaced together.
                Location location = new Location();
                location.latitude = shopLocation.getLatitude();
                location.longitude = shopLocation.getLongitude();
                location.address = shopLocation.getAddress();
                userInfo.shopLocation = location;
                userInfoTvShop.setText(userInfo.shopLocation.address);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Returning true still displays the menu, but for a read-only profile it stays empty, so
        // no save action appears.
        if (isModify) {
            this.getMenuInflater().inflate(R.menu.menu_user_info, menu);
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @OnClick(R.id.user_info_ll_head)
    public void head() {
        if (isModify) {
            // Position 0 opens the album and 1 the camera; the third entry matches no case in
            // HeadMenuSelectListener, so it only dismisses.
            int[] menus = {R.string.album, R.string.photograph, R.string.cancel};
            listDialogFragment = new ListDialogFragment(mContext, menus, new HeadMenuSelectListener());
            listDialogFragment.show(getSupportFragmentManager(), "list_dialog");
        }
    }

    @OnClick(R.id.user_info_ll_gender)
    public void gender() {
        if (isModify) {
            int[] genders = {R.string.female, R.string.male};
            listDialogFragment = new ListDialogFragment(mContext, genders, new GenderSelectListener());
            listDialogFragment.show(getSupportFragmentManager(), "list_dialog");
        }
    }

    @OnClick(R.id.user_info_ll_birthday)
    public void birthday() {
        if (isModify) {
            // Built once and reused, so its initial calendar is the moment of the first tap, not
            // the stored birthday.
            if (dateDialogFragment == null) {
                dateDialogFragment = new DateDialogFragment(mContext, new GregorianCalendar(), new DateUseListener());
            }
            dateDialogFragment.show(getSupportFragmentManager(), "date_dialog");
        }
    }

    @OnClick(R.id.user_info_ll_intro)
    public void intro() {
        if (isModify) {
            Intent intent = new Intent(UserInfoActivity.this, EditAttributeActivity.class);
            intent.putExtra("content", userInfo.intro);
            // totalLength sets EditAttributeActivity's limit for the field: 1000 here, 30 for the
            // bank account, 100 for the bank name and 50 for the name; the edited text returns
            // under "content".
            intent.putExtra("totalLength", 1000);
            intent.putExtra("titleResourcesID", R.string.user_info_intro);
            startActivityForResult(intent, REQUEST_CODE_INTRO);
        }
    }

    @OnClick(R.id.user_info_ll_address)
    public void address() {
        if (isModify) {
            Intent intent = new Intent(UserInfoActivity.this, SelectLocationActivity.class);
            startActivityForResult(intent, REQUEST_CODE_ADDRESS);
        }
    }

    @OnClick(R.id.user_info_ll_shop_address)
    public void shopAddress() {
        if (isModify) {
            Intent intent = new Intent(UserInfoActivity.this, SelectLocationActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SHOP_ADDRESS);
        }
    }

    @OnClick(R.id.user_info_ll_bank_account)
    public void bankAccount() {
        if (isModify) {
            Intent intent = new Intent(UserInfoActivity.this, EditAttributeActivity.class);
            intent.putExtra("content", userInfo.bankAccount);
            intent.putExtra("totalLength", 30);
            intent.putExtra("titleResourcesID", R.string.user_info_bank_account);
            startActivityForResult(intent, REQUEST_CODE_BANK_ACCOUNT);
        }
    }

    @OnClick(R.id.user_info_ll_bank_name)
    public void bankName() {
        if (isModify) {
            Intent intent = new Intent(UserInfoActivity.this, EditAttributeActivity.class);
            intent.putExtra("content", userInfo.bankName);
            intent.putExtra("totalLength", 100);
            intent.putExtra("titleResourcesID", R.string.user_info_bank_name);
            startActivityForResult(intent, REQUEST_CODE_BANK_NAME);
        }
    }

    @OnClick(R.id.user_info_ll_name)
    public void name() {
        if (isModify) {
            Intent intent = new Intent(UserInfoActivity.this, EditAttributeActivity.class);
            intent.putExtra("content", userInfo.name);
            intent.putExtra("totalLength", 50);
            intent.putExtra("titleResourcesID", R.string.user_info_name);
            startActivityForResult(intent, REQUEST_CODE_NAME);
        }
    }


    /**
     * Nothing is sent while userInfo.id is null, so tapping done before a profile with an id has
     * loaded does nothing.
     */
    private void changeInfo() {
        if (userInfo.id != null) {
            HashMap<String, String> parMap = new HashMap<>();
            parMap.put("user_id", userInfo.id);
            parMap.put("nickname", userInfo.nickname);
            // Gender goes out as its integer text, for example 1 becomes "1".
            parMap.put("gender", String.valueOf(userInfo.gender));
            parMap.put("birthday", userInfo.birthday);
            parMap.put("intro", userInfo.intro);
            parMap.put("coordinate", userInfo.coordinate);

            parMap.put("bank_name", userInfo.bankName);
            parMap.put("name", userInfo.name);
            parMap.put("bank_account", userInfo.bankAccount);
            parMap.put("shop_lat", String.valueOf(userInfo.shopLocation.latitude));
            parMap.put("shop_long", String.valueOf(userInfo.shopLocation.longitude));
            parMap.put("shop_address", userInfo.shopLocation.address);

            showLoadDialog();
            List<FileItem> listImageItems = new ArrayList<>();
            // With a new head image, the file at userInfo.headpic is sent as a multipart part
            // named "headpic"; otherwise headpic is sent as an empty string alongside the plain
            // fields.
            if (headChanged) {
                listImageItems.add(new FileItem(userInfo.headpic, "headpic"));
                NetApi.postFileRequest(NetApi.URL_USER_MODIFY,
                        parMap,
                        listImageItems,
                        new ResponseListener<String>() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                handleErrorResponse();
                            }

                            @Override
                            public void onResponse(String response) {
                                handleResponse(response);
                            }
                        });
            } else {
                parMap.put("headpic", "");
                NetApi.postRequest(NetApi.URL_USER_MODIFY,
                        parMap,
                        new ResponseListener<String>() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                handleErrorResponse();
                            }

                            @Override
                            public void onResponse(String response) {
                                handleResponse(response);
                            }
                        });
            }

        }
    }

    private class HeadMenuSelectListener implements ListDialogFragment.OnItemClickListener {
        @Override
        public void itemClick(int position) {
            // Dismisses through the shared field, which holds the dialog just shown because head
            // and gender each assign it right before showing.
            listDialogFragment.dismiss();

            switch (position) {
                case 0: {
                    Intent intent = new Intent(UserInfoActivity.this, AlbumActivity.class);
                    intent.putExtra("operateCode", AlbumActivity.OPERATE_SINGLE);
                    startActivityForResult(intent, REQUEST_CODE_ALBUM);
                    break;
                }
                case 1: {
                    Intent intentPhotoGraph = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A millisecond timestamp gives each capture its own file name in the
                    // temporary image directory.
                    photoGraphPath = new CachePathUtil().getTmpImagePath() + System.currentTimeMillis() + ".png";
                    File file = new File(photoGraphPath);
                    try {
                        //noinspection ResultOfMethodCallIgnored
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    intentPhotoGraph.putExtra("return-data", false);
                    intentPhotoGraph.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    intentPhotoGraph.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intentPhotoGraph.putExtra("noFaceDetection", true);
                    startActivityForResult(intentPhotoGraph, REQUEST_CODE_PHOTOGRAPH);
                    break;
                }
            }
        }
    }

    private class GenderSelectListener implements ListDialogFragment.OnItemClickListener {
        @Override
        public void itemClick(int position) {
            listDialogFragment.dismiss();

            // Positions map straight onto the stored code: 0 female and 1 male, the same values
            // the loader reads.
            switch (position) {
                case 0: {
                    userInfo.gender = 0;
                    userInfoTvGender.setText(R.string.female);
                    break;
                }
                case 1: {
                    userInfo.gender = 1;
                    userInfoTvGender.setText(R.string.male);
                    break;
                }
            }
        }
    }

    private class DateUseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dateDialogFragment.dismiss();

            // The calendar the user set is formatted as yyyy-MM-dd, with month and day
            // zero-padded, giving a ten-character birthday string that replaces the old one.
            Calendar c = dateDialogFragment.getSetCalendar();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = c.getTime();

            String stringTime = simpleDateFormat.format(date);

            userInfo.birthday = stringTime;

            userInfoTvBirthday.setText(userInfo.birthday);
        }
    }


    /**
     * Clearing headChanged here means that after a failed save the next save sends no image unless
     * a new one is picked.
     */
    private void handleErrorResponse() {
        headChanged = false;
        loadingDialogFragment.dismiss();
        ToastUtil.showToast(mContext, R.string.toast_modify_fail);
    }

    private void handleResponse(String response) {
        headChanged = false;
        loadingDialogFragment.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The success toast is shown before "headpic" is read; if that key is missing,
            // getString throws and the account, event and location writes are all skipped.
            ToastUtil.showToast(mContext, R.string.toast_modify_success);
            String headPath = jsonObject.getString("headpic");
            // An empty headpic in the reply leaves the account's current head image in place.
            if (headPath.length() > 0) {
                MyApplication.mApp.mAccount.headpic = headPath;
            }

            // Only nickname and head image are copied into the account before it is persisted and
            // a MessageEvent with code 2 is posted on the default EventBus.
            MyApplication.mApp.mAccount.nickname = userInfo.nickname;

            SharedPreferencesUtils.writeAccount(mContext, MyApplication.mApp.mAccount);
            EventBus.getDefault().post(new MessageEvent(2));

            SharedPreferencesUtils.writeLocation(mContext, userInfo.shopLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily created once and reused for every request, so each dismiss call in the callbacks
     * targets the dialog this method showed.
     */
    private void showLoadDialog() {
        if (loadingDialogFragment == null) {
            loadingDialogFragment = LoadingDialogFragment.newInstance();
        }
        loadingDialogFragment.show(getSupportFragmentManager(), "Loading");
    }
}
