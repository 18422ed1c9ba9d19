/*
 * Robolectric tests that drive the app's inbox, chat, background-message and comment-notice
 * screens against the local HTTP and XMPP servers that TestEnv starts. Each test seeds users,
 * products and messages through the server's PHP endpoints and opens activities. It then polls
 * with TestEnv.waitFor until asynchronous work lands, and checks views, server-side sessions, XMPP
 * packets caught from a seller's connection, or the posted notification. setUp brings both servers
 * up before every test and tearDown calls stopIm after it. The private helpers seed a message the
 * way the app sends one, read a user's session list or one session's history, and read the app's
 * notification.
 */
package com.calmetix.market;

import static com.calmetix.market.TestEnv.click;
import static com.calmetix.market.TestEnv.confirm;
import static com.calmetix.market.TestEnv.inbox;
import static com.calmetix.market.TestEnv.layout;
import static com.calmetix.market.TestEnv.list;
import static com.calmetix.market.TestEnv.newUser;
import static com.calmetix.market.TestEnv.next;
import static com.calmetix.market.TestEnv.openChat;
import static com.calmetix.market.TestEnv.peer;
import static com.calmetix.market.TestEnv.publishWithPhoto;
import static com.calmetix.market.TestEnv.received;
import static com.calmetix.market.TestEnv.resetStatics;
import static com.calmetix.market.TestEnv.start;
import static com.calmetix.market.TestEnv.startIm;
import static com.calmetix.market.TestEnv.stopIm;
import static com.calmetix.market.TestEnv.text;
import static com.calmetix.market.TestEnv.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.calmetix.market.common.volley.VolleyUtils;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.entitiy.MessageEvent;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.service.IMService;
import com.calmetix.market.ui.ChatActivity;
import com.calmetix.market.ui.LoginActivity;
import com.calmetix.market.ui.MainActivity;
import com.calmetix.market.ui.ProductDetailActivity;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Jobs 30-32 and 15's XMPP notice: message inbox, chat with a seller, messages received in the background, a comment's
 * notice to the seller (XMPP on prosody). */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * Runs before every test; newUser, login, peer and publishWithPhoto in the tests all need both
     * servers running.
     */
    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        TestEnv.startXmpp();
        resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including those that never called startIm.
        stopIm();
    }

    // job 30: sessions with unread counts; open a chat, open a comment thread (marked read), delete a session
    @Test
    public void inboxListsOpensAndDeletesSessions() throws Exception {
        String seller = newUser(), commenter = newUser();
        User user = TestEnv.login();
        String me = user.id;
        // Ownership decides the roles: theirs belongs to the seller, so the logged-in user is the
        // buyer in that chat, while mine belongs to the user, so the comment on it lands in the
        // user's own inbox.
        Product theirs = publishWithPhoto(seller, "Lamp", 30), mine = publishWithPhoto(me, "Desk", 80);
        // With no peer this only stores the message through message_defer.php; nothing travels
        // over XMPP.
        send(null, seller, user, theirs, 1, "Hello");
        // The session string joins the product id, the other party's id and a type digit: 2 here
        // for a comment, where chat sessions in chatSendsTextToSeller end in 1.
        TestEnv.call("product/product_comment.php?product_id=" + mine.id + "&user_id=" + commenter + "&content=Nice&accept_id="
                + me + "&session=" + mine.id + commenter + "2", null);

        MainActivity main = start(MainActivity.class, null);
        click(main.findViewById(R.id.main_btn_message));
        TestEnv.waitFor(() -> main.findViewById(R.id.message_rv) != null);
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.message_rv);
        // Two rows are expected: the seeded chat session and the comment session.
        TestEnv.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        layout(rv);
        // The assertions fix the order: the comment session sits at position 0 and the chat
        // session at position 1.
        View comment = rv.findViewHolderForAdapterPosition(0).itemView, chatItem = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("1", text(comment, R.id.item_message_tv_unread_count));
        assertEquals("Hello", text(chatItem, R.id.item_message_tv_content));

        click(chatItem);
        // getNextStartedActivity consumes the recorded intent, so the call after the next click
        // sees only the intent that click started.
        Intent chatIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        assertEquals(seller, ((User) chatIntent.getParcelableExtra("accept_user")).id);
        assertEquals(theirs.id, ((Product) chatIntent.getParcelableExtra("product")).id);

        layout(rv);
        click(rv.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(ProductDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening the comment thread is expected to mark it read on the server, so the session
        // list is polled until its unread count falls from 1 to 0.
        TestEnv.waitFor(() -> sessions(me).optJSONObject(0).optInt("unread") == 0); // the comment thread, marked read

        // A long press on the chat row followed by confirming the dialog deletes that session; the
        // comment session on mine is the only one left.
        rv.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        confirm(main, "custom_dialog");
        TestEnv.waitFor(() -> sessions(me).length() == 1);
        assertEquals(mine.id, sessions(me).optJSONObject(0).optJSONObject("product").optString("id"));
    }

    // job 32: ChatImplement logs in; an arriving message updates the open chat and the inbox, and notifies
    @Test
    public void receivedMessageUpdatesChatAndInboxAndNotifies() throws Exception {
        String seller = newUser();
        User me = TestEnv.login();
        Product product = publishWithPhoto(seller, "Chair", 25);
        // peer is an XMPP connection logged in as the seller; messages sent through it reach the
        // app's account "m" plus the user's id.
        XMPPTCPConnection peer = peer(seller);
        startIm(me.id, peer);
        // A refused login would throw here and fail the test before any message is sent.
        TestEnv.xmpp().login("m" + me.id, "pass1234", "check"); // the app's account has the user's own password, over TLS
        send(null, seller, me, product, 1, "Hello"); // an earlier message, stored only
        MainActivity main = start(MainActivity.class, null);
        click(main.findViewById(R.id.main_btn_message));
        ChatActivity chatScreen = openChat(product, product.user);
        ListView list = (ListView) chatScreen.findViewById(R.id.chat_lv_list);
        // One item equals the stored earlier message; the inbox view must also exist before its
        // adapter is read.
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 1 && main.findViewById(R.id.message_rv) != null);
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.message_rv);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 1);

        // This time a peer is given, so the message is both stored and delivered live over XMPP.
        send(peer, seller, me, product, 1, "Still available");

        TestEnv.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Still available", ((Message) list.getAdapter().getItem(1)).content);
        // The layout runs inside the poll because each adapter update needs binding before the row
        // text can be read.
        TestEnv.waitFor(() -> {
            layout(rv);
            return "Still available".equals(text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.item_message_tv_content));
        });
        TestEnv.waitFor(() -> "Still available".equals(notificationText()));
        // The started activity is recorded on the application's shadow rather than on an
        // activity's, since the pending intent is sent from outside any activity.
        notification().contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // job 31: the history loads; a text goes to message_defer.php, to the seller over XMPP, and into the list
    @Test
    public void chatSendsTextToSeller() throws Exception {
        String seller = newUser();
        User me = TestEnv.login();
        Product product = publishWithPhoto(seller, "Bike", 120);
        // The stored welcome makes the loaded history one item long before anything is typed.
        send(null, seller, me, product, 1, "Welcome");
        XMPPTCPConnection peer = peer(seller);
        // The collector is set up before the app can send, so the outgoing packet cannot slip past
        // it.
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
        // Read as the seller; the session id is product id, buyer id and "1", and index 1 follows
        // the welcome because history comes oldest first.
        JSONArray history = chatOf(seller, product.id + me.id + "1");
        assertEquals(sent.id, history.getJSONObject(1).getString("id"));
        assertEquals("Is it new?", history.getJSONObject(1).getString("content"));
        // A successful send also clears the input field.
        assertEquals("", text(screen, R.id.chat_et_input));
    }

    // job 31: a message that arrives before the chat's history has loaded shows, and the history joins it
    @Test
    public void messageArrivingBeforeHistoryShows() throws Exception {
        String seller = newUser();
        User me = TestEnv.login();
        Product product = publishWithPhoto(seller, "Kettle", 15);
        send(null, seller, me, product, 1, "Welcome");
        VolleyUtils.getRequestQueue().stop(); // a slow network: the history request waits
        ChatActivity screen = openChat(product, product.user);
        // The Message arguments follow the same order as in send: accept user, content, content
        // type, id, product, sender, seconds and a final 1.
        EventBus.getDefault().post(new MessageEvent(0, new Message(me, "Still there?", 1, "1", product, product.user,
                System.currentTimeMillis() / 1000, 1))); // as IMMessageCenter hands on a received message
        // Restarting the queue lets the held history request go out only after the live message is
        // already in the list.
        VolleyUtils.getRequestQueue().start();
        ListView list = (ListView) screen.findViewById(R.id.chat_lv_list);
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 2);
        // The early message keeps index 0; the loaded welcome joins the list after it instead of
        // replacing it.
        assertEquals("Still there?", ((Message) list.getAdapter().getItem(0)).content);
    }

    // job 31, logged out (as after a refused auto-login): no service was bound, so closing the chat unbinds none
    @Test
    public void chatClosesLoggedOut() throws Exception {
        Product product = publishWithPhoto(newUser(), "Vase", 12);
        TestEnv.login();
        // The user is logged in on the server, but the app flag now reads logged out, so
        // ChatActivity does not bind the service.
        MyApplication.mApp.isLogin = false;
        shadowOf(MyApplication.mApp).setUnbindServiceShouldThrowIllegalArgument(true); // as the platform does
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        bundle.putParcelable("accept_user", product.user);
        // The test has no assertion: it passes if destroy completes without calling unbindService,
        // which would throw because of the shadow setting above.
        Robolectric.buildActivity(ChatActivity.class, new Intent().putExtras(bundle)).setup().pause().stop().destroy();
    }

    // job 32: IMService bound before it was ever started (BIND_AUTO_CREATE) hands out its chat; it runs in the foreground,
    // which the platform grants only for a notification id other than 0
    @Test
    public void imServiceBindsBeforeStartInForeground() {
        // The service is only created, never started with a start command.
        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create();
        assertNotEquals(0, shadowOf(service.get()).getLastForegroundNotificationId());
        // Binding after create alone is enough for onBind to hand out the chat interface.
        assertTrue(service.bind().get().onBind(null) instanceof IChatInterface);
    }

    // job 31 rule: an empty text is not sent
    @Test
    public void emptyTextIsNotSent() throws Exception {
        String seller = newUser();
        User me = TestEnv.login();
        Product product = publishWithPhoto(seller, "Sofa", 90);
        ChatActivity screen = openChat(product, product.user);
        click(screen.findViewById(R.id.chat_btn_send));
        // The pause gives a wrongly sent request time to reach the server before the two emptiness
        // checks.
        Thread.sleep(1000);
        TestEnv.waitFor(() -> true);
        assertEquals(0, chatOf(me.id, product.id + me.id + "1").length());
        assertEquals(0, ((ListView) screen.findViewById(R.id.chat_lv_list)).getAdapter().getCount());
    }

    // job 32 rules: order/review messages notify with their own texts; another session's message stays out of the chat
    @Test
    public void orderAndReviewMessagesNotifyWithTheirTexts() throws Exception {
        String seller = newUser();
        User me = TestEnv.login();
        Product product = publishWithPhoto(seller, "Phone", 200), other = publishWithPhoto(seller, "Case", 5);
        XMPPTCPConnection peer = peer(seller);
        startIm(me.id, peer);
        ChatActivity screen = openChat(product, product.user);
        ListView list = (ListView) screen.findViewById(R.id.chat_lv_list);
        Context app = RuntimeEnvironment.getApplication();

        // A content-type 3 order message on a different product, so it belongs to another session
        // than the open chat.
        send(peer, seller, me, other, 3, "10001,1,0");
        TestEnv.waitFor(() -> app.getString(R.string.received_order_message).equals(notificationText()));
        send(peer, seller, me, product, 6, "5.0,Great buyer");
        // A content-type 6 review message in the form score, comma, text, this time on the open
        // chat's product.
        TestEnv.waitFor(() -> app.getString(R.string.received_evaluatioin_message).equals(notificationText()));
        // Only the review joins the open list; the order message earlier stayed out because its
        // session differs.
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(6, ((Message) list.getAdapter().getItem(0)).contentType);
    }

    // job 15: a comment, once product_comment.php answers, goes to the product's owner over XMPP as a type-2 message,
    // also after logging in from the detail screen's own prompt
    @Test
    public void commentReachesSellerOverXmpp() throws Exception {
        // register returns the new user's id, which is later the expected sender of the comment.
        String seller = newUser(), phone = TestEnv.newPhone(), me = TestEnv.register(phone);
        Product product = publishWithPhoto(seller, "Guitar", 70);
        XMPPTCPConnection peer = peer(seller);
        PacketCollector received = inbox(peer);
        ActivityController<ProductDetailActivity> screen = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("product", product)).setup();
        ProductDetailActivity detail = screen.get();
        // Tapping comment while logged out shows the login prompt dialog; confirming it starts
        // LoginActivity, whose intent next() takes.
        click(detail.findViewById(R.id.product_detail_tv_comment));
        confirm(detail, "custom_dialog");
        LoginActivity login = start(LoginActivity.class, next(detail));
        type(login, R.id.login_et_phone, phone);
        type(login, R.id.login_et_password, "pass1234");
        click(login.findViewById(R.id.login_btn_login));
        TestEnv.waitFor(login::isFinishing);
        startIm(me, peer); // the service that LoginActivity starts
        // Cycling the detail screen back to resumed makes it pick up the login done in
        // LoginActivity.
        screen.pause().stop().restart().start().resume();
        click(detail.findViewById(R.id.product_detail_tv_comment));
        type(detail, R.id.product_detail_et_input, "Is it boxed?");
        click(detail.findViewById(R.id.product_detail_btn_send));

        Message comment = received(received);
        // Comments travel as type 2 messages, the same digit that ends a comment session string.
        assertEquals(2, comment.type);
        assertEquals("Is it boxed?", comment.content);
        assertEquals(me, comment.send.id);
        assertEquals(product.id, comment.product.id);
    }

    // ---- helpers ----

    private static JSONArray sessions(String userId) {
        // Fetches the user's message sessions through TestEnv.list as a JSON array.
        return list("message/message_list.php?user_id=" + userId);
    }

    /** The peer sends a message as the app does: message_defer.php, then (with a peer) its JSON over XMPP to m<accept>. */
    private static void send(XMPPTCPConnection peer, String sendId, User accept, Product product, int contentType, String content) throws Exception {
        User sender = new User();
        sender.id = sendId;
        // The id is left null here and filled in from the server's reply below.
        Message m = new Message(accept, content, contentType, null,
                product, sender, System.currentTimeMillis() / 1000, 1);
        // Only the content is URL-encoded because it is free text; the other fields are ids. The
        // session comes from getMessageSessionId, so seeded messages share the app's session
        // format.
        m.id = TestEnv.data(TestEnv.call("message/message_defer.php", "send_id=" + sendId + "&accept_id=" + accept.id
                + "&product_id=" + product.id + "&type=1&content_type=" + contentType + "&content="
                + java.net.URLEncoder.encode(content, "UTF-8") + "&session=" + m.getMessageSessionId())).optString("id");
        // The recipient JID is "m" plus the receiver's id at localhost, and the body is the whole
        // Message as Gson JSON.
        if (peer != null) ChatManager.getInstanceFor(peer).createChat("m" + accept.id + "@localhost", null).sendMessage(new Gson().toJson(m));
    }

    /** The app's notification (NotificationController), or null. */
    private static Notification notification() {
        // The app's notification is looked up with R.string.app_name as its notification id.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.app_name);
    }

    private static String notificationText() {
        // The notification is fetched once for the null check and again to read its text; null
        // means nothing was posted yet.
        return notification() == null ? null : String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** One chat session as the server holds it for a user, oldest first. */
    private static JSONArray chatOf(String userId, String session) {
        // own_count=0 and count=20 ask for up to 20 messages starting at offset 0, more than any
        // test here stores.
        return list("message/message_chat.php?user_id=" + userId + "&session=" + session + "&own_count=0&count=20");
    }
}
