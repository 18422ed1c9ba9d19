/*
 * Shows short toasts through one cached Toast. When the same application context calls again, the
 * existing toast gets the new text and is shown again, so a quick run of messages replaces the
 * visible text instead of queueing one toast per call.
 */
package com.calmetix.market.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    private static Context mContext;
    private static Toast mToast;

    public static void showToast(Context mContext ,int rId){
        mContext = mContext.getApplicationContext(); // a finished activity is not kept
        // The parameter shadows the static field, hence the ToastUtil. prefix wherever the field
        // is meant.
        if (ToastUtil.mContext == mContext && mToast != null){
            mToast.setText(rId);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }else {
            ToastUtil.mContext = mContext;
            ToastUtil.mToast = Toast.makeText(ToastUtil.mContext, rId, Toast.LENGTH_SHORT);
            // Placed at the bottom, raised by 100 pixels.
            ToastUtil.mToast.setGravity(Gravity.BOTTOM,0,100);
        }
        mToast.show();
    }

    public static void showToast(Context mContext ,String msg){
        mContext = mContext.getApplicationContext(); // a finished activity is not kept

        if (ToastUtil.mContext == mContext && mToast != null){
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }else {
            ToastUtil.mContext = mContext;
            ToastUtil.mToast = Toast.makeText(ToastUtil.mContext,msg,Toast.LENGTH_SHORT);
            ToastUtil.mToast.setGravity(Gravity.BOTTOM, 0, 100);
        }
        mToast.show();
    }


}
