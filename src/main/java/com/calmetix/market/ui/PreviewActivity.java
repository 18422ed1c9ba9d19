/*
 * Shows a swipeable gallery of images passed in through the launching Intent, opening at a chosen
 * page, and lets the user save the visible page to the device. initData reads the list and start
 * index from the extras, and initView needs both to be set before it builds the adapter. Saving
 * copies the current page's drawing cache to a PNG on a worker thread and adds it to the media
 * store. The worker then hands the file path to a main-thread handler, which broadcasts a media
 * scan for it.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;

import com.viewpagerindicator.CirclePageIndicator;
import com.calmetix.market.R;
import com.calmetix.market.ui.adapters.PreviewAdapter;
import com.calmetix.market.utils.CachePathUtil;
import com.calmetix.market.widget.HackyViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PreviewActivity extends BaseActivity {

    @Bind(R.id.preview_vp_photos)
    HackyViewPager previewVpPhotos;
    @Bind(R.id.preview_vp_indicator)
    CirclePageIndicator previewVpIndicator;

    private PreviewAdapter previewAdapter;
    private List<String> mItems;
    private int showIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_preview);
    }

    @Override
    public void initData() {
        // Two extras are expected from the caller: "showIndex" is the page to open at and
        // "showImages" is the list of image strings given to the adapter.
        showIndex = getIntent().getExtras().getInt("showIndex");
        mItems = getIntent().getExtras().getStringArrayList("showImages");
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.preview);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_preview_save) {
                    // The displayed page is found by a view tag equal to its position, so the
                    // adapter must tag pages that way; the bitmap is taken here, before the worker
                    // starts.
                    final Bitmap bitmap = previewVpPhotos.findViewWithTag(previewVpPhotos.getCurrentItem()).getDrawingCache();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The millisecond timestamp gives each save its own file name in
                                // the cache image folder.
                                String fileName = new CachePathUtil().getCacheImagePath() + System.currentTimeMillis() + ".png";
                                FileOutputStream fos = new FileOutputStream(new File(fileName));
                                // PNG is lossless, so the quality value of 100 has no effect on
                                // the output.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                fos.close();
                                MediaStore.Images.Media.insertImage(getContentResolver(), fileName, "Market", "Market image");
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("path", fileName);
                                msg.setData(bundle);
                                // The path goes back through the handler so the scan broadcast is
                                // sent from the main thread; if any step above throws, the error
                                // is only printed and no message is posted.
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        return true;
    }

    /**
     * The handler is created on the main thread, so its messages run there; each message must
     * carry the saved file's path under "path".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + msg.getData().getString("path"))));
        }
    };
    @Override
    public void initView() {
        previewAdapter = new PreviewAdapter(mItems);
        // The adapter has to be set before setCurrentItem, because the pager has no pages to move
        // to until then.
        previewVpPhotos.setAdapter(previewAdapter);
        previewVpPhotos.setCurrentItem(showIndex);
        // The indicator is attached last because it needs the pager to already have its adapter.
        previewVpIndicator.setViewPager(previewVpPhotos);
    }
}
