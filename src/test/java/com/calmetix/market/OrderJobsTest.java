/*
 * Robolectric tests for the order flow: placing an order from chat, managing recipients, the order
 * lists, status changes in the order detail screen and product reviews, all against the local
 * server and XMPP. Static helpers seed contacts, orders, statuses and bank details straight
 * through PHP endpoints and read back order info, order lists and reviews. Each test then checks
 * what the app stored and what reached the other party's XMPP inbox. detail() holds the Volley
 * queue while the detail screen starts, and page() walks the nested fragments of the order manager
 * to reach a status page's list. Order notices are checked in the form order id, status digit,
 * third field, for example "id,1,1" after paying.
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
import static com.calmetix.market.TestEnv.start;
import static com.calmetix.market.TestEnv.startIm;
import static com.calmetix.market.TestEnv.text;
import static com.calmetix.market.TestEnv.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.calmetix.market.common.volley.VolleyUtils;
import com.calmetix.market.entitiy.Contacts;
import com.calmetix.market.entitiy.ImageItem;
import com.calmetix.market.entitiy.Message;
import com.calmetix.market.entitiy.Order;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.ui.AddRecipientsActivity;
import com.calmetix.market.ui.BankActivity;
import com.calmetix.market.ui.ChatActivity;
import com.calmetix.market.ui.ExperienceActivity;
import com.calmetix.market.ui.ExperienceListActivity;
import com.calmetix.market.ui.FeedbackActivity;
import com.calmetix.market.ui.OrderActivity;
import com.calmetix.market.ui.OrderDetailActivity;
import com.calmetix.market.ui.OrderManagerActivity;
import com.calmetix.market.ui.RecipientsActivity;
import com.calmetix.market.utils.CachePathUtil;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Jobs 33-37: place an order, recipients, order lists, order detail and status changes, experience review. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Runs before each test so seeding helpers and screens find both servers running.
     */
    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        TestEnv.startXmpp();
        TestEnv.resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the IM service after every test, whether or not the test called startIm.
        TestEnv.stopIm();
    }

    // job 33: chat's buy button, recipient, bank transfer: order_add.php, an order message to the seller, bank details
    @Test
    public void bankTransferOrderNotifiesSellerAndShowsBank() throws Exception {
        String seller = newUser();
        // Gives the seller bank details (bank name, holder Ann Lee, account 6222001); BankActivity
        // shows these, and OrderDetailActivity shows them in buyerPaysThenCancelsWithReason.
        bank(seller, "Citi");
        User me = TestEnv.login();
        Product product = publishWithPhoto(seller, "Camera", 300);
        // The contact is created on the server first, so it has a server id the saved order can be
        // checked against.
        Contacts contact = contact(me.id, "Bob");
        XMPPTCPConnection peer = peer(seller);
        PacketCollector sellerInbox = inbox(peer);
        startIm(me.id, peer);

        ChatActivity chat = openChat(product, product.user);
        // The buy button starts OrderActivity, and the test starts that activity from the recorded
        // intent.
        click(chat.findViewById(R.id.chat_btn_buy));
        OrderActivity order = start(OrderActivity.class, shadowOf(chat).getNextStartedActivity());
        pick(order, contact);
        click(order.findViewById(R.id.order_btn_bank));

        BankActivity bank = start(BankActivity.class, next(order));
        assertEquals("Citi", text(bank, R.id.bank_tv_bank_name));
        assertEquals("Ann Lee", text(bank, R.id.bank_tv_bank_username));
        assertEquals("6222001", text(bank, R.id.bank_tv_bank_account_number));
        // Status "0" lists orders awaiting payment; the new order is the only one, and tradeType 1
        // marks a bank transfer.
        JSONObject saved = orders(me.id, "0").getJSONObject(0);
        assertEquals(1, saved.getInt("tradeType"));
        assertEquals(contact.id, saved.getJSONObject("contacts").getString("id"));

        Message notice = received(sellerInbox);
        assertEquals(3, notice.contentType);
        // The seller gets a content-type 3 notice in the form order id, ",0", ",1".
        assertEquals(saved.getString("id") + ",0,1", notice.content);
        click(bank.findViewById(R.id.order_btn_transfer_finish));
        // "Transfer finished" starts the next screen with the order's id as order_id.
        assertEquals(saved.getString("id"), shadowOf(bank).getNextStartedActivity().getStringExtra("order_id"));
    }

    // job 33 branch: face-to-face; the "notify the seller" dialog opens the chat with the seller (mended extras)
    @Test
    public void faceToFaceOrderOpensChatWithSeller() throws Exception {
        String seller = newUser();
        User me = TestEnv.login();
        Product product = publishWithPhoto(seller, "Guitar", 150);
        startIm(me.id, peer(seller));
        OrderActivity order = start(OrderActivity.class, new Intent().putExtra("product", product));
        pick(order, contact(me.id, "Amy"));
        // Face-to-face trade stores tradeType 0, as the last assertion checks.
        click(order.findViewById(R.id.order_btn_face_trade));
        confirm(order, "custom_dialog");

        ChatActivity chat = start(ChatActivity.class, next(order));
        ListView list = (ListView) chat.findViewById(R.id.chat_lv_list);
        // The chat history holds the order notice sent while placing the order, so it has one
        // content-type 3 item.
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(3, ((Message) list.getAdapter().getItem(0)).contentType);
        assertEquals(0, orders(me.id, "0").getJSONObject(0).getInt("tradeType"));
    }

    // job 33 rules: no recipient shows its toast; the server's 1011 (seller has no bank details) shows its toast
    @Test
    public void orderNeedsRecipientAndSellerBank() throws Exception {
        String seller = newUser();
        User me = TestEnv.login();
        OrderActivity order = start(OrderActivity.class, new Intent().putExtra("product", publishWithPhoto(seller, "Drone", 400)));
        // No recipient has been picked yet, so the toast appears and nothing is posted.
        click(order.findViewById(R.id.order_btn_face_trade));
        assertEquals(order.getString(R.string.toast_contacts_is_null), ShadowToast.getTextOfLatestToast());

        pick(order, contact(me.id, "Cy"));
        click(order.findViewById(R.id.order_btn_bank));
        // The seller never got bank details, so order_add answers 1011 and the app shows its
        // toast.
        TestEnv.waitFor(() -> order.getString(R.string.toast_seller_not_bank_info).equals(ShadowToast.getTextOfLatestToast()));
        // An empty status filter still returns nothing, so the refused order was not stored.
        assertEquals(0, orders(me.id, "").length());
        TestEnv.offline();                                     // no connection: the waiting dialog goes away
        click(order.findViewById(R.id.order_btn_face_trade));
        TestEnv.waitFor(TestEnv::settled);
        // A null lookup shows the loading dialog was dismissed after the request failed.
        assertNull(order.getSupportFragmentManager().findFragmentByTag("loading_dialog"));
    }

    // job 34: list (contact_list.php), add (contact_add.php; an empty field stops it), return the picked one
    @Test
    public void recipientsListAddAndPick() throws Exception {
        User me = TestEnv.login();
        contact(me.id, "Dan");
        RecipientsActivity recipients = start(RecipientsActivity.class, null);
        ListView list = (ListView) recipients.findViewById(R.id.recipients_lv);
        TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // The toolbar's first menu item opens AddRecipientsActivity.
        menu(recipients);
        Intent addIntent = shadowOf(recipients).getNextStartedActivity();
        AddRecipientsActivity add = start(AddRecipientsActivity.class, addIntent);
        type(add, R.id.add_recipients_et_contacts, "Eve");
        type(add, R.id.add_recipients_et_phone, "5550101");
        // The add screen's save button reuses the id order_btn_bank; with the address empty the
        // form stays open.
        click(add.findViewById(R.id.order_btn_bank)); // no address yet
        assertFalse(add.isFinishing());
        type(add, R.id.add_recipients_et_addressee, "1 Elm St");
        click(add.findViewById(R.id.order_btn_bank));
        TestEnv.waitFor(add::isFinishing);

        // Hands the add screen's result back to the list screen, which then shows the new contact
        // as a second row.
        shadowOf(recipients).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the new contact Eve, which the list returns as the recipients result.
        list.performItemClick(null, 1, 1);
        Contacts picked = shadowOf(recipients).getResultIntent().getParcelableExtra("recipients");
        assertEquals("Eve", picked.name);
        JSONArray contacts = list("user/contact_list.php?user_id=" + me.id);
        assertEquals(2, contacts.length()); // the incomplete form was not sent
        JSONObject stored = contacts.getJSONObject(1);
        assertEquals(picked.id, stored.getString("id"));
        assertEquals("1 Elm St", stored.getString("address"));
    }

    // job 35: buy (type 1) and sell (type 2) orders, orders tab and returns tab, from order_list.php
    @Test
    public void ordersByStatusForBuyerAndSeller() throws Exception {
        String other = newUser();
        User me = TestEnv.login();
        // bought: a purchase of another user's product by me; the next two orders are my sales.
        String bought = order(publishWithPhoto(other, "Kettle", 20).id, me.id, 0);
        order(publishWithPhoto(me.id, "Toaster", 25).id, other, 0);
        String returned = order(publishWithPhoto(me.id, "Iron", 15).id, other, 0);
        // Status 9 moves this sale into the returns tab.
        status(returned, 9);

        OrderManagerActivity buy = manager(1);
        // The tab tag "0" is the orders tab; only my purchase is listed, not my unreturned sale.
        ListView buyOrders = page(buy, "0"); // orders tab, "awaiting payment": my purchase, not my sale
        TestEnv.waitFor(() -> buyOrders.getAdapter().getCount() == 1);
        assertEquals(bought, ((Order) buyOrders.getAdapter().getItem(0)).id);
        OrderManagerActivity sell = manager(2);
        // Opening the returns tab creates its fragment with tag "1", which page() then waits for.
        click(sell.findViewById(R.id.indicator_order_manager_return));
        ListView sellReturns = page(sell, "1"); // returns tab, "return requested"
        TestEnv.waitFor(() -> sellReturns.getAdapter().getCount() == 1);
        assertEquals(returned, ((Order) sellReturns.getAdapter().getItem(0)).id);

        // Tapping the return opens OrderDetailActivity with its id as order_id.
        sellReturns.performItemClick(null, 0, 0);
        Intent detail = shadowOf(sell).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(returned, detail.getStringExtra("order_id"));
    }

    // job 35, a failure after closing: an order list's request fails (no connection) after the screen was closed: no crash
    @Test
    public void orderListFailsAfterClosing() throws Exception {
        TestEnv.login();
        TestEnv.offline();
        // Offline plus a stopped queue keeps the list request pending until after the screen is
        // destroyed.
        VolleyUtils.getRequestQueue().stop();
        ActivityController<OrderManagerActivity> screen = Robolectric.buildActivity(OrderManagerActivity.class,
                new Intent().putExtra("type", 1)).setup();
        page(screen.get(), "0");
        screen.pause().stop().destroy();
        // Restarting the queue lets the request fail only now; the test passes if settling raises
        // nothing.
        VolleyUtils.getRequestQueue().start();
        TestEnv.waitFor(TestEnv::settled);
    }

    // job 36: the buyer pays, then cancels with a reason (FeedbackActivity); the seller gets each change; menu -> chat
    @Test
    public void buyerPaysThenCancelsWithReason() throws Exception {
        String seller = newUser();
        bank(seller, "HSBC");
        User me = TestEnv.login();
        Product product = publishWithPhoto(seller, "Watch", 500);
        // tradeType 1, bank transfer, so the detail screen shows the seller's bank details.
        String id = order(product.id, me.id, 1);
        XMPPTCPConnection peer = peer(seller);
        PacketCollector sellerInbox = inbox(peer);
        startIm(me.id, peer);

        OrderDetailActivity detail = detail(id);
        TestEnv.waitFor(() -> detail.getString(R.string.order_status0).equals(text(detail, R.id.order_detail_tv_order_status)));
        // Bank name, two spaces, holder name, a space, account number.
        assertEquals("HSBC  Ann Lee 6222001", text(detail, R.id.order_detail_tv_bank_info));
        assertEquals(detail.getString(R.string.pay), text(detail, R.id.order_detail_btn_operate1));
        click(detail.findViewById(R.id.order_detail_btn_operate1));
        confirm(detail, "custom_dialog");
        TestEnv.waitFor(() -> detail.getString(R.string.order_status1).equals(text(detail, R.id.order_detail_tv_order_status)));
        assertEquals(1, info(id, me.id).getInt("isPay"));
        // The pay notice arrives as order id, ",1", ",1", matching status 1.
        assertEquals(id + ",1,1", received(sellerInbox).content);

        // The second button cancels and asks for a reason in FeedbackActivity.
        click(detail.findViewById(R.id.order_detail_btn_operate2));
        Intent feedbackIntent = shadowOf(detail).getNextStartedActivity();
        FeedbackActivity feedback = start(FeedbackActivity.class, feedbackIntent);
        type(feedback, R.id.feedback_et, "Found it cheaper");
        click(feedback.findViewById(R.id.feedback_btn));
        TestEnv.waitFor(feedback::isFinishing);
        assertEquals(4, info(id, me.id).getInt("status"));
        assertEquals("Found it cheaper", info(id, me.id).getString("reason"));
        // The seller notice is checked only after the feedback result reaches the detail screen.
        shadowOf(detail).receiveResult(feedbackIntent, Activity.RESULT_OK, shadowOf(feedback).getResultIntent());
        assertEquals(id + ",4,1", received(sellerInbox).content);

        // The toolbar menu opens a chat whose accept_user is the seller.
        menu(detail);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(seller, ((User) chat.getParcelableExtra("accept_user")).id);
    }

    // job 36, receipt confirmed: the buyer receives a shipped bank-transfer order; the reloaded page offers a return (a
    // button hidden before)
    @Test
    public void receivedOrderOffersReturn() throws Exception {
        String seller = newUser();
        bank(seller, "UOB");
        User me = TestEnv.login();
        String id = order(publishWithPhoto(seller, "Hat", 30).id, me.id, 1);
        // Status 2 means shipped, so the second button offers confirming receipt.
        status(id, 2);
        startIm(me.id, peer(seller));
        OrderDetailActivity detail = detail(id);
        TestEnv.waitFor(() -> detail.getString(R.string.received_product).equals(text(detail, R.id.order_detail_btn_operate2)));
        click(detail.findViewById(R.id.order_detail_btn_operate2));
        confirm(detail, "custom_dialog");
        // After the confirmation the page reloads and the first button, hidden before, offers a
        // return.
        TestEnv.waitFor(() -> detail.getString(R.string.return_goods).equals(text(detail, R.id.order_detail_btn_operate1)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_btn_operate1).getVisibility());
    }

    // job 36 rules, seller: shipping needs a logistics text (toast); confirming an unpaid order's cancellation gives 8
    @Test
    public void sellerShipsWithLogisticsAndConfirmsUnpaidCancel() throws Exception {
        String buyer = newUser();
        User me = TestEnv.login();
        // Here the logged-in user is the seller, so the detail screen shows seller actions; orders
        // are checked through the buyer's id.
        bank(me.id, "BOC");
        String paid = order(publishWithPhoto(me.id, "Lens", 90).id, buyer, 1), cancelled = order(publishWithPhoto(me.id, "Bag", 40).id, buyer, 0);
        status(paid, 1);
        // paid is a bank-transfer order at status 1; cancelled is a face-to-face order at status
        // 4, unpaid.
        status(cancelled, 4);
        startIm(me.id, peer(buyer));

        OrderDetailActivity detail = detail(paid);
        TestEnv.waitFor(() -> detail.getString(R.string.fa_huo).equals(text(detail, R.id.order_detail_btn_operate1)));
        click(detail.findViewById(R.id.order_detail_btn_operate1));
        FeedbackActivity feedback = start(FeedbackActivity.class, shadowOf(detail).getNextStartedActivity());
        // An empty logistics text shows toast_reason and sends nothing.
        click(feedback.findViewById(R.id.feedback_btn));
        assertEquals(feedback.getString(R.string.toast_reason), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feedback_et, "DHL 12345");
        click(feedback.findViewById(R.id.feedback_btn));
        TestEnv.waitFor(feedback::isFinishing);
        // Shipping sets status 2 and stores the logistics text.
        assertEquals(2, info(paid, buyer).getInt("status"));
        assertEquals("DHL 12345", info(paid, buyer).getString("logistics"));

        OrderDetailActivity second = detail(cancelled);
        TestEnv.waitFor(() -> second.getString(R.string.cancel_ok).equals(text(second, R.id.order_detail_btn_operate2)));
        click(second.findViewById(R.id.order_detail_btn_operate2));
        // Confirming cancellation of an unpaid order gives status 8.
        TestEnv.waitFor(() -> info(cancelled, buyer).optInt("status") == 8);
    }

    // job 37: review at status 3 with score, text, photo (multipart); content type 6 to the seller; shown in the list
    @Test
    public void reviewWithPhotoReachesSellerAndList() throws Exception {
        String seller = newUser();
        User me = TestEnv.login();
        Product product = publishWithPhoto(seller, "Tent", 70);
        String id = order(product.id, me.id, 0);
        // Status 3 is where the second button offers the goods review.
        status(id, 3);
        XMPPTCPConnection peer = peer(seller);
        PacketCollector sellerInbox = inbox(peer);
        startIm(me.id, peer);

        OrderDetailActivity detail = detail(id);
        TestEnv.waitFor(() -> detail.getString(R.string.goods_experience).equals(text(detail, R.id.order_detail_btn_operate2)));
        click(detail.findViewById(R.id.order_detail_btn_operate2));
        ExperienceActivity review = start(ExperienceActivity.class, shadowOf(detail).getNextStartedActivity());
        ((SeekBar) review.findViewById(R.id.experience_sb_score)).setProgress(3);
        type(review, R.id.experience_et_content, "Works well");
        ((android.view.ViewGroup) review.findViewById(R.id.experience_gl_container)).getChildAt(0)
                .findViewById(R.id.multi_media_rl_container).performClick(); // add photos: AlbumActivity for result
        // Returns one PNG as the album's "selectImages" result.
        shadowOf(review).receiveResult(shadowOf(review).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectImages", photos()));
        click(review.findViewById(R.id.experience_btn_commit));
        TestEnv.waitFor(review::isFinishing);

        JSONObject saved = experiences(product.id).getJSONObject(0);
        assertEquals("4.0", saved.getString("score"));
        assertEquals("Works well", saved.getString("content"));
        assertEquals(1, saved.getJSONArray("images").length());
        Message evaluation = received(sellerInbox);
        assertEquals(6, evaluation.contentType);
        // The seller notice uses content type 6 in the form score, comma, text.
        assertEquals("4.0,Works well", evaluation.content);
        ExperienceListActivity list = start(ExperienceListActivity.class, new Intent().putExtra("productId", product.id));
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.experience_list_rv);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        layout(rv);
        assertEquals("Works well", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.item_exp_tv_content));
        OrderDetailActivity again = detail(id);
        // After the review the detail page hides its bottom bar.
        TestEnv.waitFor(() -> again.findViewById(R.id.order_detail_ll_bottom).getVisibility() == View.GONE);
    }

    // job 37 rules: an empty review shows its toast; without photos it is posted as a plain form
    @Test
    public void reviewNeedsTextAndPostsFormWithoutPhotos() throws Exception {
        String seller = newUser();
        User me = TestEnv.login();
        Product product = publishWithPhoto(seller, "Stove", 60);
        String id = order(product.id, me.id, 0);
        startIm(me.id, peer(seller));
        ExperienceActivity review = start(ExperienceActivity.class, new Intent().putExtra("product", product).putExtra("order_id", id));
        click(review.findViewById(R.id.experience_btn_commit));
        // An empty review shows its toast and posts nothing.
        assertEquals(review.getString(R.string.toast_experience_input_content), ShadowToast.getTextOfLatestToast());
        type(review, R.id.experience_et_content, "Fine");
        click(review.findViewById(R.id.experience_btn_commit));
        TestEnv.waitFor(review::isFinishing);
        JSONArray saved = experiences(product.id);
        assertEquals(1, saved.length());
        assertEquals("5.0", saved.getJSONObject(0).getString("score"));
        assertEquals(0, saved.getJSONObject(0).getJSONArray("images").length());
        // A posted review sets the order's exped flag to 1.
        assertEquals(1, info(id, me.id).getInt("exped"));
    }

    // job 37, photos: one that can no longer be read fails the post with an error (no empty part is sent); once it is
    // removed again the review posts with its fields and no photo
    @Test
    public void reviewWithUnreadableThenRemovedPhoto() throws Exception {
        String seller = newUser();
        User me = TestEnv.login();
        Product product = publishWithPhoto(seller, "Lamp", 20);
        String id = order(product.id, me.id, 0);
        startIm(me.id, peer(seller));
        ExperienceActivity review = start(ExperienceActivity.class, new Intent().putExtra("product", product).putExtra("order_id", id));
        type(review, R.id.experience_et_content, "Good");
        ViewGroup photos = (ViewGroup) review.findViewById(R.id.experience_gl_container);
        photos.getChildAt(0).findViewById(R.id.multi_media_rl_container).performClick();
        shadowOf(review).receiveResult(shadowOf(review).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectImages", photos()));
        // The post fails after this, so the review reads its photo from the tmp image path, not
        // from the temp file photos() wrote.
        for (File f : new File(new CachePathUtil().getTmpImagePath()).listFiles()) f.delete(); // as clearing the cache does
        click(review.findViewById(R.id.experience_btn_commit));
        TestEnv.waitFor(() -> review.getString(R.string.experience_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, experiences(product.id).length());

        // Removing the photo lets the second post go through as a review with no images.
        click(photos.getChildAt(0).findViewById(R.id.multi_media_iv_cancel));
        click(review.findViewById(R.id.experience_btn_commit));
        TestEnv.waitFor(review::isFinishing);
        assertEquals("Good", experiences(product.id).getJSONObject(0).getString("content"));
        assertEquals(0, experiences(product.id).getJSONObject(0).getJSONArray("images").length());
    }

    /**
     * Seeds a contact through contact_add.php and returns it with the server's id. The name goes
     * into the URL unencoded, so names must be URL-safe single words; the address is encoded by
     * hand as 2+Oak+Rd.
     */
    static Contacts contact(String userId, String name) {
        Contacts c = new Contacts();
        c.name = name;
        c.phone = "5550100";
        c.address = "2 Oak Rd";
        c.id = TestEnv.data(TestEnv.call("user/contact_add.php?user_id=" + userId + "&name=" + name + "&phone=" + c.phone
                + "&address=2+Oak+Rd", null)).optString("id");
        return c;
    }

    /**
     * Places an order for buyerId with a fresh "Zed" contact, so each call adds one contact to
     * that buyer. tradeType 0 is face-to-face and 1 is bank transfer; the order id is returned.
     */
    static String order(String productId, String buyerId, int tradeType) {
        String contactId = contact(buyerId, "Zed").id;
        return TestEnv.data(TestEnv.call("order/order_add.php?product_id=" + productId + "&user_id=" + buyerId + "&contact_id="
                + contactId + "&trade_type=" + tradeType, null)).optString("id");
    }

    /**
     * Sets an order's status directly on the server; the order id is sent as order_number.
     */
    static void status(String orderId, int status) {
        TestEnv.call("order/order_change_status.php?order_number=" + orderId + "&status=" + status, null);
    }

    /**
     * Reads one order as seen by userId; the tests read status, isPay, reason, logistics and exped
     * from it.
     */
    static JSONObject info(String orderId, String userId) {
        return TestEnv.data(TestEnv.call("order/order_info.php?order_id=" + orderId + "&user_id=" + userId, null));
    }

    /**
     * Lists the user's orders filtered by status; the tests pass "0" or an empty string.
     */
    static JSONArray orders(String userId, String status) {
        return list("order/order_list.php?user_id=" + userId + "&appertain=1&status=" + status);
    }

    /**
     * Lists a product's reviews, up to 20 starting at offset 0.
     */
    static JSONArray experiences(String productId) {
        return list("product/exp_list.php?product_id=" + productId + "&own_count=0&count=20");
    }

    /**
     * Stores bank details for a user, posted as a form body; the name is not encoded.
     */
    static void bank(String userId, String name) {
        TestEnv.call("user/user_modify.php", "user_id=" + userId + "&bank_name=" + name + "&name=Ann+Lee&bank_account=6222001");
    }

    /** Picks a recipient: RecipientsActivity for result. */
    static void pick(OrderActivity order, Contacts contact) {
        // Tapping the address row must start RecipientsActivity, and the chosen contact is fed
        // back as its result under "recipients".
        click(order.findViewById(R.id.order_ll_address));
        Intent pick = shadowOf(order).getNextStartedActivity();
        assertEquals(RecipientsActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("recipients", contact));
    }

    /** Taps the first item of the activity's toolbar menu. */
    static void menu(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_actionbar);
        // Runs the first menu item's action directly, as a tap on it would.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
    }

    /** OrderDetailActivity as OrderListFragment opens it. Its answer reaches it after its first frame (its menu), as on a
     * device, not within setup() from the server on this machine. */
    static OrderDetailActivity detail(String orderId) {
        // With the queue stopped the order request cannot finish inside start's setup; restarting
        // afterwards delivers it later.
        VolleyUtils.getRequestQueue().stop();
        OrderDetailActivity activity = start(OrderDetailActivity.class, new Intent().putExtra("order_id", orderId));
        VolleyUtils.getRequestQueue().start();
        return activity;
    }

    static OrderManagerActivity manager(int type) {
        return start(OrderManagerActivity.class, new Intent().putExtra("type", type));
    }

    /** The ListView of one status page (OrderListFragment) in a tab (OrderManagerFragment) of OrderManagerActivity. */
    static ListView page(OrderManagerActivity activity, String tab) {
        // The outer tab fragment is found by the tag passed in and must have its view before its
        // child fragments are searched.
        TestEnv.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tab) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tab).getView() != null);
        Fragment manager = activity.getSupportFragmentManager().findFragmentByTag(tab);
        // FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and the
        // position, so position 0 is the first status page.
        String tag = "android:switcher:" + R.id.order_manager_viewpager + ":0"; // its first status page
        TestEnv.waitFor(() -> manager.getChildFragmentManager().findFragmentByTag(tag) != null
                && manager.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (ListView) manager.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.order_list_view);
    }

    /** A photo as AlbumActivity returns it (a PNG file). */
    static ArrayList<ImageItem> photos() throws Exception {
        // Writes an 8 by 8 PNG to a temp file and returns it as a one-item list, in the shape
        // AlbumActivity returns.
        File file = File.createTempFile("review", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem photo = new ImageItem();
        photo.setPhotoPath(file.getPath());
        ArrayList<ImageItem> photos = new ArrayList<>();
        photos.add(photo);
        return photos;
    }
}
