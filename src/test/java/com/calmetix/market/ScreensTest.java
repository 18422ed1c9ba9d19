package com.calmetix.market;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.ServiceManager;

import com.android.internal.telephony.ISms;
import com.android.volley.RequestQueue;
import com.calmetix.market.common.volley.VolleyUtils;
import com.calmetix.market.entitiy.Account;
import com.calmetix.market.entitiy.Category;
import com.calmetix.market.entitiy.Order;
import com.calmetix.market.entitiy.PhotoBucket;
import com.calmetix.market.entitiy.Product;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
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
        TestEnv.call("user/user_modify.php", "user_id=" + seller + "&nickname=Seller&bank_name=Bank&name=Sam&bank_account=12345");
        String video = TestEnv.data(multipart("product/upload_video.php", "", "video", "clip.mp4", "not really a video".getBytes()))
                .getString("videoPath");
        multipart("product/publish_product.php", "user_id=" + seller + "&type_id=10000001&type_parent_id=10000000&name=Lamp&price=40"
                + "&original_price=80&desc=As new&currency=USD&degree=1&photo_size=1&video=" + video, "photo_1", "lamp.png", PNG);
        List<Product> products = gson("product/product_list.php?user_id=" + seller
                + "&own_count=0&count=10&data_mode=5&operate_mode=1&type_id=0&latitude=0&longitude=0",
                new TypeToken<List<Product>>() { }.getType());
        Product product = products.get(0);
        String orderId = TestEnv.data(TestEnv.call("order/order_add.php?product_id=" + product.id + "&user_id=" + me.id
                + "&contact_id=&trade_type=1&total_price=" + product.price, null)).getString("id");
        Order order = gson("order/order_info.php?user_id=" + me.id + "&order_id=" + orderId, Order.class);
        File image = new File(app.getCacheDir(), "photo.png");
        Files.write(image.toPath(), PNG);
        smsService();
        PhotoBucket bucket = new PhotoBucket();
        bucket.bucketName = "Camera";
        bucket.photoList = new ArrayList<>();
        ArrayList<String> photos = new ArrayList<>(product.photos);

        List<String> failures = new ArrayList<>();
        ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo screen : screens) {
            Class<? extends Activity> type = Class.forName(screen.name).asSubclass(Activity.class);
            Intent intent = new Intent(app, type);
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
                    intent.putExtra("order", order).putExtra("status", 4);
                    break;
                case "ChatActivity": // ProductDetailActivity
                    intent.putExtra("product", product).putExtra("accept_user", product.user);
                    break;
                case "OrderActivity": // ChatActivity
                case "ProductDetailActivity": // ProductItem
                case "ProductPreviewActivity": // ProductDetailActivity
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
                case "PublishActivity": // a new product; MainActivity puts no extras (see the report)
                    intent.putExtra("edit_mode", 0);
                    break;
                default:
                    break;
            }
            RequestQueue network = VolleyUtils.getRequestQueue();
            try {
                network.stop(); // the server answers after the screen's first frame, as on a device
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                network.start();
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(30);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                controller.pause().stop().destroy();
            } catch (Throwable e) {
                failures.add(type.getSimpleName() + ": " + e);
                e.printStackTrace();
            } finally {
                network.start();
            }
        }
        assertTrue("screens that did not open: " + failures, failures.isEmpty());
        assertTrue(screens.length > 30);
    }

    /** The host's part: the system's SMS service, which SmsManager.divideMessage asks for the subscription. */
    static void smsService() {
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? ServiceManager.getService("isms")
                        : method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null);
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
    }

    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /** A multipart POST (text fields, then one file) to the server, as the app's uploads send it. */
    static String multipart(String path, String form, String fileField, String fileName, byte[] file) throws IOException {
        String boundary = "----test" + System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + TestEnv.PORT + "/market/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        StringBuilder head = new StringBuilder();
        for (String field : form.isEmpty() ? new String[0] : form.split("&")) {
            String[] kv = field.split("=", 2);
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(kv[0])
                    .append("\"\r\n\r\n").append(kv[1]).append("\r\n");
        }
        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fileField)
                .append("\"; filename=\"").append(fileName).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(file);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static <T> T gson(String pathAndQuery, Type type) throws Exception {
        String data = new org.json.JSONObject(TestEnv.call(pathAndQuery, null)).getString("data");
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(data, type);
    }
}
