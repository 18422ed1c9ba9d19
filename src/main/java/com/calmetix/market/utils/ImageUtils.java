package com.calmetix.market.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares picked photos for upload.
 */
public class ImageUtils {

    /**
     * Longest side cap in px; the sampling loop and the final scale both aim at it.
     */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Scales a photo down (longest side at most 1280 px), turns it upright by its EXIF orientation
     * and saves it as JPEG in the tmp image folder.
     *
     * @param photoPath file path, may start with "file://"
     * @return path of the saved file, or the original path if the photo could not be decoded
     */
    public static String imageHanlder(Context context, String photoPath) {
        String path = photoPath.startsWith("file://") ? photoPath.substring("file://".length()) : photoPath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are loaded.
        // An undecodable file leaves them at -1, so the loop below stops at once.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles only while the halved size still reaches 1280, e.g. 4000x3000 stops at 2 and
        // decodes 2000x1500. The decoder uses powers of two for inSampleSize.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // The min with 1 means small photos are never enlarged, e.g. 2000x1500 gives 0.64 and
        // 1280x960.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(getRotation(path));
        // createBitmap shifts the rotated result back to the origin, so rotating about (0,0) is
        // enough.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        String outPath = new CachePathUtil().getTmpImagePath() + System.currentTimeMillis() + ".jpg";
        try {
            FileOutputStream fos = new FileOutputStream(outPath);
            result.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            // createBitmap can hand back the source itself, so recycle it only once.
            if (result != bitmap) {
                result.recycle();
            }
            bitmap.recycle();
        }
        return outPath;
    }

    /**
     * Saves a bitmap to a file, as PNG when the path ends with ".png", else as JPEG
     */
    public static void bitmapToFile(Bitmap bitmap, String path) {
        Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(format, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the three plain rotations map to degrees. Mirrored orientations, missing EXIF and read
     * errors all give 0.
     */
    private static int getRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
