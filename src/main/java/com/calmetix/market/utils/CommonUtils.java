/*
 * Stateless helpers: MIME lookup by file extension, relative and absolute time text from Unix
 * timestamps in seconds, locale checks for country and currency, a status-label mapping, a
 * foreground-task check and resource lookup by name. Timestamps travel in seconds: getCurrentTime
 * produces them, and toTimeBefore and formatTimestamp multiply by 1000 before calling millisecond
 * APIs.
 */
package com.calmetix.market.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.webkit.MimeTypeMap;

import com.calmetix.market.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommonUtils {

    /**
     * It gets a Mime type from file.
     *
     * @param file
     * @return mime type
     */
    public static String getMimeType(File file) {
        String extenstion = getExtension(file);
        // MimeTypeMap returns null for an extension it does not know, including the empty one.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extenstion);
    }

    /**
     * It gets a extension of file.
     *
     * @param file
     * @return extenstion
     */
    private static String getExtension(File file) {
        String suffix = "";
        String name = file.getName();
        final int idx = name.lastIndexOf(".");
        // Requiring idx > 0 ignores a leading dot, so ".nomedia" gives "" and "a.tar.gz" gives
        // "gz"; a name without a dot also gives "".
        if (idx > 0) {
            suffix = name.substring(idx + 1);
        }
        return suffix;
    }

    public static String toTimeBefore(Context context,long timestamp){
        String ret ;

        // abs makes future timestamps read like past ones, and the largest non-zero unit wins. For
        // 90 minutes ago, elapsed is 5,400,000 ms, day is 0 and hour is 1, giving "1 " plus
        // hour_before. Anything under a minute gives "0 " plus minute_before.
        final long elapsed = new Date().getTime() - (timestamp * 1000L);
        final long day = Math.abs(elapsed) / (24 * 60 * 60 * 1000);
        if (day == 0){
            final long hour = Math.abs(elapsed) / (60 * 60 * 1000);
            if (hour == 0){
                long minute = Math.abs(elapsed) / (60 * 1000);
                ret = minute + " " + context.getResources().getString(R.string.minute_before);
            }else {
                ret = hour + " " + context.getResources().getString(R.string.hour_before);
            }
        }else{
            ret = day + " " + context.getResources().getString(R.string.day_before);
        }
        return ret;
    }

    public static String formatTimestamp(long time){
        // Uses the device's default time zone and locale; a new formatter is built per call
        // because SimpleDateFormat is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
        return formatter.format(time * 1000L);
    }

    public static boolean isChina(Context context){
        return context.getResources().getConfiguration().locale.getCountry().equals("CN");
    }

    public static boolean isEn(Context context,String string){
        final String regex = "^[A-Za-z]+$";
        // Requires one or more ASCII letters and nothing else, so an empty string, spaces or
        // accented letters give false.
        return string.matches(regex);
    }

    public static String locationMode(Context context){
        String mode ;
        // The mode depends only on the locale's country, not on the device's position.
        if (isChina(context)){
            mode = "baidu";
        }else {
            mode = "google";
        }

        return mode;
    }

    public static long getCurrentTime(){
        return System.currentTimeMillis() / 1000;
    }

    /*
     * 任务栈顶部的Activity是否属于本应用
     */
    public static boolean isAppOnTop(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, and the list is assumed to be non-empty.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo info = list.get(0);
        if(info.topActivity.getPackageName().equals("com.calmetix.market")){
            return true;
        }else{
            return false;
        }
    }

    /*
     * 得到交易货币种类 RMB,USD,NT
     */
    public static String moneyType(Context context){
        // Any country other than CN and TW gets USD.
        String type = "USD";
        String country = context.getResources().getConfiguration().locale.getCountry();
        if(country.equals("CN")){
            type= "RMB";
        }else if(country.equals("TW")){
            type= "NT";
        }
        return type;
    }

    /*
    * 列表中状态显示含义
    * */
    public static String getProductStatus(Context context,int levelId){
        // levelId values 1, 2 and 3 map to status_level2, status_level3 and status_level4; every
        // other value, such as 0 or -1, keeps status_level1.
        String str = context.getString(R.string.status_level1);
        switch (levelId){
            case 1:
                str = context.getString(R.string.status_level2);
                break;
            case 2:
                str = context.getString(R.string.status_level3);
                break;
            case 3:
                str = context.getString(R.string.status_level4);
                break;
            default:
                break;
        }
        return str;
    }

    /*
     * 根据资源名字得到resouce id
     */
    public static int getResouceId(Context context,String icon,String type){
        // getIdentifier returns 0 when the package has no resource of that name and type.
        return context.getResources().getIdentifier(icon,type,"com.calmetix.market");
    }

}
