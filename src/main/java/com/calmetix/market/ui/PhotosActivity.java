/*
 * Shows one photo bucket's images in a grid and, depending on the operateCode passed in, does one
 * of four things with a tapped image: sends it to ClipActivity for cropping, toggles it in a
 * multi-select list, opens a preview of the whole bucket, or returns its file path at once.
 * initData must run before initToolbar and initView because they read photoBucket, which it takes
 * from the intent. Results go back to the caller through setResult: the selected list from the
 * done menu item, the crop result as received, a single path, or RESULT_CANCELED on back.
 */
package com.calmetix.market.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Bind;

import com.calmetix.market.R;
import com.calmetix.market.adapter.item.PhotoItem;
import com.calmetix.market.common.adapter.AdapterItem;
import com.calmetix.market.common.adapter.abs.CommonAdapter;
import com.calmetix.market.entitiy.ImageItem;
import com.calmetix.market.entitiy.PhotoBucket;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：图片Activity
 */
public class PhotosActivity extends BaseActivity {

    @Bind(R.id.photos_gv_photos)
    GridView photosGvPhotos;

    /**
     * Tags the crop request so that onActivityResult forwards only crop results.
     */
    private static final int REQUEST_CODE_CLIP = 100;
    private int operateCode;
    private PhotoBucket photoBucket;
    private CommonAdapter commonAdapter;
    /**
     * Stays 0 when the intent has no maxSize, which makes checkItem refuse every new selection.
     */
    private int maxSize;
    /**
     * Kept in tap order and returned as selectImages; it is an ArrayList, which the cast in the
     * done handler relies on.
     */
    private List<ImageItem> selectItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_photos);
        selectItems = new ArrayList<>();
    }

    @Override
    public void initData() {
        // Returning false leaves long presses unconsumed.
        photosGvPhotos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
        operateCode = getIntent().getExtras().getInt("operateCode");
        photoBucket = getIntent().getExtras().getParcelable("photoBucket");
        if (getIntent().getExtras().containsKey("maxSize"))
            maxSize = getIntent().getExtras().getInt("maxSize");
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        // photoBucket is set in initData.
        mToolbar.setTitle(photoBucket.bucketName);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        //多选
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handle = true;
                // Done packs the current selections, which may be none, and returns them with
                // RESULT_OK.
                if (item.getItemId() == R.id.menu_photos_done) {
                    //完成
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putParcelableArrayList("selectImages", (ArrayList<? extends Parcelable>) selectItems);
                    intent.putExtras(b);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Any other item returns false so that other handling can still process it.
                    handle = false;
                }
                return handle;
            }
        });
    }

    @Override
    public void initView() {
        photosGvPhotos.setSelector(new ColorDrawable(Color.TRANSPARENT));//选中时图片不显示选择提示色
        // Backed directly by the bucket's photoList, so checkItem toggles the same ImageItem
        // objects; every cell uses PhotoItem whatever the type.
        commonAdapter = new CommonAdapter(photoBucket.photoList) {
            @Override
            @NonNull
            protected AdapterItem initItemView(Object type) {
                return new PhotoItem();
            }
        };
        photosGvPhotos.setAdapter(commonAdapter);
    }

    @Override
    public void setEvent() {
        photosGvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 1 and 5: crop the image, 2: multi-select, 3: preview, 4: return the chosen path
                if (operateCode == AlbumActivity.OPERATE_SINGLE || operateCode == 5) {
                    // The crop screen is opened for a result, and onActivityResult then passes its
                    // data straight back to this screen's caller.
                    Bundle bundle = new Bundle();
                    bundle.putInt("operateCode", operateCode);
                    bundle.putString("imgPath", ((ImageItem) commonAdapter.getItem(position)).getPhotoPath());
                    Intent intent = new Intent(PhotosActivity.this, ClipActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_CLIP);
                } else if (operateCode == AlbumActivity.OPERATE_MULTI) {
                    checkItem(position);
                } else if (operateCode == AlbumActivity.OPERATE_LOOK) {
                    // The preview receives every path in the bucket plus the tapped position, and
                    // this screen does not wait for a result from it.
                    Bundle bundle = new Bundle();
                    bundle.putInt("showIndex", position);
                    ArrayList<String> showImages = new ArrayList<>();
                    for (ImageItem item : photoBucket.photoList)
                        showImages.add(item.getPhotoPath());
                    bundle.putStringArrayList("showImages", showImages);
                    Intent intent = new Intent(mContext, PreviewActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (operateCode == AlbumActivity.OPERATE_CHAT_SINGLE) {
                    String file_path = ((ImageItem) commonAdapter.getItem(position)).getPhotoPath().replace("file:///", "");
                    Intent intent  =  new Intent();
                    intent.putExtra("imgPath", file_path);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Marks the result as cancelled before passing the key on to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode)
            setResult(Activity.RESULT_CANCELED);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //图片剪切返回
        if (requestCode == REQUEST_CODE_CLIP && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning false shows no menu, so the done item exists only in multi-select mode.
        if (operateCode != AlbumActivity.OPERATE_MULTI)
            return false;
        getMenuInflater().inflate(R.menu.menu_photos, menu);
        return true;
    }

    /**
     * 图片选择
     *
     * @param position
     */
    private void checkItem(int position) {
        // Tapping a selected item deselects it, and tapping any other item adds it unless the
        // count already equals maxSize. With maxSize 3 and three items chosen, a fourth tap
        // changes nothing until one is deselected.
        List<ImageItem> items = commonAdapter.getData();
        ImageItem item = items.get(position);
        if (item.isSelect()) {
            selectItems.remove(item);
            item.setSelect(false);
        } else {
            if (selectItems.size() == maxSize)
                return;
            item.setSelect(true);
            selectItems.add(item);
        }
        // Passing back the same list makes the adapter redraw so that the new select state shows.
        commonAdapter.updateData(items);
    }
}
