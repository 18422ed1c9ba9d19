/*
 * Composes a map-marker bitmap. The background drawable is drawn onto a new ARGB canvas of the
 * same size. The caller's photo is then cut to a circle by createCircleImage and scaled into a
 * square centred horizontally near the top. The passed photo and the intermediate bitmaps are
 * recycled, so only the returned marker stays usable.
 */
package com.calmetix.market.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.calmetix.market.R;

public class BitmapUtil {

    public static Bitmap mapMarker(Resources resources, Bitmap headpicBitmap) {
        //背景
        Bitmap bgBitmap = BitmapFactory.decodeResource(resources,R.drawable.z_map_mark_bg);

        int bgWidth = bgBitmap.getWidth();
        int bgHeight = bgBitmap.getHeight();

        Bitmap newBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);

        //头像
        Bitmap circleHeadpicBitmap = createCircleImage(headpicBitmap, Math.min(headpicBitmap.getWidth(),headpicBitmap.getHeight()));
        // Only this bitmap's size is used, as the square that is 95% of the background width and
        // that the circle is scaled into; it is recycled below.
        Bitmap newHeadpicBitmap = Bitmap.createBitmap((int) (bgWidth * 0.95), (int) (bgWidth * 0.95), headpicBitmap.getConfig());

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bgBitmap, 0, 0, null);

        int left = (newBitmap.getWidth() - newHeadpicBitmap.getWidth()) / 2;
        // The circle is centred within the top 90% of the background height. For example, a
        // 100x120 background gives a 95-pixel square at left (100-95)/2=2 and top (108-95)/2=6.
        int top = ((int) (newBitmap.getHeight() * 0.9) - newHeadpicBitmap.getHeight()) / 2;
        canvas.drawBitmap(circleHeadpicBitmap, null, new Rect(left, top, newHeadpicBitmap.getWidth() + left, newHeadpicBitmap.getHeight() + top), null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // The caller's bitmap is recycled here, so it must not be drawn or reused after this call.
        headpicBitmap.recycle();
        bgBitmap.recycle();
        newHeadpicBitmap.recycle();

        return newBitmap;
    }

    //绘制圆图的方法
    private static Bitmap createCircleImage(Bitmap source, int min) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        //创建输出的bitmap
        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);

        //创建canvas并传入target，以target为画布
        Canvas canvas = new Canvas(target);
        canvas.drawCircle(min/2, min/2, min/2,paint);
        //设置相交模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // SRC_IN keeps source pixels only where the circle was drawn. The source is drawn unscaled
        // at the origin, so for a non-square photo the circle covers its top-left min x min
        // region.
        canvas.drawBitmap(source, 0,0, paint);
        return target;
    }
}
