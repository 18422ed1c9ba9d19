/*
 * Starts the test server, then logs in a buyer and registers a seller with profile and bank
 * fields. The seller publishes a lamp with one photo and an uploaded video, and the buyer orders
 * it, which yields the product, order, user and category values that screens expect as extras.
 * Every activity the package declares is then launched under Robolectric with the extras its
 * caller puts. The Volley queue is stopped during setup and started afterwards, and the main
 * looper is pumped. Each screen is paused, stopped and destroyed. Anything thrown is collected, so
 * one broken screen does not hide the rest. The test fails if any screen failed, or if 30 or fewer
 * screens were found.
 */
package com.calmetix.market;

import static com.calmetix.market.TestEnv.PNG;
import static com.calmetix.market.TestEnv.gson;
import static com.calmetix.market.TestEnv.multipart;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.calmetix.market.common.volley.VolleyUtils;
import com.calmetix.market.entitiy.Account;
import com.calmetix.market.entitiy.Category;
import com.calmetix.market.entitiy.Order;
import com.calmetix.market.entitiy.PhotoBucket;
import com.calmetix.market.entitiy.Product;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Issue 4: each screen of the manifest opens in Robolectric with the extras that its caller puts. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyManifestScreenOpens() throws Exception {
        TestEnv.startServer();
        MyApplication app = MyApplication.mApp;
        Account me = TestEnv.login();
        String seller = TestEnv.register(TestEnv.newPhone());
        // The seller's profile fields are set through user_modify.php before any screen reads the
        // seller back from the product list.
        TestEnv.call("user/user_modify.php", "user_id=" + seller + "&nickname=Seller&bank_name=Bank&name=Sam&bank_account=12345");
        // The upload answer's videoPath is passed as the video parameter of publish_product.php,
        // so the product read back carries the video and thumb used by VideoPlayActivity's extras.
        String video = multipart("product/upload_video.php", "", "clip.mp4", "not really a video".getBytes(), "video").getString("videoPath");
        multipart("product/publish_product.php", "user_id=" + seller + "&type_id=10000001&type_parent_id=10000000&name=Lamp&price=40"
                + "&original_price=80&desc=As new&currency=USD&degree=1&photo_size=1&video=" + video, "lamp.png", PNG, "photo_1");
        // Queried with the newly registered seller's user_id; that seller has published only the
        // lamp, so products.get(0) is taken as it.
        List<Product> products = gson("product/product_list.php?user_id=" + seller
                + "&own_count=0&count=10&data_mode=5&operate_mode=1&type_id=0&latitude=0&longitude=0",
                new TypeToken<List<Product>>() { }.getType());
        Product product = products.get(0);
        // The order is added for the buyer at the product's own price; only the new id is taken
        // from the answer, and the full Order is fetched by it next.
        String orderId = TestEnv.data(TestEnv.call("order/order_add.php?product_id=" + product.id + "&user_id=" + me.id
                + "&contact_id=&trade_type=1&total_price=" + product.price, null)).getString("id");
        Order order = gson("order/order_info.php?user_id=" + me.id + "&order_id=" + orderId, Order.class);
        // ClipActivity gets a path to a real PNG file in the cache dir, written from the PNG
        // bytes, rather than a name with nothing behind it.
        File image = new File(app.getCacheDir(), "photo.png");
        Files.write(image.toPath(), PNG);
        TestEnv.smsService();
        // PhotosActivity receives this bucket with an empty photo list.
        PhotoBucket bucket = new PhotoBucket();
        bucket.bucketName = "Camera";
        bucket.photoList = new ArrayList<>();
        // The copy is needed because putStringArrayListExtra takes an ArrayList, whatever list
        // type product.photos has.
        ArrayList<String> photos = new ArrayList<>(product.photos);

        List<String> failures = new ArrayList<>();
        // GET_ACTIVITIES fills the activities array from the manifest, so a newly declared screen
        // is tested without editing this list.
        ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo screen : screens) {
            Class<? extends Activity> type = Class.forName(screen.name).asSubclass(Activity.class);
            Intent intent = new Intent(app, type);
            // Each case copies the extras of the caller named in its comment; screens with no case
            // are started with a bare intent.
            switch (type.getSimpleName()) {
                case "AlbumActivity": // PublishActivity
                    intent.putExtra("operateCode", 2).putExtra("maxSize", 9);
                    break;
                case "PhotosActivity": // AlbumActivity
                    intent.putExtra("operateCode", 2).putExtra("maxSize", 9).putExtra("photoBucket", bucket);
                    break;
                case "ClipActivity": // UserInfoActivity
                    intent.putExtra("imgPath", "file:///" + image.getAbsolutePath()).putExtra("operateCode", 1);
                    break;
                case "PreviewActivity": // ExperienceItem
                    intent.putExtra("showIndex", 0).putStringArrayListExtra("showImages", photos);
                    break;
                case "BankActivity": // OrderActivity
                case "FeedbackActivity": // OrderDetailActivity
                    // BankActivity and FeedbackActivity share the same extras: the fetched order
                    // and status 4.
                    intent.putExtra("order", order).putExtra("status", 4);
                    break;
                case "ChatActivity": // ProductDetailActivity
                    intent.putExtra("product", product).putExtra("accept_user", product.user);
                    break;
                case "OrderActivity": // ChatActivity
                case "ProductDetailActivity": // ProductItem
                case "ProductPreviewActivity": // ProductDetailActivity
                    // OrderActivity, ProductDetailActivity and ProductPreviewActivity all get the
                    // product with viewIndex 0.
                    intent.putExtra("product", product).putExtra("viewIndex", 0);
                    break;
                case "ExperienceActivity": // OrderDetailActivity
                    intent.putExtra("product", order.product).putExtra("order_id", order.id);
                    break;
                case "ExperienceListActivity":
                    intent.putExtra("productId", product.id);
                    break;
                case "OrderDetailActivity": // OrderListFragment
                    intent.putExtra("order_id", order.id);
                    break;
                case "ChildCategoryActivity": // CategoryActivity
                    // The first main category from the app's own data; the next case uses the
                    // first child of parent 10000000.
                    intent.putExtra("category", Category.getMainCategory(app).get(0));
                    break;
                case "ProductSearchListActivity": // ChildCategoryActivity
                    intent.putExtra("category", Category.getCategoryByParentId(app, "10000000").get(0));
                    break;
                case "EditAttributeActivity": // UserInfoActivity
                    intent.putExtra("content", "").putExtra("totalLength", 1000).putExtra("titleResourcesID", R.string.user_info_intro);
                    break;
                case "FansManagerActivity": // UserProductsActivity
                    intent.putExtra("type", 1).putExtra("user", product.user);
                    break;
                case "UserProductsActivity": // ProductItem
                    intent.putExtra("user", product.user);
                    break;
                case "OrderManagerActivity": // MainActivity
                    intent.putExtra("type", 1);
                    break;
                case "ProductsActivity": // MainActivity
                    intent.putExtra("dataMode", 2);
                    break;
                case "RegisterActivity": // VerificationActivity
                case "VerificationActivity": // CheckPhoneActivity
                    intent.putExtra("phoneNumber", TestEnv.newPhone());
                    break;
                case "SelectLocationActivity": // ProductDetailActivity
                    intent.putExtra("latitude", 22.5).putExtra("longitude", 114.1).putExtra("user", product.user);
                    break;
                case "UserInfoActivity": // SettingActivity
                    intent.putExtra("userId", me.id);
                    break;
                case "VideoPlayActivity": // ProductDetailActivity
                    intent.putExtra("video", product.video.video).putExtra("thumb", product.video.videoThumb);
                    break;
                // edit_mode 0 opens the form for a new product.
                case "PublishActivity": // a new product; MainActivity puts no extras (see the report)
                    intent.putExtra("edit_mode", 0);
                    break;
                default:
                    break;
            }
            // The shared request queue; stopping it holds back answers so that setup() runs with
            // no network result delivered.
            RequestQueue network = VolleyUtils.getRequestQueue();
            try {
                network.stop(); // the server answers after the screen's first frame, as on a device
                // setup() drives create, start, post-create, resume and visible; an exception in
                // any of them lands in the catch below.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                network.start();
                // Ten rounds of a 30 ms sleep followed by idling the main looper, about 300 ms in
                // all, let answers from the restarted queue be posted to and handled on the main
                // thread.
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(30);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // Tearing down is checked as well, so an exception while pausing, stopping or
                // destroying also counts as a failure.
                controller.pause().stop().destroy();
            } catch (Throwable e) {
                failures.add(type.getSimpleName() + ": " + e);
                e.printStackTrace();
            } finally {
                // Restarting in finally keeps the queue running for the next screen when setup
                // throws before the start call above.
                network.start();
            }
        }
        // The message names each failing screen with its exception text, since the stack traces go
        // only to standard error.
        assertTrue("screens that did not open: " + failures, failures.isEmpty());
        // Guards against an empty or short activity list letting the loop pass without testing
        // anything.
        assertTrue(screens.length > 30);
    }
}
