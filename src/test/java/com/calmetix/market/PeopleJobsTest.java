/*
 * Robolectric tests that drive the app's people screens against a local test server: the shop
 * page, following, the following and fans lists, the shop logo, the profile editor and the
 * nearby-shops map. Most tests first seed server state with plain HTTP calls through TestEnv and
 * the helpers at the bottom. They then open an activity with an intent and poll with
 * TestEnv.waitFor until network-driven views fill in. Finally they check the views and read the
 * server again through user_info.php or attention_info.php. Picker and editor screens are answered
 * by taking the started intent with next() and feeding a result back through receiveResult.
 */
package com.calmetix.market;

import static com.calmetix.market.TestEnv.fields;
import static com.calmetix.market.TestEnv.find;
import static com.calmetix.market.TestEnv.idle;
import static com.calmetix.market.TestEnv.location;
import static com.calmetix.market.TestEnv.next;
import static com.calmetix.market.TestEnv.photos;
import static com.calmetix.market.TestEnv.pick;
import static com.calmetix.market.TestEnv.pngFile;
import static com.calmetix.market.TestEnv.row;
import static com.calmetix.market.TestEnv.start;
import static com.calmetix.market.TestEnv.text;
import static com.calmetix.market.TestEnv.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetix.market.common.volley.VolleyUtils;
import com.calmetix.market.entitiy.Account;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.ui.EditAttributeActivity;
import com.calmetix.market.ui.FansManagerActivity;
import com.calmetix.market.ui.GoogleLocationsActivity;
import com.calmetix.market.ui.UserInfoActivity;
import com.calmetix.market.ui.UserProductsActivity;
import com.calmetix.market.utils.SharedPreferencesUtils;
import com.calmetix.market.widget.wheel.WheelView;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Map;

