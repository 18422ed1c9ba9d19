/*
 * Base for the app's screens. Subclasses call the two-argument onCreate with a layout, which sets
 * the content, registers the activity with the application's activity manager, binds views, and
 * then calls initData, initToolbar, initView, setEvent and loadData in that order. Subclasses
 * override only the hooks they need. sendHandlerRequestErrorMessage posts an error through
 * mHandler, which shows it as a toast. onDestroy unbinds the views and unregisters the activity.
 */
package com.calmetix.market.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.calmetix.market.MyApplication;
import com.calmetix.market.R;
import com.calmetix.market.utils.ToastUtil;

/**
 * 项目基础Activity
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 通用请求结果
     */
    public static final int HANDLER_REQUEST_SUCCESS = 1000;
    public static final int HANDLER_REQUEST_ERROR = 1001;


    /**
     * Static, so it holds the simple class name of the most recently created activity rather than
     * one name per instance.
     */
    public static String TAG;
    /**
     * 上下文环境
     */
    public Context mContext;
    /**
     * ToolBar
     */
    public Toolbar mToolbar;

    /**
     * 设置布局并依次调用各初始化方法，页面内容由子类重写处理
     */
    public final void onCreate(Bundle savedInstanceState, int layoutId) {
        // Declared final and with an extra parameter, so it does not override the framework
        // onCreate; each subclass must call it from its own onCreate.
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        TAG = this.getClass().getSimpleName();
        mContext = this;
        // 关闭全部Activity时使用
        MyApplication.mApp.mActivityManager.addActivity(this);
        // 绑定View
        ButterKnife.bind(this);

        initData();
        initToolbar();
        initView();
        setEvent();
        loadData();
    }


    /**
     * 初始化数据
     */
    public void initData() {
    }


    /**
     * Finds R.id.tool_actionbar on the first call, clears its title, installs it as the action bar
     * and caches it. It returns null if the layout has no such view.
     */
    public Toolbar getmToolbar() {
        if (mToolbar == null) {
            mToolbar = (Toolbar) findViewById(R.id.tool_actionbar);
            if (mToolbar != null) {
                mToolbar.setTitle("");
                setSupportActionBar(mToolbar);
            }
        }
        return mToolbar;
    }

    /**
     * 初始化View
     */
    public void initView() {
    }

    /**
     * 设置事件
     */
    public void setEvent() {
    }

    /**
     * 设置Toolbar
     */
    public void initToolbar() {
    }

    /**
     * 加载数据
     */
    public void loadData() {
    }

    @Override
    public void onClick(View v) {

    }

    /*
     * Handler
     */
    @SuppressLint("HandlerLeak")
    public class BaseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REQUEST_ERROR:
                    // Reads the text stored under "error_info" by sendHandlerRequestErrorMessage.
                    ToastUtil.showToast(mContext, msg.getData().getString("error_info"));
                    break;
                case HANDLER_REQUEST_SUCCESS:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the no-argument Handler constructor, so messages are delivered on the looper of the
     * thread that constructs the activity.
     */
    public Handler mHandler = new BaseHandler();


    public void sendHandlerRequestErrorMessage(String error_msg) {
        Message msg = new Message();
        msg.what = HANDLER_REQUEST_ERROR;
        Bundle bundle = new Bundle();
        bundle.putString("error_info", error_msg);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound fields and drops the activity from the application's list, pairing the
        // registration done in onCreate.
        ButterKnife.unbind(this);
        MyApplication.mApp.mActivityManager.removeActivity(this);
    }
}
