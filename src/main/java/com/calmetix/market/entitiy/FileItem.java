/*
 * Wraps a local file for upload, holding its path, a form parameter name and the file name taken
 * from the path. getMimeType checks that the file exists before asking CommonUtils for its type,
 * and getData returns the bytes to send.
 */
package com.calmetix.market.entitiy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.calmetix.market.utils.CommonUtils;
import com.calmetix.market.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileItem {
    public String filePath;
    public String fileName;
    public String paramName;
    private String mimeType;

    /**
     * The file name is whatever follows the last '/', so "/sdcard/a/b.jpg" gives "b.jpg". A path
     * with no slash gives lastIndexOf -1, so the whole path is used.
     */
    public FileItem(String filePath, String name) {
        this.filePath = filePath;
        this.paramName = name;
        this.fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
    }

    /**
     * An empty path or a path to a file that does not exist both throw FileNotFoundException;
     * otherwise the looked-up type is also cached in mimeType.
     */
    public String getMimeType() throws FileNotFoundException {
        if (TextUtils.isEmpty(filePath))
            throw new FileNotFoundException();
        File file = new File(filePath);
        if (!file.exists())
            throw new FileNotFoundException();
        mimeType = CommonUtils.getMimeType(file);
        return mimeType;
    }

    /**
     * Files BitmapFactory can decode are re-encoded as JPEG at quality 100, so the bytes can
     * differ from the file on disk. Any other file is copied raw in 1024-byte chunks.
     */
    public byte[] getData() throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
        if (bitmap == null){
            File file = new File(filePath);
            InputStream inStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                baoStream.write(buffer, 0, len);
            }
            inStream.close();
            return baoStream.toByteArray();
        }else{
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baoStream);
            baoStream.close();
        }
        LogUtils.i("thh", "photo bytes:" + baoStream.toByteArray());
        baoStream.close();
        bitmap.recycle();
        return baoStream.toByteArray();
    }
}
