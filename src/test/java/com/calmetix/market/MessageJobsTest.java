package com.calmetix.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetix.market.common.ChatImplement;
import com.calmetix.market.common.NotificationController;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.service.IMService;
import com.calmetix.market.ui.ChatActivity;
import com.calmetix.market.ui.MainActivity;
import com.calmetix.market.ui.ProductDetailActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Jobs 30-32: message inbox, chat with a seller, messages received in the background (XMPP on prosody). */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    static final List<XMPPTCPConnection> PEERS = new ArrayList<>();
    static IChatInterface chat;

    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        TestEnv.startXmpp();
        resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        stopIm();
    }

    // job 30: sessions with unread counts; open a chat, open a comment thread (marked read), delete a session
    @Test
    public void inboxListsOpensAndDeletesSessions() throws Exception {
        String seller = user(), commenter = user();
        User user = TestEnv.login();
        String me = user.id;
        Product theirs = publish(seller, "Lamp", 30), mine = publish(me, "Desk", 80);
        send(null, seller, user, theirs, 1, "Hello");
        TestEnv.call("product/product_comment.php?product_id=" + mine.id + "&user_id=" + commenter + "&content=Nice&accept_id="
                + me + "&session=" + mine.id + commenter + "2", null);

        MainActivity main = start(MainActivity.class, null);
        click(main.findViewById(R.id.main_btn_message));
        TestEnv.waitFor(() -> main.findViewById(R.id.message_rv) != null);
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.message_rv);
        TestEnv.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        layout(rv);
        View comment = rv.findViewHolderForAdapterPosition(0).itemView, chatItem = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("1", text(comment, R.id.item_message_tv_unread_count));
        assertEquals("Hello", text(chatItem, R.id.item_message_tv_content));

        click(chatItem);
        Intent chatIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        assertEquals(seller, ((User) chatIntent.getParcelableExtra("accept_user")).id);
        assertEquals(theirs.id, ((Product) chatIntent.getParcelableExtra("product")).id);

        layout(rv);
        click(rv.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(ProductDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestEnv.waitFor(() -> sessions(me).optJSONObject(0).optInt("unread") == 0); // the comment thread, marked read

        rv.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        confirm(main);
        TestEnv.waitFor(() -> sessions(me).length() == 1);
        assertEquals(mine.id, sessions(me).optJSONObject(0).optJSONObject("product").optString("id"));
    }

    // job 32: ChatImplement logs in; an arriving message updates the open chat and the inbox, and notifies
    @Test
    public void receivedMessageUpdatesChatAndInboxAndNotifies() throws Exception {
        String seller = user();
        User me = TestEnv.login();
        Product product = publish(seller, "Chair", 25);
        XMPPTCPConnection peer = peer(seller);
        startIm(me.id, peer);
        send(null, seller, me, product, 1, "Hello"); // an earlier message, stored only
        MainActivity main = start(MainActivity.class, null);
        click(main.findViewById(R.id.main_btn_message));
        ChatActivity chatScreen = openChat(product, product.user);
        ListView list = (ListView) chatScreen.findViewById(R.id.chat_lv_list);
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 1 && main.findViewById(R.id.message_rv) != null);
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.message_rv);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 1);

        send(peer, seller, me, product, 1, "Still available");

        TestEnv.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Still available", ((Message) list.getAdapter().getItem(1)).content);
        TestEnv.waitFor(() -> {
            layout(rv);
            return "Still available".equals(text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.item_message_tv_content));
        });
        TestEnv.waitFor(() -> "Still available".equals(notificationText()));
        notification().contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // job 31: the history loads; a text goes to message_defer.php, to the seller over XMPP, and into the list
    @Test
    public void chatSendsTextToSeller() throws Exception {
        String seller = user();
        User me = TestEnv.login();
        Product product = publish(seller, "Bike", 120);
        send(null, seller, me, product, 1, "Welcome");
        XMPPTCPConnection peer = peer(seller);
        PacketCollector received = inbox(peer);
        startIm(me.id, peer);
        ChatActivity screen = openChat(product, product.user);
        ListView list = (ListView) screen.findViewById(R.id.chat_lv_list);
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 1);

        type(screen, R.id.chat_et_input, "Is it new?");
        click(screen.findViewById(R.id.chat_btn_send));
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 2);

        Message sent = received(received);
        assertEquals("Is it new?", sent.content);
        assertEquals(me.id, sent.send.id);
        assertEquals(product.id, sent.product.id);
        JSONArray history = chatOf(seller, product.id + me.id + "1");
        assertEquals(sent.id, history.getJSONObject(1).getString("id"));
        assertEquals("Is it new?", history.getJSONObject(1).getString("content"));
        assertEquals("", text(screen, R.id.chat_et_input));
    }

    // job 31 rule: an empty text is not sent
    @Test
    public void emptyTextIsNotSent() throws Exception {
        String seller = user();
        User me = TestEnv.login();
        Product product = publish(seller, "Sofa", 90);
        ChatActivity screen = openChat(product, product.user);
        click(screen.findViewById(R.id.chat_btn_send));
        Thread.sleep(1000);
        TestEnv.waitFor(() -> true);
        assertEquals(0, chatOf(me.id, product.id + me.id + "1").length());
        assertEquals(0, ((ListView) screen.findViewById(R.id.chat_lv_list)).getAdapter().getCount());
    }

    // job 32 rules: order/review messages notify with their own texts; another session's message stays out of the chat
    @Test
    public void orderAndReviewMessagesNotifyWithTheirTexts() throws Exception {
        String seller = user();
        User me = TestEnv.login();
        Product product = publish(seller, "Phone", 200), other = publish(seller, "Case", 5);
        XMPPTCPConnection peer = peer(seller);
        startIm(me.id, peer);
        ChatActivity screen = openChat(product, product.user);
        ListView list = (ListView) screen.findViewById(R.id.chat_lv_list);
        Context app = RuntimeEnvironment.getApplication();

        send(peer, seller, me, other, 3, "10001,1,0");
        TestEnv.waitFor(() -> app.getString(R.string.received_order_message).equals(notificationText()));
        send(peer, seller, me, product, 6, "5.0,Great buyer");
        TestEnv.waitFor(() -> app.getString(R.string.received_evaluatioin_message).equals(notificationText()));
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(6, ((Message) list.getAdapter().getItem(0)).contentType);
    }

    // ---- shared with OrderJobsTest ----

    /** Resets what earlier tests leave in this JVM: the XMPP, notification and EventBus singletons (with their screens),
     * and ButterKnife's click debounce, which a click re-enables only in a runnable that the end of a test drops. */
    static void resetStatics() throws Exception {
        field(NotificationController.class, "mNotificationController").set(null, null);
        field(EventBus.class, "defaultInstance").set(null, null);
        field(ChatImplement.class, "mChatImplement").set(null, null);
        field(DebouncingOnClickListener.class, "enabled").set(null, true);
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static String user() {
        return TestEnv.register(TestEnv.newPhone());
    }

    static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view and runs what the click posted (ButterKnife lets the next click through there, one frame later). */
    static void click(View view) {
        view.performClick();
        TestEnv.waitFor(() -> true);
    }

    /** Presses the confirm button of the app's CustomDialogFragment. */
    static void confirm(FragmentActivity activity) {
        TestEnv.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("custom_dialog") != null);
        click(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("custom_dialog")).getDialog()
                .findViewById(R.id.dialog_utils_dialog_confirm));
    }

    /** Publishes a product with one photo (multipart, as PublishActivity does) and returns it as the app reads it. */
    static Product publish(String userId, String name, int price) {
        String b = "----b" + System.nanoTime(), part = "--" + b + "\r\nContent-Disposition: form-data; name=";
        StringBuilder form = new StringBuilder();
        String[] kv = {"user_id", userId, "type_id", "10000001", "type_parent_id", "10000000", "name", name, "price", "" + price,
                "desc", "As new", "currency", "USD", "degree", "1", "photo_size", "1"};
        for (int i = 0; i < kv.length; i += 2) form.append(part).append('"').append(kv[i]).append("\"\r\n\r\n").append(kv[i + 1]).append("\r\n");
        form.append(part).append("\"photo_1\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestEnv.PORT + "/market/product/publish_product.php").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
                out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(TestEnv.data(answer).toString(), Product.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The "data" array of a server answer (a list endpoint). */
    static JSONArray list(String pathAndQuery) {
        try {
            return new JSONObject(TestEnv.call(pathAndQuery, null)).getJSONArray("data");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray sessions(String userId) {
        return list("message/message_list.php?user_id=" + userId);
    }

    /** Opens ChatActivity with the extras that ProductDetailActivity puts. */
    static ChatActivity openChat(Product product, User acceptUser) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        bundle.putParcelable("accept_user", acceptUser);
        return start(ChatActivity.class, new Intent().putExtras(bundle));
    }

    /** The host's part: starts IMService (ChatImplement connects and logs in), lets bindService reach it, waits till online. */
    static void startIm(String userId, XMPPTCPConnection peer) throws Exception {
        IMService service = Robolectric.buildService(IMService.class).create().startCommand(0, 1).get();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class), service.onBind(null));
        chat = IChatInterface.Stub.asInterface(service.onBind(null));
        long end = System.currentTimeMillis() + 30000;
        while (!PingManager.getInstanceFor(peer).ping("m" + userId + "@localhost/Smack", 3000)) {
            assertTrue("the app's XMPP account m" + userId + " is not online", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    static void stopIm() throws Exception {
        if (chat != null && chat.isConnect()) chat.disconnect();
        chat = null;
        for (XMPPTCPConnection c : PEERS) c.disconnect();
        PEERS.clear();
    }

    /** The other user, as a plain Smack client: m<id> registered in-band with ChatImplement's password, logged in. */
    static XMPPTCPConnection peer(String userId) throws Exception {
        String password = (String) field(ChatImplement.class, "DEFAULT_PWD").get(null);
        ConnectionConfiguration config = new ConnectionConfiguration("localhost", TestEnv.XMPP_PORT);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setDebuggerEnabled(false);
        SASLAuthentication.supportSASLMechanism("PLAIN", 0);
        XMPPTCPConnection c = new XMPPTCPConnection(config);
        c.connect();
        try {
            AccountManager.getInstance(c).createAccount("m" + userId, password);
        } catch (XMPPException.XMPPErrorException e) {
            // already registered by an earlier run: same password
        }
        c.login("m" + userId, password);
        PEERS.add(c);
        return c;
    }

    static PacketCollector inbox(XMPPTCPConnection peer) {
        return peer.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
    }

    /** The next chat message that reaches a peer, as the app's Message (the main looper runs meanwhile). */
    static Message received(PacketCollector inbox) {
        org.jivesoftware.smack.packet.Message[] got = {null};
        TestEnv.waitFor(() -> (got[0] = (org.jivesoftware.smack.packet.Message) inbox.pollResult()) != null);
        return new Gson().fromJson(got[0].getBody(), Message.class);
    }

    /** The peer sends a message as the app does: message_defer.php, then (with a peer) its JSON over XMPP to m<accept>. */
    static void send(XMPPTCPConnection peer, String sendId, User accept, Product product, int contentType, String content) throws Exception {
        User sender = new User();
        sender.id = sendId;
        Message m = new Message(accept, content, contentType, null,
                product, sender, System.currentTimeMillis(), 1);
        m.id = TestEnv.data(TestEnv.call("message/message_defer.php", "send_id=" + sendId + "&accept_id=" + accept.id
                + "&product_id=" + product.id + "&type=1&content_type=" + contentType + "&content="
                + java.net.URLEncoder.encode(content, "UTF-8") + "&session=" + m.getMessageSessionId())).optString("id");
        if (peer != null) ChatManager.getInstanceFor(peer).createChat("m" + accept.id + "@localhost", null).sendMessage(new Gson().toJson(m));
    }

    /** The app's notification (NotificationController), or null. */
    static Notification notification() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.app_name);
    }

    static String notificationText() {
        return notification() == null ? null : String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** One chat session as the server holds it for a user, oldest first. */
    static JSONArray chatOf(String userId, String session) {
        return list("message/message_chat.php?user_id=" + userId + "&session=" + session + "&own_count=0&count=20");
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
    }
}
