/*
 * Lets the user crop an image and returns the cropped copy to the caller as a file path. initData
 * loads the image named by the imgPath extra into the ClipImageView. The done menu item clips it,
 * writes it as a JPEG in the temporary image folder, and returns its path under clipPath with
 * RESULT_OK. The navigation icon and the back key end the screen with RESULT_CANCELED.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.market.R;
import com.calmetix.market.utils.CachePathUtil;
import com.calmetix.market.utils.ImageLoaderUtil;
import com.calmetix.market.widget.clip.ClipImageView;
import com.calmetix.market.widget.clip.ClipView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClipActivity extends BaseActivity{

    @Bind(R.id.clip_civ_image)
    ClipImageView clipCivImage;
    @Bind(R.id.clip_cv_clip)
    ClipView clipCvClip;

     // 传入的图片地址
    private String imgPath = "";
    // 返回的图片地址
    private String clipPath = "";
    /**
     * True when the caller passed AlbumActivity.OPERATE_SINGLE, which switches the saved JPEG to
     * heavy compression.
     */
    private boolean isHead = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_clip);
    }

    @Override
    public void initData() {
        // Extras must be present because getExtras is dereferenced directly; a missing operateCode
        // reads as 0.
        imgPath = getIntent().getExtras().getString("imgPath");
        int operateCode = getIntent().getExtras().getInt("operateCode");
        if(operateCode == AlbumActivity.OPERATE_SINGLE){
            isHead = true;
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        // loadImageSync blocks the thread running initData until the bitmap is decoded, and
        // clipCivImage must already be bound by Butter Knife.
        Bitmap bitmap = imageLoader.loadImageSync(imgPath, new ImageLoaderUtil().getDisplayOptions());
        clipCivImage.setImageBitmap(bitmap);
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipActivity.this.setResult(RESULT_CANCELED);
                ClipActivity.this.finish();
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.menu_clip_done){
                    Bitmap bitmap = clipCivImage.clip();
                    // The millisecond timestamp gives each save its own file name, so repeated
                    // saves do not overwrite each other unless they fall in the same millisecond.
                    clipPath = new CachePathUtil().getTmpImagePath()+System.currentTimeMillis()+".jpg";
                    File file = new File(clipPath);

                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        // Quality 20 here, against 100 otherwise, trades image detail for a much
                        // smaller file.
                        if(isHead){
                            //头像上传的话 压缩率
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);
                        }else{
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        }

                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ClipActivity.this.finish(); // no clip written: the caller gets RESULT_CANCELED
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        ClipActivity.this.finish();
                        return true;
                    }

                    Intent intent = new Intent();
                    // The caller reads the location of the cropped file from the clipPath extra.
                    intent.putExtra("clipPath", clipPath);
                    ClipActivity.this.setResult(RESULT_OK, intent);
                    ClipActivity.this.finish();
                    return true;
                }
                // Returning false leaves other menu items to other handlers.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Supplies menu_clip_done, which the toolbar listener in initToolbar handles.
        getMenuInflater().inflate(R.menu.menu_clip, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Sets the cancel result before the superclass runs its default back handling, so the
            // caller sees RESULT_CANCELED.
            ClipActivity.this.setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }

}
