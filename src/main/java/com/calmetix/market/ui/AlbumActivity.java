/*
 * Lists the device's photo buckets in a grid and, on a tap, opens PhotosActivity for that bucket
 * in one of four modes given by the "operateCode" extra. AlbumUtil is set up before
 * BaseActivity.onCreate because initData, which that call runs, reads the bucket list from it.
 * Each mode launches with its own request code. For single, multi and chat-single selection, a
 * RESULT_OK from PhotosActivity is passed back unchanged to this activity's caller and this screen
 * closes; view mode forwards nothing.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Bind;

import com.calmetix.market.R;
import com.calmetix.market.adapter.item.PhotoBucketItem;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.abs.CommonAdapter;
import com.calmetix.market.entitiy.PhotoBucket;
import com.calmetix.market.utils.AlbumUtil;

import java.util.List;

public class AlbumActivity extends BaseActivity {

    @Bind(R.id.album_gv_list)
    GridView albumGvList;
    private CommonAdapter commonAdapter;
    private List<PhotoBucket> listBuckets;
    private AlbumUtil albumUtil;

    private int operateCode;
    /**
     * Upper bound on photos in multi mode: 10 unless the launching intent supplies "maxSize".
     */
    private int maxSize = 10;

    /**
     * Values accepted in the "operateCode" extra; any other value makes grid taps do nothing.
     */
    public static final int OPERATE_SINGLE = 1;
    public static final int OPERATE_MULTI = 2;
    public static final int OPERATE_LOOK = 3;
    public static final int OPERATE_CHAT_SINGLE = 4;

    /**
     * Request codes 100 to 103, one per mode, so onActivityResult can tell which launch returned.
     */
    private static final int REQUEST_CODE_HEAD = 100;
    private static final int REQUEST_CODE_PHOTOS = REQUEST_CODE_HEAD + 1;
    private static final int REQUEST_CODE_VIEW = REQUEST_CODE_PHOTOS + 1;
    private static final int REQUEST_CODE_PHOTO = REQUEST_CODE_VIEW + 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because that call reaches initData, which uses
        // albumUtil.
        albumUtil = new AlbumUtil();
        albumUtil.init(getApplicationContext());
        super.onCreate(savedInstanceState, R.layout.activity_album);
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.album);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // Requires the launching intent to carry extras; a missing "operateCode" reads as 0, which
        // matches no mode.
        operateCode = getIntent().getExtras().getInt("operateCode");
        if (getIntent().getExtras().containsKey("maxSize")) {
            maxSize = getIntent().getExtras().getInt("maxSize");
        }
        // The returned list becomes the adapter's data in initView.
        listBuckets = albumUtil.getImagesBucketList(false);
    }

    @Override
    public void initView() {
        // Every cell uses PhotoBucketItem whatever its type.
        commonAdapter = new CommonAdapter(listBuckets) {
            @Override
            protected AdapterItem initItemView(Object type) {
                return new PhotoBucketItem();
            }
        };

        albumGvList.setAdapter(commonAdapter);
    }

    @Override
    public void setEvent() {
        albumGvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("operateCode", operateCode);
                // The tapped bucket travels as a Parcelable together with the mode.
                bundle.putParcelable("photoBucket", (PhotoBucket) commonAdapter.getItem(position));
                if (operateCode == AlbumActivity.OPERATE_SINGLE) {
                    // 选择单张图片
                    Intent intent = new Intent(mContext, PhotosActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_HEAD);
                } else if (operateCode == AlbumActivity.OPERATE_MULTI) {
                    // 选择多张图片，最多maxSize张
                    Intent intent = new Intent(mContext, PhotosActivity.class);
                    // Only multi mode forwards maxSize to PhotosActivity.
                    bundle.putInt("maxSize", maxSize);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_PHOTOS);
                } else if (operateCode == AlbumActivity.OPERATE_LOOK) {
                    Intent intent = new Intent(mContext, PhotosActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_VIEW);
                } else if (operateCode == AlbumActivity.OPERATE_CHAT_SINGLE) {
                    // 聊天中选择单张图片
                    Intent intent = new Intent(mContext, PhotosActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_PHOTO);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code fall through the switch untouched.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_HEAD:
                if (resultCode == RESULT_OK) {
                    // Forwards the picked image's intent unchanged, so the caller sees the same
                    // extras PhotosActivity set.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case REQUEST_CODE_PHOTOS:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            // View mode has no result to forward, and this activity stays open.
            case REQUEST_CODE_VIEW:

                break;
            case REQUEST_CODE_PHOTO:

                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }
}