/** People jobs 24-29: shop page, follow, following and fans, shop logo, profile, nearby shops. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
    /**
     * The account logged in for the current test; its id stands for "me" in follows, my own shop
     * page and the profile editor.
     */
    private Account me;

    /**
     * Runs before every test: the server is started first, then login runs and its account is kept
     * in me.
     */
    @Before
    public void setUp() {
        TestEnv.startServer();
        me = TestEnv.login();
    }

    // job 24: a shop page: logo from user_info.php, counts from attention_info.php, the user's products
    // (data_mode 5) ten at a time, more on scrolling to the end
    @Test
    public void shopPage() throws Exception {
        // The seller's nickname is what the page header must show below.
        String seller = user("Mia");
        // Twelve products priced 1 to 12: the first page holds ten, so exactly two are left for
        // the load-more step.
        for (int i = 1; i <= 12; i++) {
            TestEnv.publish(seller, "Item" + i, i);
        }
        // One user follows the seller and the seller follows two users, which gives the fans count
        // 1 and the follow count 2 asserted below.
        follow(TestEnv.register(TestEnv.newPhone()), seller);
        follow(seller, TestEnv.register(TestEnv.newPhone()));
        follow(seller, TestEnv.register(TestEnv.newPhone()));
        // Gives the seller a logo on the server so the header's ImageView gets a drawable.
        upload(NetApi.URL_USER_CHANGE_LOGO + "?user_id=" + seller, Map.of("logo", pngFile()));
        UserProductsActivity shop = start(UserProductsActivity.class, new Intent().putExtra("user", userOf(seller)));
        RecyclerView rv = (RecyclerView) shop.findViewById(R.id.user_products_rv_list);
        TextView fans = find(shop, R.id.user_products_header_tv_fans_count);
        ImageView logo = (ImageView) shop.findViewById(R.id.user_products_header_iv_logo);
        // Waits for all three answers together: the first page of ten products, the counts and the
        // logo.
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 10 && fans.length() > 0 && logo.getDrawable() != null);
        assertEquals("Mia", text(shop, R.id.user_products_header_tv_nickname));
        // The label and the number are plain concatenation, for example the fans_count text
        // followed by "1".
        assertEquals(shop.getString(R.string.fans_count) + 1, fans.getText().toString());
        assertEquals(shop.getString(R.string.follow_count) + 2, text(shop, R.id.user_products_header_tv_follow_count));
        // The product count puts the number first with a space, unlike the two counts above.
        assertEquals("12 " + shop.getString(R.string.product_count), text(shop, R.id.user_products_header_tv_product_count));
        // A RecyclerView that was never measured and laid out has no rows on screen, so scrollBy
        // could not reach the end and trigger the next page.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 400);
        TestEnv.offline();                                  // the first try fails (no connection), the next one loads
        rv.scrollBy(0, 100000);
        // Lets the failed load finish before the connection is restored.
        TestEnv.waitFor(TestEnv::settled);
        // Re-initialises Volley with the activity after offline(), so the next request can reach
        // the server.
        VolleyUtils.initialize(shop);
        // Moving back a little and then to the end again makes the list reach its end a second
        // time, which starts another load.
        rv.scrollBy(0, -10);
        rv.scrollBy(0, 100000);
        // Ten plus the two remaining products gives twelve.
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 12);
        // Item1 was published first with price 1, so with the newest first it lands at position
        // 11.
        assertEquals("1", ((TextView) row(rv, 11).findViewById(R.id.item_product_tv_price)).getText().toString()); // oldest last
    }

    // job 24, a new intent: the page, open on one shop, is handed another user: it lists that shop's products, once each
    @Test
    public void shopPageForAnotherUser() throws Exception {
        String ann = user("Ann"), bob = user("Bob");
        TestEnv.publish(ann, "Vase", 5);
        for (int i = 1; i <= 3; i++) {
            TestEnv.publish(bob, "Bowl" + i, i);
        }
        // The controller is kept so that newIntent can reach this same activity instance.
        ActivityController<UserProductsActivity> page = Robolectric.buildActivity(UserProductsActivity.class,
                new Intent().putExtra("user", userOf(ann))).setup();
        RecyclerView rv = (RecyclerView) page.get().findViewById(R.id.user_products_rv_list);
        // Ann's single product shows that the first shop is loaded before the switch.
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // Delivers Bob to the activity that is already open instead of starting a new one.
        page.newIntent(new Intent().putExtra("user", userOf(bob)));
        TestEnv.waitFor(TestEnv::settled);
        // Exactly three: keeping Ann's item would give 4, and loading Bob's products twice would
        // give 6.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Bob", text(page.get(), R.id.user_products_header_tv_nickname));
    }

    // job 25: follow then unfollow from the shop page (attention.php / attention_cancel.php with beau_id): the button
    // and the fans count follow (the count as the page shows it when opened again)
    @Test
    public void followAndUnfollow() throws Exception {
        String seller = user("Tom");
        UserProductsActivity shop = start(UserProductsActivity.class, new Intent().putExtra("user", userOf(seller)));
        TextView button = find(shop, R.id.user_products_header_tv_follow);
        // Before any follow, the button offers the "following" action.
        assertEquals(shop.getString(R.string.following), button.getText().toString());
        button.performClick();
        TestEnv.waitFor(() -> button.getText().toString().equals(shop.getString(R.string.cancel_following)));
        // attention_info.php's "passive" value is the number of fans the server counts for the
        // seller.
        assertEquals(1, counts(seller).getInt("passive"));
        // A second page for the same seller shows the count as it loads fresh from the server.
        UserProductsActivity again = start(UserProductsActivity.class, new Intent().putExtra("user", userOf(seller)));
        TestEnv.waitFor(() -> text(again, R.id.user_products_header_tv_fans_count)
                .equals(shop.getString(R.string.fans_count) + 1));
        // The first page's button now unfollows.
        button.performClick();
        TestEnv.waitFor(() -> button.getText().toString().equals(shop.getString(R.string.following)));
        assertEquals(0, counts(seller).getInt("passive"));
    }

    // job 26: my following list (MainActivity's menu: type 1, no user), then another user's fans from her shop page's
    // count; a tap opens that user's shop
    @Test
    public void followingAndFansLists() throws Exception {
        String ann = user("Ann"), ben = user("Ben");
        follow(me.id, ann);
        follow(me.id, ben);
        follow(user("Cid"), ann);
        // Type 1 with no user extra is my own following list.
        FansManagerActivity mine = start(FansManagerActivity.class, new Intent().putExtra("type", 1));
        ListView list = (ListView) mine.findViewById(R.id.fans_list_view);
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 2);
        // Ben was followed after Ann and comes first, so the list is newest first.
        assertEquals("Ben", name(list, 0));
        assertEquals("Ann", name(list, 1));

        UserProductsActivity shop = start(UserProductsActivity.class, new Intent().putExtra("user", userOf(ann)));
        // Tapping Ann's fans count starts the fans list with type 2.
        shop.findViewById(R.id.user_products_header_tv_fans_count).performClick();
        Intent fansIntent = next(shop);
        assertEquals(2, fansIntent.getIntExtra("type", 0));
        FansManagerActivity fans = start(FansManagerActivity.class, fansIntent);
        ListView fansList = (ListView) fans.findViewById(R.id.fans_list_view);
        TestEnv.waitFor(() -> fansList.getAdapter().getCount() == 2);
        assertEquals("Cid", name(fansList, 0));
        // Clicks position 1, which is me; no row view is passed.
        fansList.performItemClick(null, 1, 0);
        Intent open = next(fans);
        assertEquals(UserProductsActivity.class.getName(), open.getComponent().getClassName());
        // The shop page is handed a User whose id is mine.
        assertEquals(me.id, ((User) open.getParcelableExtra("user")).id);
    }

    // job 27: on my own shop page the logo goes through AlbumActivity/PhotosActivity to change_logo.php; the page
    // shows the new logo and user_info.php has it
    @Test
    public void changeShopLogo() throws Exception {
        // My own shop page, so the logo can be changed and the follow button is hidden.
        UserProductsActivity shop = start(UserProductsActivity.class, new Intent().putExtra("user", userOf(me.id)));
        ImageView logo = (ImageView) shop.findViewById(R.id.user_products_header_iv_logo);
        TestEnv.waitFor(() -> logo.getDrawable() != null); // user_info.php answered
        assertEquals(View.GONE, shop.findViewById(R.id.user_products_header_tv_follow).getVisibility());
        // Kept so that the replacement can be detected by identity rather than by content.
        Object before = logo.getDrawable();
        logo.performClick();
        pick(0); // change logo
        Intent album = next(shop);
        // The album is started with operateCode 4.
        assertEquals(4, album.getIntExtra("operateCode", 0));
        // Returns the photos built for this album request, as if the picker had finished.
        shadowOf(shop).receiveResult(album, Activity.RESULT_OK, photos(album));
        TestEnv.waitFor(() -> shop.getString(R.string.toast_modify_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(info(me.id).getString("logo").contains("/uploads/"));
        // The ImageView gets a new drawable object once the uploaded logo loads.
        TestEnv.waitFor(() -> logo.getDrawable() != before);
    }

    // job 27, before the page's info: a logo picked before user_info.php has answered reaches change_logo.php all the same
    @Test
    public void logoPickedBeforeUserInfo() throws Exception {
        // With the queue stopped, user_info.php cannot answer, so the logo is picked while the
        // page has no user info yet.
        VolleyUtils.getRequestQueue().stop();
        UserProductsActivity shop = start(UserProductsActivity.class, new Intent().putExtra("user", userOf(me.id)));
        shop.findViewById(R.id.user_products_header_iv_logo).performClick();
        pick(0); // change logo
        Intent album = next(shop);
        shadowOf(shop).receiveResult(album, Activity.RESULT_OK, photos(album));
        // Restarting lets the held requests run, including user_info.php and the logo upload.
        VolleyUtils.getRequestQueue().start();
        TestEnv.waitFor(() -> shop.getString(R.string.toast_modify_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(info(me.id).getString("logo").contains("/uploads/"));
    }

    // job 28: edit my profile: avatar (album + clip), nickname, intro, gender, birthday, address, bank account and name,
    // real name, shop location; multipart to user_modify.php, then a form when the avatar stays
    @Test
    public void editProfile() throws Exception {
        UserInfoActivity info = start(UserInfoActivity.class, new Intent().putExtra("userId", me.id)); // as SettingActivity
        // A filled gender field shows that user_info.php has answered and the form is populated.
        TestEnv.waitFor(() -> text(info, R.id.user_info_tv_gender).length() > 0);
        tap(info, R.id.user_info_ll_head);
        pick(0); // album
        Intent album = next(info);
        // The avatar comes back from the album first; nothing is uploaded until save.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, photos(album));
        ((EditText) info.findViewById(R.id.user_info_et_nickname)).setText("Lina");
        tap(info, R.id.user_info_ll_intro);
        edit(info, "Vintage cameras");
        tap(info, R.id.user_info_ll_gender);
        // Option 1 is male, which the server stores as gender "1".
        pick(1); // male
        tap(info, R.id.user_info_ll_birthday);
        // The wheels count from zero starting at 1900, January and day 1: item 90 is 1990, 4 is
        // May and 19 is the 20th, which gives 1990-05-20 below.
        Dialog date = ShadowDialog.getLatestDialog();
        ((WheelView) date.findViewById(R.id.dialog_date_wv_year)).setCurrentItem(1990 - 1900);
        ((WheelView) date.findViewById(R.id.dialog_date_wv_month)).setCurrentItem(4);
        ((WheelView) date.findViewById(R.id.dialog_date_wv_day)).setCurrentItem(19);
        date.findViewById(R.id.dialog_date_btn_use).performClick();
        tap(info, R.id.user_info_ll_address);
        // The address screen's result goes to the "coordinate" field on the server; its position
        // is 0,0.
        shadowOf(info).receiveResult(next(info), Activity.RESULT_OK, location(0, 0, "12 Harbour Road"));
        tap(info, R.id.user_info_ll_bank_account);
        edit(info, "6222-0001");
        tap(info, R.id.user_info_ll_bank_name);
        edit(info, "Harbour Bank");
        tap(info, R.id.user_info_ll_name);
        edit(info, "Lina Wu");
        tap(info, R.id.user_info_ll_shop);
        // The shop location's address and latitude 25.04 come back as shopLocation.address and
        // shopLocation.latitude.
        shadowOf(info).receiveResult(next(info), Activity.RESULT_OK, location(25.04, 121.51, "5 Shop Street"));
        save(info);

        JSONObject u = info(me.id);
        // fields() joins the values with "|", in the order the keys are given.
        assertEquals("Lina|Vintage cameras|1|1990-05-20|12 Harbour Road|6222-0001|Harbour Bank|Lina Wu|5 Shop Street|25.04",
                fields(u, "nickname", "intro", "gender", "birthday", "coordinate", "bankAccount", "bankName", "name",
                        "shopLocation.address", "shopLocation.latitude"));
        String headpic = u.getString("headpic");
        assertTrue(headpic.contains("/uploads/"));
        // The app's in-memory account must carry the same avatar URL that the server now stores.
        assertEquals(headpic, MyApplication.mApp.mAccount.headpic);
        // The shop location is also written to shared preferences.
        assertEquals("5 Shop Street", SharedPreferencesUtils.readLocation(info).address);

        ((EditText) info.findViewById(R.id.user_info_et_nickname)).setText("Lina W.");
        // The second save keeps the avatar, so this save has no new image.
        save(info);
        assertEquals("Lina W.", info(me.id).getString("nickname"));
        // The avatar URL from the first save must survive a save that has no image.
        assertEquals(headpic, info(me.id).getString("headpic"));
    }

    // job 28 rule: another user's profile opens read-only: no save menu, taps open nothing
    @Test
    public void otherProfileIsReadOnly() throws Exception {
        String zoe = user("Zoe");
        UserInfoActivity info = start(UserInfoActivity.class, new Intent().putExtra("userId", zoe)); // as UserProductsActivity
        TestEnv.waitFor(() -> text(info, R.id.user_info_et_nickname).equals("Zoe"));
        // Another user's profile has no "done" entry in the toolbar menu.
        assertNull(info.mToolbar.getMenu().findItem(R.id.menu_user_info_done));
        // Taps every editable row; none of them may react.
        for (int id : new int[]{R.id.user_info_ll_head, R.id.user_info_ll_gender, R.id.user_info_ll_intro, R.id.user_info_ll_shop}) {
            tap(info, id);
        }
        // No activity was started and no list dialog was shown by any of the taps.
        assertNull(shadowOf(info).getNextStartedActivity());
        assertNull(info.getSupportFragmentManager().findFragmentByTag("list_dialog"));
    }

    // job 29: nearby shops from the platform's last known location: near_shop.php, a marker per shop on the map (one
    // without an avatar); a marker's info window shows the shop's whole intro and opens that shop
    @Test
    public void nearbyShops() throws Exception {
        // Corner Books gets an avatar through shopAt's upload.
        String books = shopAt("Corner Books", 25.034, 121.564);
        // The intro contains a comma, sent URL-encoded as %2C with + for spaces.
        TestEnv.call("user/user_modify.php", "user_id=" + books + "&intro=Books%2C+maps+and+prints");
        // Tea House gets a shop position by a plain form call, with no avatar.
        TestEnv.call("user/user_modify.php", "user_id=" + user("Tea House") + "&shop_lat=25.040&shop_long=121.570");
        // Positioning must be on before the screen starts, since the shops come from the last
        // known location.
        locations(true);
        GoogleLocationsActivity nearby = start(GoogleLocationsActivity.class, new Intent());
        // marker() returns null until the map fragment shows a text child with that title.
        TestEnv.waitFor(() -> marker(nearby, "Corner Books") != null && marker(nearby, "Tea House") != null);
        marker(nearby, "Corner Books").performClick();
        ViewGroup map = (ViewGroup) nearby.getSupportFragmentManager().findFragmentByTag("map").getView();
        // The info window is taken as the map view's last child after the marker click.
        View window = map.getChildAt(map.getChildCount() - 1);
        assertEquals("Corner Books", ((TextView) window.findViewById(R.id.title)).getText().toString());
        // The snippet holds the whole decoded intro.
        assertEquals("Books, maps and prints", ((TextView) window.findViewById(R.id.snippet)).getText().toString());
        window.performClick();
        Intent open = next(nearby);
        assertEquals(UserProductsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(books, ((User) open.getParcelableExtra("user")).id);
    }

    // job 29 branch: with positioning off the screen asks to turn it on and opens the location settings; turned on,
    // the shops load on coming back, and coming back again from a shop page keeps the screen
    @Test
    public void nearbyWithLocationOff() throws Exception {
        shopAt("Night Market", 25.034, 121.564);
        locations(false);
        ActivityController<GoogleLocationsActivity> screen = Robolectric.buildActivity(GoogleLocationsActivity.class).setup();
        GoogleLocationsActivity nearby = screen.get();
        // With positioning off, the screen shows its question in the "custom_dialog" fragment.
        DialogFragment ask = (DialogFragment) nearby.getSupportFragmentManager().findFragmentByTag("custom_dialog");
        ask.getDialog().findViewById(R.id.dialog_utils_dialog_confirm).performClick();
        // Confirming opens the platform's location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(nearby).getAction());
        locations(true);
        // This lifecycle pass stands for coming back from the settings screen.
        screen.pause().stop().restart().start().resume();
        TestEnv.waitFor(() -> marker(nearby, "Night Market") != null);
        // No assertion follows: the test passes only if this second return completes without
        // throwing.
        screen.pause().stop().restart().start().resume(); // back from a shop page
    }

    // ---- helpers ----

    /** Clicks a view (ButterKnife's click listeners take one click per looper turn) */
    private static void tap(Activity activity, int id) {
        // Idling before the click lets an earlier click's looper turn finish, and idling after
        // lets this click's effects run.
        idle();
        activity.findViewById(id).performClick();
        idle();
    }

    /** Answers the EditAttributeActivity the screen started with a text typed on it */
    private static void edit(Activity caller, String value) {
        // Takes the intent the caller started and opens the editor with it.
        Intent request = next(caller);
        EditAttributeActivity edit = start(EditAttributeActivity.class, request);
        ((EditText) edit.findViewById(R.id.edit_attribute_et_content)).setText(value);
        edit.findViewById(R.id.edit_attribute_btn_done).performClick();
        // Passes the editor's result back under the same request intent.
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    }

    /** The profile's "done" menu entry, then waits for the answer */
    private static void save(UserInfoActivity info) {
        // Clears old toasts so that the success toast of an earlier save cannot end this wait at
        // once; editProfile saves twice.
        ShadowToast.reset();
        // performIdentifierAction returns true only if the menu handled the item.
        assertTrue(info.mToolbar.getMenu().performIdentifierAction(R.id.menu_user_info_done, 0));
        TestEnv.waitFor(() -> info.getString(R.string.toast_modify_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the name shown in a fans or following row.
     */
    private static String name(ListView list, int position) {
        // Builds the row with a null convertView, so a new view is inflated.
        View item = list.getAdapter().getView(position, null, list);
        return ((TextView) item.findViewById(R.id.item_fans_user_tv_name)).getText().toString();
    }

    /**
     * Returns the map fragment's text child with that title, or null, so that waitFor can poll
     * before the map or its markers exist.
     */
    private static View marker(GoogleLocationsActivity activity, String title) {
        android.support.v4.app.Fragment map = activity.getSupportFragmentManager().findFragmentByTag("map");
        // Before the map fragment is added or has a view, there is nothing to search.
        ViewGroup surface = map == null ? null : (ViewGroup) map.getView();
        for (int i = 0; surface != null && i < surface.getChildCount(); i++) {
            View child = surface.getChildAt(i);
            if (child instanceof TextView && title.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** Turns the platform's positioning on (last known near the test shops) or off */
    private static void locations(boolean on) {
        // The shadow of the platform LocationManager, which controls the state the app reads.
        ShadowLocationManager manager = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE));
        // The global switch and both providers move together.
        manager.setLocationEnabled(on);
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        // The last known position at 25.033, 121.565 lies close to the test shops, for example
        // 25.034, 121.564.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.033);
        here.setLongitude(121.565);
        // The fix is stamped with the current time.
        here.setTime(System.currentTimeMillis());
        // The last known location is set even when positioning is turned off.
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A registered user with that nickname */
    private static String user(String nickname) throws Exception {
        // Registers a fresh phone number and returns the new user id.
        String id = TestEnv.register(TestEnv.newPhone());
        // The nickname is URL-encoded, so "Tea House" is sent as "Tea+House".
        TestEnv.call("user/user_modify.php", "user_id=" + id + "&nickname=" + URLEncoder.encode(nickname, "UTF-8"));
        return id;
    }

    /** A shop at a place, with an avatar (as user_modify.php takes it) */
    private static String shopAt(String nickname, double latitude, double longitude) throws Exception {
        String id = user(nickname);
        // A multipart upload to user_modify.php sets the shop position and address together with
        // the avatar file.
        upload(NetApi.URL_USER_MODIFY + "?user_id=" + id + "&shop_lat=" + latitude
                + "&shop_long=" + longitude + "&shop_address=Here", Map.of("headpic", pngFile()));
        return id;
    }

    private static void follow(String follower, String followed) {
        // The follower is user_id and the followed user is beau_id; the request has no body.
        TestEnv.call("user/attention.php?user_id=" + follower + "&beau_id=" + followed, null);
    }

    private static JSONObject info(String id) {
        // Returns the data object of user_info.php's answer.
        return TestEnv.data(TestEnv.call("user/user_info.php?user_id=" + id, null));
    }

    private static JSONObject counts(String id) {
        // attention_info.php's data object; the tests read its "passive" value as the fans count.
        return TestEnv.data(TestEnv.call("user/attention_info.php?user_id=" + id, null));
    }

    /** The user as the callers hand it on (parsed from the server as the app parses users) */
    private static User userOf(String id) {
        // Only @Expose fields are read, so the User matches what the app builds from the same
        // JSON.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(info(id).toString(), User.class);
    }
}
