/*
 * Runs the chat connection inside a foreground service and hands the chat implementation's binder
 * to any client that binds. Each start command re-fetches the implementation from ChatImplement
 * and connects it if the network is up and it is not already connected. When the service is
 * destroyed, the foreground notification is removed and the connection is closed on a background
 * thread.
 */
package com.calmetix.market.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.calmetix.market.IChatInterface;
import com.calmetix.market.common.ChatImplement;
import com.calmetix.market.utils.LogUtils;
import com.calmetix.market.utils.NetUtils;

public class IMService extends Service {
    public static final String TAG="IMService";
    private IChatInterface mChatImpl;
    @Override
    public void onCreate() {
        LogUtils.e(TAG, "[onCreate]");
        super.onCreate();
        //设置此服务运行在前台
        startForeground(1,new Notification());
        // Obtained here as well as in onStartCommand, so that onBind has a non-null implementation
        // even when the service is only bound and never started.
        mChatImpl = ChatImplement.getInstance(this);
    }

    @Nullable//返回允许访问此服务的IBinder对象
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e(TAG, "[onBind]");
        return mChatImpl.asBinder();
    }


    /**
     * 服务启动时获取聊天实现，网络可用且未连接时建立连接
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e(TAG, "[onStartCommand]");
        mChatImpl = ChatImplement.getInstance(this);
        // Connects only when NetUtils reports a network and the implementation is not already
        // connected; a failed remote call is printed and the service stays running.
        if (NetUtils.isConnected(IMService.this)){
            try {
                if (!mChatImpl.isConnect()){
                    mChatImpl.connect();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // With START_REDELIVER_INTENT, Android restarts the service after killing its process and
        // redelivers the last intent, so the connect check above runs again.
        return START_REDELIVER_INTENT;
    }

    /**
     * 解绑时调用
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.e(TAG, "[onUnbind]");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtils.e(TAG, "[onDestroy]");
        stopForeground(true);
        // The disconnect runs on its own thread, so onDestroy does not wait for it and may return
        // before the connection is closed.
        new Thread(){
            @Override
            public void run() {
                try {
                    if (mChatImpl!=null&& mChatImpl.isConnect())
                        mChatImpl.disconnect();//服务销毁时断开连接
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        super.onDestroy();
    }
}
