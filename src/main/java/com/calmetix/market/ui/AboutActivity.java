/*
 * Shows the installed app version and offers an update check and a way into the protocol screen.
 * BaseActivity's onCreate binds views and then calls initData, initToolbar and initView in that
 * order, so the loading dialog exists before any click can reach check. check shows the dialog and
 * requests version info, and either callback dismisses the dialog first. If the server's
 * versionCode is higher than the installed one, a dialog asks for confirmation. Confirming
 * enqueues the given url in DownloadManager and saves the returned download id under
 * "apk_download_id" in shared preferences.
 */
package com.calmetix.market.ui;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.calmetix.market.R;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.ui.fragment.CustomDialogFragment;
import com.calmetix.market.ui.fragment.LoadingDialogFragment;
import com.calmetix.market.utils.SharedPreferencesUtils;
import com.calmetix.market.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 关于页面
 */
public class AboutActivity extends BaseActivity {

    /**
     * Assigned by ButterKnife.bind inside BaseActivity.onCreate, before initData reads it.
     */
    @Bind(R.id.about_tv_version)
    TextView aboutTvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The two-argument onCreate inflates this layout, binds views and then runs the init
        // hooks.
        super.onCreate(savedInstanceState, R.layout.activity_about);
    }

    @Override
    public void initData() {
        // Shows the versionName of the installed package, read through getPackageInfo.
        aboutTvVersion.setText(getPackageInfo().versionName);
    }

    @Override
    public void initToolbar() {
        // getmToolbar looks up and installs the toolbar on first use and clears its title, so the
        // title and icon are set after this call.
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.setting_about);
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
        // Created once here and reused for every check; each check shows the same fragment and
        // each callback dismisses it.
        loadingDialogFragment = LoadingDialogFragment.newInstance();
    }


    @OnClick(R.id.about_ll_check)
    public void check() {
        // 检测新版本
        loadingDialogFragment.show(getSupportFragmentManager(), "dialog_loading");
        // Volley calls exactly one of the two callbacks, and both dismiss the loading dialog
        // before doing anything else.
        NetApi.getJsonObjRequest(NetApi.URL_VERSION_INFO, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialogFragment.dismiss();
                // The error text is posted to BaseActivity's handler, which shows it as a toast.
                sendHandlerRequestErrorMessage(error.getMessage());
            }

            @Override
            public void onResponse(JSONObject response) {
                loadingDialogFragment.dismiss();

                try {
                    // Only result 0 is handled; any other result closes the loading dialog and
                    // shows nothing more.
                    if (response.getInt("result") == 0) {
                        JSONObject data = response.getJSONObject("data");
                        final int versionCode = data.getInt("versionCode");
                        data.getString("versionName");
                        final String url = data.getString("url");
                        // Integer version codes are compared, not names. A server value of 12
                        // against an installed 11 offers the update, while 11 against 11 shows the
                        // "not updated" toast.
                        if (versionCode > getPackageInfo().versionCode) {
                            // The dialog reports the confirm button as index 0 and cancel as index
                            // 1; both dismiss the dialog first.
                            customDialogFragment = new CustomDialogFragment(mContext, R.string.dialog_title_update, R.string.dialog_content_update, new CustomDialogFragment.OnDialogSelectId() {
                                @Override
                                public void onClick(int index) {
                                    customDialogFragment.dismiss();
                                    switch (index) {
                                        case 0:
                                            // 点击“确定”按钮下载并更新app
                                            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                            // 要下载的文件路径uri
                                            Uri uri = Uri.parse(url);
                                            // 创建下载请求
                                            DownloadManager.Request request = new DownloadManager.Request(uri);
                                            // 设置允许使用的网络类型，默认为所有网络
                                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                                            // 是否显示在下载的UI中默认是显示的
                                            request.setVisibleInDownloadsUi(false);

                                            long id = downloadManager.enqueue(request); //id唯一标识此下载, 返回值是当前下载请求的系统生成的ID
                                            // The id is saved under "apk_download_id" so that this
                                            // download can be identified later.
                                            SharedPreferencesUtils.setParam(mContext, "apk_download_id", id);
                                            break;
                                        case 1:
                                            break;
                                    }
                                }
                            });
                            // Button labels are set on the fragment before it is shown.
                            customDialogFragment.setCancelText(R.string.dialog_btn_update_cancel);
                            customDialogFragment.setConfirmText(R.string.dialog_btn_update_confirm);
                            customDialogFragment.show(getSupportFragmentManager(), "dialog_version");
                        } else {
                            ToastUtil.showToast(mContext, R.string.toast_not_updated);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response, such as one missing "data" or "url", lands here and is
                    // reported as a toast.
                    e.printStackTrace();
                    sendHandlerRequestErrorMessage(e.getMessage());
                }
            }
        });

    }

    @OnClick(R.id.about_ll_protocol)
    public void protocol() {
        // 点击系统约
        Intent intent = new Intent(this, ProtocolActivity.class);
        startActivity(intent);
    }

    /**
     * Looks up this app's own package with no flags; on NameNotFoundException it logs the
     * exception and returns null.
     */
    private PackageInfo getPackageInfo() {
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Replaced each time an update is offered; the dialog's own listener dismisses it through this
     * field.
     */
    private CustomDialogFragment customDialogFragment;
    private LoadingDialogFragment loadingDialogFragment;
}
