/*
 * Settings screen whose rows and button are wired to userInfo, about, clear and exit through
 * @OnClick and the generated binder. Each action branches on the shared MyApplication.mApp state:
 * the login flag decides whether the profile or the login screen opens, and which confirmation
 * dialog exit shows. Logging out stops the service, clears the in-memory account and saved
 * preferences, posts event code 1 on the default EventBus (registration posts 2) and closes the
 * screen. Cache clearing runs on a background thread and reports with a toast.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.entitiy.MessageEvent;
import com.calmetix.market.ui.fragment.CustomDialogFragment;
import com.calmetix.market.utils.CachePathUtil;
import com.calmetix.market.utils.SharedPreferencesUtils;
import com.calmetix.market.utils.ToastUtil;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity {
    /**
     * Held in a field so the dialog's own button callback can dismiss it; exit replaces it on
     * every call.
     */
    CustomDialogFragment customDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_setting);
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.my_setting);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 点击头像
     */
    @OnClick(R.id.setting_ll_user)
    public void userInfo() {
        if (MyApplication.mApp.isLogin) {
            Intent intent = new Intent(this, UserInfoActivity.class);
            // Relies on mAccount being set whenever isLogin is true, as both registration and
            // splash login do.
            intent.putExtra("userId", MyApplication.mApp.mAccount.id);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 点击关于
     */
    @OnClick(R.id.setting_ll_about)
    public void about() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * 点击清理缓存
     */
    @OnClick(R.id.setting_ll_clear)
    public void clear() {
        // 清理缓存
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The deletion runs off the main thread; onPostExecute then shows the toast back
                // on the main thread once deletion returns.
                new CachePathUtil().clearTmpCache();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                ToastUtil.showToast(mContext, R.string.toast_cache_clear_done);
            }
        }.execute();
    }

    /**
     * 点击退出登录
     */
    @OnClick(R.id.setting_btn_exit)
    public void exit() {

        if (MyApplication.mApp.isLogin) {
            customDialogFragment = new CustomDialogFragment(mContext, R.string.app_name, R.string.dialog_content_exit, new CustomDialogFragment.OnDialogSelectId() {
                @Override
                public void onClick(int whichButton) {
                    // Only button 0 logs out; any other index just dismisses the dialog.
                    if (whichButton == 0) {
                        // 停止服务
                        MyApplication.mApp.stopService();
                        // The login flag and the account are cleared together, so userInfo never
                        // reads an id from a null account after logout.
                        MyApplication.mApp.isLogin = false;
                        MyApplication.mApp.mAccount = null;
                        // 清除数据
                        SharedPreferencesUtils.clearData(mContext);
                        EventBus.getDefault().post(new MessageEvent(1));
                        finish();
                    }
                    customDialogFragment.dismiss();
                }
            });
            customDialogFragment.setConfirmText(R.string.done);
            customDialogFragment.show(getSupportFragmentManager(), "exit_dialog");
        } else {
            customDialogFragment = new CustomDialogFragment(mContext, R.string.app_name, R.string.unlogin_prompt, new CustomDialogFragment.OnDialogSelectId() {
                @Override
                public void onClick(int whichButton) {
                    // Button 0 here opens LoginActivity and closes settings; in either case the
                    // dialog is dismissed after the choice.
                    if (whichButton == 0) {
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    customDialogFragment.dismiss();
                }
            });
            customDialogFragment.setConfirmText(R.string.go_login);
            customDialogFragment.show(getSupportFragmentManager(), "exit_dialog");
        }
    }
}
