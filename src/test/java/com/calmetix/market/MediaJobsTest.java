/*
 * Drives the photo-picking screens end to end under Robolectric, against two real PNG photos
 * inserted into the emulated MediaStore before each test. Each test starts AlbumActivity with an
 * operateCode and taps its single bucket. It then builds the activity that the tap requested from
 * the captured intent, because every screen in the chain is created by hand. Results travel back
 * up the chain when one activity's result intent is handed to its caller through receiveResult.
 * The only shared state is the two files a and b, whose paths the assertions compare with what the
 * screens return.
 */
package com.calmetix.market;

import static com.calmetix.market.TestEnv.find;
import static com.calmetix.market.TestEnv.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import com.calmetix.market.entitiy.ImageItem;
import com.calmetix.market.ui.AlbumActivity;
import com.calmetix.market.ui.ClipActivity;
import com.calmetix.market.ui.PhotosActivity;
import com.calmetix.market.ui.PreviewActivity;
import com.calmetix.market.utils.CachePathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * a backs the first inserted row (DATE_ADDED 1) and b the second (DATE_ADDED 2); in the photo
     * grid a shows as cell 0 and b as cell 1, as the tests below expect.
     */
    private File a, b;

    /** Two photos in the device's gallery: rows in MediaStore (Robolectric's media provider) and their files. */
    @Before
    public void photos() throws Exception {
        File[] files = new File[2];
        for (int i = 0; i < 2; i++) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i + ".png");
            row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // Gives the two rows distinct timestamps, 1 and 2.
            row.put(MediaStore.Images.Media.DATE_ADDED, i + 1);
            // Inserting returns the new row's uri, and querying it for DATA yields the file path
            // the provider assigned to the image.
            android.database.Cursor c = MyApplication.mApp.getContentResolver().query(MyApplication.mApp.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            c.moveToFirst();
            files[i] = new File(c.getString(0));
            // The DCIM/Camera directories may not exist yet, and ImageIO cannot write the file
            // without them.
            files[i].getParentFile().mkdirs();
            // A 60x40 black image stored as a real PNG, so code that decodes the photo gets valid
            // data.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", files[i]);
        }
        a = files[0];
        b = files[1];
    }

    private static void clickCell(GridView grid, int position) {
        // A fresh cell view from the adapter stands in for the tapped view; the position doubles
        // as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void menu(Activity a, int itemId) {
        // Idling first lets posted work finish before the toolbar item is fired.
        // performIdentifierAction then runs the item's handler as a tap would.
        idle();
        ((Toolbar) find(a, R.id.tool_actionbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Opens the album's first bucket as AlbumActivity does, and returns the request. */
    private static IntentForResult openBucket(AlbumActivity album) {
        GridView buckets = find(album, R.id.album_gv_list);
        // Both photos share DCIM/Camera, so the album lists exactly one bucket.
        assertEquals(1, buckets.getAdapter().getCount());
        clickCell(buckets, 0);
        // The intent AlbumActivity used to start PhotosActivity for a result; callers build that
        // activity from it themselves.
        return shadowOf(album).getNextStartedActivityForResult();
    }

    // job 38: pick photos (as PublishActivity asks: several, up to maxSize): album -> photos -> "done" -> back to the caller
    @Test
    public void pickPhotosFromAlbum() {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra("operateCode", 2).putExtra("maxSize", 10)).setup().get();
        IntentForResult request = openBucket(album);
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, request.intent).setup().get();
        GridView grid = find(photos, R.id.photos_gv_photos);
        assertEquals(2, grid.getAdapter().getCount());
        clickCell(grid, 1);
        clickCell(grid, 0);
        menu(photos, R.id.menu_photos_done);
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        List<ImageItem> picked = shadowOf(photos).getResultIntent().getExtras().getParcelableArrayList("selectImages");
        assertEquals(List.of("file:///" + b.getPath(), "file:///" + a.getPath()),
                List.of(picked.get(0).getPhotoPath(), picked.get(1).getPhotoPath()));
        // Returning the picker's result to the album makes it finish and pass the same list on to
        // its own caller.
        shadowOf(album).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        assertTrue(album.isFinishing());
        assertEquals(2, shadowOf(album).getResultIntent().getExtras().getParcelableArrayList("selectImages").size());
    }

    // job 38: crop (as UserInfoActivity asks for an avatar): a photo opens ClipActivity, "done" writes the square clip
    @Test
    public void cropPhoto() throws Exception {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, new Intent().putExtra("operateCode", 1)).setup().get();
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, openBucket(album).intent).setup().get();
        clickCell(find(photos, R.id.photos_gv_photos), 0);
        // With operateCode 1, a tap starts ClipActivity for a result instead of toggling a
        // selection.
        IntentForResult request = shadowOf(photos).getNextStartedActivityForResult();
        assertEquals("file:///" + a.getPath(), request.intent.getStringExtra("imgPath"));
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, request.intent).setup().get();
        menu(clip, R.id.menu_clip_done);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        File clipped = new File(shadowOf(clip).getResultIntent().getStringExtra("clipPath"));
        byte[] jpeg = Files.readAllBytes(clipped.toPath());
        // FF D8 is the JPEG start-of-image marker, so the clip is written as a JPEG even though
        // the source is a PNG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The clip result goes back to PhotosActivity, which finishes and passes clipPath on
        // unchanged.
        shadowOf(photos).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        assertTrue(photos.isFinishing());
        assertEquals(clipped.getPath(), shadowOf(photos).getResultIntent().getStringExtra("clipPath"));
    }

    // job 38: preview images (as ExperienceItem opens it, here at the last of three) and save the shown one to the gallery
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore.insertImage decodes the file with ImageDecoder
    public void previewAndSave() throws Exception {
        // Three entries with a repeated, so showIndex 2 opens the last page rather than a distinct
        // image.
        ArrayList<String> images = new ArrayList<>(List.of("file://" + a.getPath(), "file://" + b.getPath(), "file://" + a.getPath()));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra("showIndex", 2).putStringArrayListExtra("showImages", images)).setup().get();
        ViewPager pager = find(preview, R.id.preview_vp_photos);
        assertEquals(3, pager.getAdapter().getCount());
        menu(preview, R.id.menu_preview_save);
        // Saving completes off the test's call, so the test waits until the media-scanner
        // broadcast has been sent.
        TestEnv.waitFor(() -> !shadowOf(MyApplication.mApp).getBroadcastIntents().isEmpty());
        Intent scan = shadowOf(MyApplication.mApp).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        // The saved copy lands in CachePathUtil's image directory, not in the gallery folder of
        // the source file.
        assertEquals(new File(new CachePathUtil().getCacheImagePath()), saved.getParentFile());
        // Byte 1 of the PNG signature is 'P', so the saved file is a PNG.
        assertEquals('P', Files.readAllBytes(saved.toPath())[1]);           // a PNG
    }

    // job 38: look through the album (operateCode 3): a tapped photo opens the preview there, among the bucket's photos
    @Test
    public void previewFromAlbum() {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, new Intent().putExtra("operateCode", 3)).setup().get();
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, openBucket(album).intent).setup().get();
        clickCell(find(photos, R.id.photos_gv_photos), 1);
        // With operateCode 3, the tap starts PreviewActivity with a plain start rather than for a
        // result.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(photos).getNextStartedActivity()).setup().get();
        ViewPager pager = find(preview, R.id.preview_vp_photos);
        // The pager holds all of the bucket's photos, here 2, and opens on the tapped cell, 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    // the multi-picker refuses more than maxSize photos, and a second tap unselects one
    @Test
    public void pickerStopsAtMaxSize() {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra("operateCode", 2).putExtra("maxSize", 1)).setup().get();
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, openBucket(album).intent).setup().get();
        GridView grid = find(photos, R.id.photos_gv_photos);
        // With maxSize 1: tap 0 selects a, tap 1 is refused while a is held, tap 0 drops a, and
        // tap 1 selects b.
        for (int cell : new int[]{0, 1, 0, 1}) clickCell(grid, cell);       // pick a, refused b, drop a, pick b
        menu(photos, R.id.menu_photos_done);
        List<ImageItem> picked = shadowOf(photos).getResultIntent().getExtras().getParcelableArrayList("selectImages");
        assertEquals(1, picked.size());
        // Only b survives, proving that the refused tap did not sneak into the selection.
        assertEquals("file:///" + b.getPath(), picked.get(0).getPhotoPath());
    }
}
