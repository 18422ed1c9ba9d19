/*
 * Sets up process-wide state when the app starts. onCreate publishes the instance through the
 * static mApp and restores the login flag and saved account from preferences. It then initialises
 * the Volley queue, the image cache and Universal Image Loader, starts the IM service, registers a
 * download-completion receiver and requests a single location fix. Other classes read the public
 * fields such as mAccount, isLogin and mLocation directly. stopService and exitApp only stop the
 * IM service if startService actually started it.
 */
package com.calmetix.market;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.calmetix.market.common.ActivityManager;
import com.calmetix.market.common.map.LocationUtils;
import com.calmetix.market.common.map.location.AbsLocationManager;
import com.calmetix.market.common.map.location.LocationInfo;
import com.calmetix.market.common.map.location.LocationManagerFactory;
import com.calmetix.market.common.map.location.MLocationListener;
import com.calmetix.market.common.volley.VolleyUtils;
import com.calmetix.market.common.volley.imageCache.ImageCacheManager;
import com.calmetix.market.entitiy.Account;
import com.calmetix.market.entitiy.Location;
import com.calmetix.market.service.IMService;
import com.calmetix.market.service.receiver.VersionDownloadReceiver;
import com.calmetix.market.utils.CommonUtils;
import com.calmetix.market.utils.LogUtils;
import com.calmetix.market.utils.NetUtils;
import com.calmetix.market.utils.SharedPreferencesUtils;

import java.io.File;

/**
 * 类描述:应用入口
 *
 */
public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * 全局变量
     */
    private Context mContext;
    /**
     * Assigned in onCreate, so it is null until the application has been created.
     */
    public static MyApplication mApp;
    public Account mAccount;//登陆用户信息
    public ActivityManager mActivityManager;
    public boolean isLogin = false;
    /**
     * Stays null until the first location fix arrives, and remains null if GPS was off at startup,
     * so readers must handle null.
     */
    public Location mLocation = null;
    AbsLocationManager mLocationManager;

    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes. This value sets the disk cache size passed to
     * ImageCacheManager and also the maximum size of the LruMemoryCache in initImageLoader.
     */
    private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT =
            Bitmap.CompressFormat.PNG;
    private static int DISK_IMAGECACHE_QUALITY = 100;//PNG is lossless so quality is ignored but must be provided

    /**
     * Non-null only after startService has started IMService. stopService uses it to decide
     * whether there is anything to stop.
     */
    private Intent imServiceIntent;

    private VersionDownloadReceiver versionDownloadReceiver;
    @Override
    public void onCreate() {
        LogUtils.e(TAG,"[onCreate]");
        super.onCreate();
        mApp = this;
        mContext = getApplicationContext();
        // The login flag has to be loaded before startService, because startService only starts
        // the IM service for a logged-in user.
        this.isLogin = SharedPreferencesUtils.isLogined(mContext);
        this.mAccount = SharedPreferencesUtils.readAccount(mContext);
        initialize();
        startService();
        registerReceiver();
        location();

    }

    /**
     * 开启位置服务
     */
    private void location(){
        // Without GPS no location request is made at all.
        if(LocationUtils.isGpsOpen(this.mContext)){
            // The manager is created once and reused if location() runs again.
            if (mLocationManager == null) {
                //开启定位功能
                mLocationManager = LocationManagerFactory.create(mContext, CommonUtils.locationMode(mContext));
            }
            //定位结果监听器
            mLocationManager.setLocationListener(new MLocationListener() {
                @Override
                public void onLocationTimeout() {
                    //关闭定位功能
                    mLocationManager.stop();
                }
                @Override
                public void onLocation(LocationInfo info) {
                    //关闭定位功能
                    mLocationManager.stop();
                    mLocation = new Location();
                    mLocation.latitude = info.getLatitude();
                    mLocation.longitude = info.getLongitude();
                }
            });
            //开始定位
            mLocationManager.start();
        }
    }

    /**
     * IM服务
     */
    public void startService(){
        LogUtils.e(TAG,"[startService]");
        // Both a network connection and a logged-in user are required. Otherwise imServiceIntent
        // stays null.
        if (NetUtils.isConnected(mContext) && this.isLogin) {
            imServiceIntent = new Intent(mContext, IMService.class);
            startService(imServiceIntent);
        }
    }
    public void stopService(){
        LogUtils.e(TAG,"[stopService]");
        if(imServiceIntent!=null){
            stopService(imServiceIntent);
        }
    }

    /**
     * 注册下载完成广播
     */
    private void registerReceiver() {
        versionDownloadReceiver=new VersionDownloadReceiver();
        // DownloadManager sends ACTION_DOWNLOAD_COMPLETE whenever a download finishes.
        // VersionDownloadReceiver handles these broadcasts for the whole app lifetime.
        IntentFilter versionIntentFilter= new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(versionDownloadReceiver,versionIntentFilter);
    }

    /****************************************图片加载******************************************************************/

    /**
     * 初始化
     */
    private void initialize() {
        //初始化
        mActivityManager = new ActivityManager();
        // Volley is set up first, then the image cache, then ImageLoader.
        initRequestQueue();
        createImageCache();
        initImageLoader();
    }

    /**
     * 初始化VolleyUtils(数据请求框架)
     */
    private void initRequestQueue() {
        VolleyUtils.initialize(mContext);
    }

    /**
     * 创建带缓存的ImageLoader
     */
    private void createImageCache() {
        ImageCacheManager.getInstance().init(mContext,
                this.getPackageCodePath(),
                DISK_IMAGECACHE_SIZE,
                DISK_IMAGECACHE_COMPRESS_FORMAT,
                DISK_IMAGECACHE_QUALITY, ImageCacheManager.CacheType.MEMORY);
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(mContext);
        // The memory cache is capped at the 10 MB constant. UnlimitedDiskCache applies no size
        // limit to the files on disk.
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this.mContext)
                .memoryCache(new LruMemoryCache(DISK_IMAGECACHE_SIZE)) //内存缓存
                .diskCache(new UnlimitedDiskCache(cacheDir)) //SD卡上缓存
                .build();
        //全局初始化此配置
        ImageLoader.getInstance().init(imageLoaderConfiguration);
    }

    /**
     * 退出应用
     */
    public void exitApp(){
        // Only the IM service is stopped here. Location and the download receiver are left as they
        // are.
        stopService();
    }
}
