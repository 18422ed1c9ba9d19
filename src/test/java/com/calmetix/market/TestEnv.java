package com.calmetix.market;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.ServiceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.calmetix.market.common.ChatImplement;
import com.calmetix.market.common.NotificationController;
import com.calmetix.market.common.map.location.LocationInfo;
import com.calmetix.market.common.volley.VolleyUtils;
import com.calmetix.market.entitiy.Account;
import com.calmetix.market.entitiy.ImageItem;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.entitiy.PhotoBucket;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.service.IMService;
import com.calmetix.market.ui.ChatActivity;
import com.calmetix.market.ui.ClipActivity;
import com.calmetix.market.ui.PhotosActivity;
import com.calmetix.market.utils.SharedPreferencesUtils;
import com.calmetix.market.utils.UploadFileUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Brings up the stand-ins that the tests and the start talk to (stubs/server, and Debian's prosody with
 * stubs/xmpp), when they aren't running yet, and waits on the main looper for Volley's answers; and the helpers
 * that several test classes share (server data, screens, dialogs, the album, XMPP peers and the IMService host).
 */
public final class TestEnv {
    /**
     * Overridable with -Dmarket.port; startServer passes the same value to the server script, and
     * every URL built here uses it.
     */
    public static final int PORT = Integer.getInteger("market.port", 18090);
    public static final int XMPP_PORT = Integer.getInteger("market.xmpp.port", 15222);
    /** A 1x1 PNG image. */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /** Gson as the app parses server answers (only @Expose fields). */
    private static final Gson APP_GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    /**
     * Filled by xmpp() and emptied only by stopIm, which disconnects each entry.
     */
    private static final List<XMPPTCPConnection> PEERS = new ArrayList<>();
    private static IChatInterface chat;

    private TestEnv() {
    }

    public static void startServer() {
        // Runs the single-file source with the test JVM's own java binary, so no separate build
        // step is needed.
        startProcess(PORT, System.getProperty("java.home") + "/bin/java", "stubs/server/MarketServer.java", String.valueOf(PORT));
    }

    public static void startXmpp() {
        try {
            // Blocks until the script ends, so the certificate exists before prosody starts.
            new ProcessBuilder("sh", "stubs/xmpp/certs.sh").inheritIO().start().waitFor(); // TLS certificate, once
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        startProcess(XMPP_PORT, "prosody", "--config", "stubs/xmpp/prosody.cfg.lua");
    }

    /**
     * Whatever already listens on the port is used as is; only a process started here gets the
     * shutdown hook.
     */
    private static synchronized void startProcess(int port, String... command) {
        if (isOpen(port)) {
            return;
        }
        try {
            // Output and errors are both discarded, so a full pipe can never stall the child.
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Polls every 200 ms for up to 60 s, and fails early if the process exits first.
            long end = System.currentTimeMillis() + 60000;
            while (!isOpen(port)) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("could not start " + command[0] + " on port " + port);
                }
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isOpen(int port) {
        // A successful TCP connect counts as running; the probe socket is closed at once.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Calls the server stand-in directly (to set up what a test starts from); a form body makes it a POST. */
    public static String call(String pathAndQuery, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/market/" + pathAndQuery).openConnection();
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // HttpURLConnection throws here on an error status, so a 4xx or 5xx answer surfaces as
            // IllegalStateException.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A phone number that no test used before. */
    public static String newPhone() {
        // Microseconds modulo 10^10, not zero-padded: nanoTime 123456789012345678 gives
        // "866789012345". Two calls in the same microsecond repeat a number, and values recur
        // every 10^10 µs (about 2.8 hours).
        return "86" + (System.nanoTime() / 1000 % 10000000000L);
    }

    /** Registers a user on the server with the password "pass1234" and returns its id. */
    public static String register(String phone) {
        // optString gives "" when the answer has no id.
        return data(call("user/register.php?phone_number=" + phone + "&password=pass1234", null)).optString("id");
    }

    /** Leaves the app logged in as a new user, as LoginActivity does, and returns the account. */
    public static Account login() {
        String phone = newPhone();
        Account account = new Account(register(phone), phone, "", "pass1234", "");
        SharedPreferencesUtils.writeAccount(MyApplication.mApp, account);
        MyApplication.mApp.mAccount = account;
        MyApplication.mApp.isLogin = true;
        return account;
    }

    /** Publishes a product of that user in category 101 (of parent 1) and returns its id. */
    public static String publish(String userId, String name, int price) {
        // The body is not URL-encoded, so name must not contain '&', '=' or '+'. original_price is
        // twice the price: 50 gives 100.
        return data(call("product/publish_product.php", "user_id=" + userId + "&type_id=10000001&type_parent_id=10000000&name=" + name
                + "&price=" + price + "&original_price=" + (price * 2) + "&desc=As+new&currency=USD&degree=1&photo_size=0")).optString("id");
    }

    /** The "data" object of a server answer. */
    public static JSONObject data(String answer) {
        try {
            // Throws if "data" is missing or not an object; the whole answer becomes the exception
            // message.
            return new JSONObject(answer).getJSONObject("data");
        } catch (JSONException e) {
            throw new IllegalStateException(answer, e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // Each round drains the main looper, then sleeps 20 ms so background threads such as
        // Volley's dispatchers can post their results.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more drain after the condition holds runs whatever was posted along with it.
        idle();
    }


    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From now on the app's requests fail as with no connection (VolleyUtils.initialize gives it the network back). */
    public static void offline() throws Exception {
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError(new ConnectException("Connection refused"));
        }, 1);
        // Without start no dispatcher runs, and requests would stay pending instead of failing.
        queue.start();
        field(VolleyUtils.class, "mRequestQueue").set(null, queue);
    }

    /** Whether every request the app made has had its answer delivered (or its failure). */
    public static boolean settled() {
        try {
            // Volley adds requests to this set and removes them when they finish, after delivery.
            // It locks the set itself, so the read here takes the same lock.
            Set<?> requests = (Set<?>) field(RequestQueue.class, "mCurrentRequests").get(VolleyUtils.getRequestQueue());
            synchronized (requests) {
                return requests.isEmpty();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- server data ----

    /** A registered user's id (a new phone number). */
    public static String newUser() {
        return register(newPhone());
    }

    /** The "data" array of a server answer (a list endpoint). */
    public static JSONArray list(String pathAndQuery) {
        try {
            return new JSONObject(call(pathAndQuery, null)).getJSONArray("data");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The "data" of a server answer, parsed as the app parses it. */
    public static <T> T gson(String pathAndQuery, Type type) {
        try {
            return APP_GSON.fromJson(new JSONObject(call(pathAndQuery, null)).getString("data"), type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Values of a JSON object joined by "|" ("a.b" reads b in object a). */
    public static String fields(JSONObject object, String... keys) {
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            // Only the first and last segments count: "a.b.c" reads c in a. A missing object a
            // throws NullPointerException; a missing key gives "".
            String[] path = key.split("\\.");
            JSONObject at = path.length > 1 ? object.optJSONObject(path[0]) : object;
            values.add(at.optString(path[path.length - 1]));
        }
        // {"id":7,"user":{"name":"x"}} with keys "id", "user.name" gives "7|x".
        return String.join("|", values);
    }

    /** A multipart POST to the server: text fields (a=b&c=d), then the same file under each file field; returns "data". */
    public static JSONObject multipart(String path, String fields, String fileName, byte[] file, String... fileFields) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/market/" + path).openConnection();
            c.setDoOutput(true);
            // The boundary is fixed, so no field value or file may contain "--B0UND".
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B0UND");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (String kv : fields.split("&")) {
                // "a=b" becomes name="a" followed by a blank line and b. Only the first '='
                // splits, empty pieces are skipped, and values are sent verbatim.
                if (!kv.isEmpty()) body.write(("--B0UND\r\nContent-Disposition: form-data; name=\"" + kv.replaceFirst("=", "\"\r\n\r\n") + "\r\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
            for (String f : fileFields) {
                body.write(("--B0UND\r\nContent-Disposition: form-data; name=\"" + f + "\"; filename=\"" + fileName + "\"\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                body.write(file);
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // Closing delimiter; without it the body is an unterminated multipart.
            body.write("--B0UND--\r\n".getBytes(StandardCharsets.UTF_8));
            c.getOutputStream().write(body.toByteArray());
            return data(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A multipart upload to the server stand-in (fields in the query) through the app's own UploadFileUtil. */
    public static String upload(String url, Map<String, File> files) {
        // Progress callbacks are ignored.
        return UploadFileUtil.getInstance().uploadFile(url, files, (done, total) -> { });
    }

    /** Publishes a product with one photo (multipart, as PublishActivity does) and returns it as the app reads it. */
    public static Product publishWithPhoto(String userId, String name, int price) {
        // Multipart values go verbatim, so "As new" keeps its space, where the form body needs
        // "+". photo_size=1 matches the single file field photo_1.
        JSONObject product = multipart("product/publish_product.php", "user_id=" + userId + "&type_id=10000001&type_parent_id=10000000&name="
                + name + "&price=" + price + "&desc=As new&currency=USD&degree=1&photo_size=1", "p.png", PNG, "photo_1");
        // The answer is re-serialized so that the app's @Expose-only Gson maps it.
        return APP_GSON.fromJson(product.toString(), Product.class);
    }

    /** A small real PNG file. */
    public static File pngFile() throws IOException {
        File file = File.createTempFile("photo", ".png");
        // 16x12 RGB with one orange pixel, so the image is not all one colour.
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, 0xff8800);
        ImageIO.write(image, "png", file);
        return file;
    }

    // ---- screens ----

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Idles until the activity has started another one, and returns its intent. */
    public static Intent next(Activity activity) {
        // peek leaves the intent queued; getNext then removes it, so a later call sees the
        // following start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V find(Activity activity, int id) {
        return (V) activity.findViewById(id);
    }

    public static String text(View view, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is absent.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        // Searches the decor view, which also holds views outside the content area.
        return text(activity.getWindow().getDecorView(), id);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view and runs what the click posted (ButterKnife lets the next click through there, one frame later). */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Lays a RecyclerView out (tall enough for all its rows), so that its view holders are bound. */
    public static void layout(RecyclerView rv) {
        // Rows beyond 20000 px stay unbound; findViewHolderForAdapterPosition then returns null
        // and row() throws NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
    }

    public static View row(RecyclerView rv, int position) {
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    // ---- dialogs ----

    /** Waits for the dialog fragment shown under that tag and presses one of its buttons. */
    public static void answer(FragmentActivity activity, String tag, int button) {
        // The fragment can only be found after its posted transaction has run.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        click(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(button));
    }

    /** Presses the confirm button of the app's CustomDialogFragment shown under that tag. */
    public static void confirm(FragmentActivity activity, String tag) {
        answer(activity, tag, R.id.dialog_utils_dialog_confirm);
    }

    /** Taps an entry of the ListDialogFragment shown last. */
    public static void pick(int index) {
        // Idles first so that a dialog show posted just before has happened. An index out of range
        // gives a null child and a NullPointerException.
        idle();
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_ll_container);
        items.getChildAt(index).performClick();
        idle();
    }

    // ---- results of other screens ----

    /** SelectLocationActivity's result. */
    public static Intent location(double latitude, double longitude, String address) {
        LocationInfo info = new LocationInfo(latitude, longitude);
        info.setAddress(address);
        return new Intent().putExtra("locationInfo", info);
    }

    /**
     * The album's answer: PhotosActivity, started with the extras AlbumActivity puts for the album screen's
     * request, picks a real image (AlbumActivity hands its result back unchanged).
     */
    public static Intent photos(Intent album) throws Exception {
        // Only codes 1 and 2 get more than the item click; any other code returns whatever
        // PhotosActivity set.
        int code = album.getIntExtra("operateCode", 0);
        ImageItem item = new ImageItem();
        item.setPhotoPath("file:///" + pngFile().getPath()); // as AlbumUtil lists photos
        PhotoBucket bucket = new PhotoBucket();
        bucket.bucketName = "Camera";
        bucket.photoList = new ArrayList<>(Collections.singletonList(item));
        Bundle extras = new Bundle();
        extras.putInt("operateCode", code);
        extras.putParcelable("photoBucket", bucket);
        if (code == 2) {
            // maxSize is passed on only for code 2.
            extras.putInt("maxSize", album.getIntExtra("maxSize", 0));
        }
        PhotosActivity photos = start(PhotosActivity.class, new Intent().putExtras(extras));
        ((GridView) photos.findViewById(R.id.photos_gv_photos)).performItemClick(null, 0, 0);
        if (code == 2) {
            // performIdentifierAction is false when nothing handles the item, so a missing menu
            // fails here.
            assertTrue(photos.mToolbar.getMenu().performIdentifierAction(R.id.menu_photos_done, 0));
        } else if (code == 1) { // cropped on ClipActivity
            Intent request = next(photos);
            ClipActivity clip = start(ClipActivity.class, request);
            assertTrue(clip.mToolbar.getMenu().performIdentifierAction(R.id.menu_clip_done, 0));
            // Robolectric does not route results between activities, so ClipActivity's result is
            // handed to PhotosActivity by hand.
            shadowOf(photos).receiveResult(request, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        }
        return shadowOf(photos).getResultIntent();
    }

    /** Opens ChatActivity with the extras that ProductDetailActivity puts. */
    public static ChatActivity openChat(Product product, User acceptUser) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        bundle.putParcelable("accept_user", acceptUser);
        return start(ChatActivity.class, new Intent().putExtras(bundle));
    }

    // ---- the host's part ----

    /** The system's SMS service, which SmsManager.divideMessage asks for the subscription. */
    public static void smsService() {
        // asBinder is resolved at call time, after the registration below. Other methods return
        // false, 0 or null by return type: hashCode is 0, equals false, and a method returning
        // long would throw NullPointerException on unboxing.
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? ServiceManager.getService("isms")
                        : method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null);
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
    }

    /** Starts IMService (ChatImplement connects and logs in) and lets bindService reach it (Robolectric starts no services). */
    public static IBinder hostIMService() {
        // flags 0, startId 1.
        IMService service = Robolectric.buildService(IMService.class).create().startCommand(0, 1).get();
        shadowOf(MyApplication.mApp).setComponentNameAndServiceForBindService(
                new ComponentName(MyApplication.mApp, IMService.class), service.onBind(null));
        return service.onBind(null);
    }

    // ---- XMPP ----

    /** Resets what earlier tests leave in this JVM: the XMPP, notification and EventBus singletons (with their screens),
     * and ButterKnife's click debounce, which a click re-enables only in a runnable that the end of a test drops. */
    public static void resetStatics() throws Exception {
        field(NotificationController.class, "mNotificationController").set(null, null);
        // With the field null, EventBus.getDefault() builds a fresh bus without earlier
        // subscribers.
        field(EventBus.class, "defaultInstance").set(null, null);
        field(ChatImplement.class, "mChatImplement").set(null, null);
        field(DebouncingOnClickListener.class, "enabled").set(null, true);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, not inherited ones.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Hosts IMService, then waits till the app's XMPP account is online (as the peer sees it). */
    public static void startIm(String userId, XMPPTCPConnection peer) throws Exception {
        chat = IChatInterface.Stub.asInterface(hostIMService());
        long end = System.currentTimeMillis() + 30000;
        // A ping unanswered within 3 s retries after 200 ms. The deadline is checked only after a
        // failed ping, so the wait can exceed 30 s.
        while (!PingManager.getInstanceFor(peer).ping("m" + userId + "@localhost/Smack", 3000)) {
            assertTrue("the app's XMPP account m" + userId + " is not online", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    public static void stopIm() throws Exception {
        // Goes through the binder from startIm; it disconnects only while connected.
        if (chat != null && chat.isConnect()) chat.disconnect();
        chat = null;
        // Covers every connection from xmpp(), not only those made by peer().
        for (XMPPTCPConnection c : PEERS) c.disconnect();
        PEERS.clear();
    }

    /** The other user, as a plain Smack client: m<id> registered in-band with its own password (TestEnv.register's, as the
     * app does), logged in. */
    public static XMPPTCPConnection peer(String userId) throws Exception {
        XMPPTCPConnection c = xmpp();
        try {
            // Any XMPP error answer is taken as "exists"; a different cause shows up as a login
            // failure.
            AccountManager.getInstance(c).createAccount("m" + userId, "pass1234");
        } catch (XMPPException.XMPPErrorException e) {
            // already registered by an earlier run: same password
        }
        c.login("m" + userId, "pass1234");
        return c;
    }

    /** A connection to the XMPP stand-in over TLS, which it requires (its certificate is in the tests' trust store);
     * stopIm closes it. */
    public static XMPPTCPConnection xmpp() throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("localhost", XMPP_PORT);
        // Connecting fails unless the server offers TLS.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        config.setDebuggerEnabled(false);
        // This is a static Smack setting that puts PLAIN first for every connection in the JVM,
        // the app's included.
        SASLAuthentication.supportSASLMechanism("PLAIN", 0);
        XMPPTCPConnection c = new XMPPTCPConnection(config);
        // Connects without logging in; peer() logs in.
        c.connect();
        // Registered before returning, so stopIm closes it even if the caller fails afterwards.
        PEERS.add(c);
        return c;
    }

    public static PacketCollector inbox(XMPPTCPConnection peer) {
        // Collects only stanzas that arrive after creation, so create it before the app sends
        // anything.
        return peer.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
    }

    /** The next chat message that reaches a peer, as the app's Message (the main looper runs meanwhile); its time is
     * in seconds, as the server's. */
    public static Message received(PacketCollector inbox) {
        // An array, so the lambda can store the stanza.
        org.jivesoftware.smack.packet.Message[] got = {null};
        // pollResult does not block, so waitFor keeps draining the looper and the app's sends
        // proceed.
        waitFor(() -> (got[0] = (org.jivesoftware.smack.packet.Message) inbox.pollResult()) != null);
        // Plain Gson reads every field, unlike APP_GSON; a body that is not JSON throws
        // JsonSyntaxException.
        Message message = new Gson().fromJson(got[0].getBody(), Message.class);
        // Now is about 1.7e9 s, so a time in milliseconds (about 1.7e12) misses the one-day window
        // of 86400 s.
        assertTrue("time in seconds", Math.abs(message.time - System.currentTimeMillis() / 1000) < 86400);
        return message;
    }
}
