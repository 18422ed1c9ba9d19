/*
 * Drives the product browsing screens in Robolectric, job by job, against the local server and
 * XMPP endpoint, which start once for the class. Tests publish products through the server's
 * endpoints, build screens, act on their views and compare what a list shows with what
 * product_list.php returns to the same query, parsed with the app's own Gson types. Navigation is
 * followed by taking the Intent a screen started and building the next activity from it. The
 * helpers lay out RecyclerViews so their rows bind, drive popups and toolbar menus, feed position
 * fixes to MyApplication and read drawable ids. The server keeps its data across tests, so each
 * test makes fresh accounts and often unique product names.
 */
package com.calmetix.market;

import static com.calmetix.market.TestEnv.PNG;
import static com.calmetix.market.TestEnv.find;
import static com.calmetix.market.TestEnv.gson;
import static com.calmetix.market.TestEnv.hostIMService;
import static com.calmetix.market.TestEnv.idle;
import static com.calmetix.market.TestEnv.multipart;
import static com.calmetix.market.TestEnv.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.LocationManager;
import android.os.*;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.calmetix.market.common.adapter.recycler.CommonRcvAdapter;
import com.calmetix.market.common.map.location.LocationInfo;
import com.calmetix.market.common.volley.VolleyUtils;
import com.calmetix.market.entitiy.*;
import com.calmetix.market.ui.*;
import com.calmetix.market.utils.*;
import com.calmetix.market.widget.HackyViewPager;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * Started once for all tests; the data they publish stays on the server, which is why tests
     * register new sellers and tag names with nanoTime.
     */
    @BeforeClass
    public static void server() {
        TestEnv.startServer();
        TestEnv.startXmpp();
    }

    /** Products of a product_list.php query, parsed as the app parses them. */
    private static List<Product> list(String query) {
        return gson("product/product_list.php?" + query, new TypeToken<List<Product>>() {}.getType());
    }

    private static List<String> ids(List<Product> products) {
        List<String> ids = new ArrayList<>();
        for (Product p : products) ids.add(p.id);
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static List<Product> shown(RecyclerView rv) {
        // Reads the adapter's data list, not the bound rows, so it sees every loaded product,
        // including rows off screen.
        return ((CommonRcvAdapter<Product>) rv.getAdapter()).getData();
    }

    private static void layout(View v) {
        // A fixed 1000 by 600 size; a RecyclerView binds no rows before it is measured and laid
        // out.
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 600);
    }

    /** Publishes a product with a photo (as PublishActivity requires) and a location; returns its id. */
    private static String publish(String seller, String name, int price, String typeId, double lat, double lon) throws Exception {
        // type_parent_id is the type id's first digit followed by seven zeros: 20000001 gives
        // 20000000. optString returns an empty id if the reply has none.
        return multipart("product/publish_product.php", "user_id=" + seller + "&type_id=" + typeId + "&type_parent_id=" + typeId.charAt(0) + "0000000"
                + "&name=" + name + "&price=" + price + "&currency=USD&degree=1&photo_size=1&latitude=" + lat + "&longitude=" + lon
                + "&address=At " + name, "p.png", PNG, "photo_1").optString("id");
    }

    private static void nickname(String userId, String name) {
        TestEnv.call("user/user_modify.php", "user_id=" + userId + "&nickname=" + name);
    }

    /** A product as the list screens hand it on (from product_list.php, as that viewer sees it). */
    private static Product product(String viewer, String id) {
        // Asks for up to 1000 products in data_mode 1 and picks the one with that id, so the
        // extras match what a list hands on; absence fails the test.
        for (Product p : list("user_id=" + viewer + "&own_count=0&count=1000&data_mode=1&operate_mode=2")) if (p.id.equals(id)) return p;
        throw new AssertionError("no product " + id);
    }

    private static Intent withProduct(Product p) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", p);
        return new Intent().putExtras(bundle);
    }

    /** The detail, started with the "product" extra that the lists (ProductListFragment, ProductItem...) put. */
    private static ProductDetailActivity detail(String viewer, String id) {
        return Robolectric.buildActivity(ProductDetailActivity.class, withProduct(product(viewer, id))).setup().get();
    }

    /** Starts the activity that the screen started last, with the intent it put. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started class is checked before building, so going to the wrong screen fails here
        // with both class names.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View row(RecyclerView rv, int position) {
        // Scrolls, then lays out, so the row at that position gets a view holder; without the
        // layout the holder is null.
        rv.scrollToPosition(position);
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap; idling after it lets ButterKnife's debounced listeners take the next tap. */
    private static void tap(View v) {
        // performClick returns true only when a click listener ran, so a tap on a view without one
        // fails.
        assertTrue(v.performClick());
        idle();
    }

    /** Types into a search bar and presses its button. */
    private static void search(Activity a, int barId, String words) {
        View bar = a.findViewById(barId);
        ((EditText) bar.findViewById(R.id.search_bar_et_input)).setText(words);
        bar.findViewById(R.id.search_bar_tv_operate).performClick();
    }

    private static void clickItem(ListView lv, int position) {
        // The adapter makes a fresh row view, and the position is passed as the row id too.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private static View popup() {
        // The latest popup the app showed; the sort, category and card menus are all popups.
        return shadowOf(MyApplication.mApp).getLatestPopupWindow().getContentView();
    }

    private static void menu(Activity a, int itemId) {
        idle();
        // Idles first so the toolbar's menu has been inflated before the item is triggered.
        assertTrue(((Toolbar) find(a, R.id.tool_actionbar)).getMenu().performIdentifierAction(itemId, 0));
    }

    /** The map surface of SelectLocationActivity's location fragment (the map fragment is its child). */
    private static ViewGroup map(SelectLocationActivity a) {
        // The map fragment sits inside the location fragment's child manager; its view holds the
        // marker and its info window as children.
        return (ViewGroup) a.getSupportFragmentManager().findFragmentById(R.id.select_location_fl_container).getChildFragmentManager()
                .findFragmentById(R.id.frag_location_share_container).getView();
    }

    private static int heart(TextView love) {
        // The resource id of the left compound drawable, which tells love_red from love_gray.
        return shadowOf(love.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** Gives the app a position fix, as the platform would. */
    private static void locate(double lat, double lon) {
        // A GPS fix stamped with the current time; waitFor holds until MyApplication has stored it
        // in mLocation.
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) MyApplication.mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestEnv.waitFor(() -> MyApplication.mApp.mLocation != null);
    }

    // job 8: the feed shows 10, scrolling to the end loads the next 10 (own_count = list size), pull-to-refresh reloads
    @Test
    public void feedLoadsMoreAndRefreshes() throws Exception {
        String seller = TestEnv.register(TestEnv.newPhone());
        // Twelve products, more than one page of 10, so scrolling to the end has a further page to
        // load.
        for (int i = 0; i < 12; i++) TestEnv.publish(seller, "Feed" + i, 10 + i);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = find(main, R.id.product_list_rv);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // The first page must match the server's own first page for own_count=0 and count=10, in
        // the same order.
        assertEquals(ids(list("user_id=0&own_count=0&count=10&data_mode=1&operate_mode=6")), ids(shown(rv)));
        layout(rv);
        // Scrolling far past the end of the 10 rows triggers loading more.
        rv.scrollBy(0, 100000);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() > 10);
        // The second page starts at own_count=10, the list's size then, and fills rows 10 onward.
        assertEquals(ids(list("user_id=0&own_count=10&count=10&data_mode=1&operate_mode=6")),
                ids(shown(rv)).subList(10, rv.getAdapter().getItemCount()));
        // a product published meanwhile shows on top after pulling to refresh
        String fresh = TestEnv.publish(seller, "Fresh", 5);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(find(main, R.id.product_list_srl))).onRefresh();
        // A refresh reloads from own_count 0: the new product comes first and the list is one page
        // of 10 again.
        TestEnv.waitFor(() -> fresh.equals(shown(rv).get(0).id));
        assertEquals(10, rv.getAdapter().getItemCount());
    }

    // job 9: the grid (ProductSearchListActivity's FunProductListFragment) follows each sort order and the category picked
    @Test
    public void gridSortsAndFilters() throws Exception {
        // The nanoTime tag makes the keyword match only this test's three products.
        String tag = "Grid" + System.nanoTime(), seller = TestEnv.register(TestEnv.newPhone());
        String far = publish(seller, tag + "a", 30, "10000001", 40.0, 120.0);
        String near = publish(seller, tag + "b", 10, "10000001", 30.01, 110.0);
        String sofa = publish(seller, tag + "c", 20, "20000001", 30.5, 110.0);
        // Distances from the fix at 30.0,110.0: near is 0.01° away, sofa 0.5°, far about 10° in
        // each axis.
        locate(30.0, 110.0);
        ProductSearchListActivity screen = Robolectric.buildActivity(ProductSearchListActivity.class,
                new Intent().putExtra("keyword", tag)).setup().get();
        RecyclerView rv = find(screen, R.id.fun_product_rv_list);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // Newest first is the reverse of publishing order: sofa, near, far.
        assertEquals(List.of(sofa, near, far), ids(shown(rv)));           // default: newest first
        // Rows 1 to 4 of the sort popup: newest (sofa, near, far), price up 10, 20, 30 (near,
        // sofa, far), price down (far, sofa, near), and nearest (near, sofa, far).
        String[][] orders = {{sofa, near, far}, {near, sofa, far}, {far, sofa, near}, {near, sofa, far}};
        for (int sort = 1; sort <= 4; sort++) {                            // newest, price up, price down, nearest
            find(screen, R.id.fun_product_tv_sort).performClick();
            // The popup's row number is the sort index itself, so orders[sort - 1] is the order
            // that row must give.
            clickItem(popup().findViewById(R.id.sort_mode_lv_list), sort);
            List<String> expected = List.of(orders[sort - 1]);
            TestEnv.waitFor(() -> expected.equals(ids(shown(rv))));
        }
        find(screen, R.id.fun_product_tv_category).performClick();   // Home and Furniture > Furniture
        View popup = popup();
        // Level-one row 2, then level-two row 1; of the three products, only the sofa's type
        // 20000001 lies under that choice.
        clickItem(popup.findViewById(R.id.popup_lv_leve1), 2);
        clickItem(popup.findViewById(R.id.popup_lv_leve2), 1);
        TestEnv.waitFor(() -> List.of(sofa).equals(ids(shown(rv))));
        assertEquals("Furniture", text(screen, R.id.fun_product_tv_category));
    }

    // job 10: category tree -> child categories -> the products of the child picked, or of "all <parent>"
    @Test
    public void categoryTreeLeadsToProducts() throws Exception {
        String seller = TestEnv.register(TestEnv.newPhone());
        // Bike is type 50000001 and tent 50000003, both under parent 50000000.
        String bike = publish(seller, "Bike", 90, "50000001", 0, 0), tent = publish(seller, "Tent", 40, "50000003", 0, 0);
        CategoryActivity tree = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView main = find(tree, R.id.category_rv);
        // The category tree has six top-level categories.
        assertEquals(6, main.getAdapter().getItemCount());
        row(main, 4).performClick();                                         // Sports and Outdoors
        ChildCategoryActivity child = next(tree, ChildCategoryActivity.class);
        // The child screen's header row stands for every product of the parent category.
        assertEquals("All Sports and Outdoors", text(child, R.id.child_category_tv));
        row(find(child, R.id.child_category_rv), 0).performClick(); // Bicycles
        RecyclerView grid = find(next(child, ProductSearchListActivity.class), R.id.fun_product_rv_list);
        // Waits until the bike shows and the tent does not: the Bicycles child filters by its
        // type.
        TestEnv.waitFor(() -> ids(shown(grid)).contains(bike) && !ids(shown(grid)).contains(tent));
        // The header row opens the parent's whole list, so both products must appear.
        find(child, R.id.child_category_tv).performClick();
        RecyclerView all = find(next(child, ProductSearchListActivity.class), R.id.fun_product_rv_list);
        TestEnv.waitFor(() -> ids(shown(all)).containsAll(List.of(tent, bike)));
    }

    // job 11: SearchActivity's and the list's own search bars filter the list by key_words; CategoryActivity's leads there too
    @Test
    public void searchByKeyword() throws Exception {
        // nanoTime suffixes make each keyword match only one product.
        String seller = TestEnv.register(TestEnv.newPhone()), lamp = "Lamp" + System.nanoTime(), desk = "Desk" + System.nanoTime();
        String lampId = publish(seller, lamp, 15, "20000004", 0, 0), deskId = publish(seller, desk, 60, "20000001", 0, 0);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(search, R.id.search_sbv, lamp);
        ProductSearchListActivity results = next(search, ProductSearchListActivity.class);
        RecyclerView grid = find(results, R.id.fun_product_rv_list);
        TestEnv.waitFor(() -> List.of(lampId).equals(ids(shown(grid))));
        // The results screen's own bar reloads the same grid with the new keyword instead of
        // opening a new screen.
        search(results, R.id.category_searchbarview, desk);
        TestEnv.waitFor(() -> List.of(deskId).equals(ids(shown(grid))));
        CategoryActivity tree = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        search(tree, R.id.category_searchbarview, desk);
        // CategoryActivity's bar only hands the words on as the keyword extra of the screen it
        // starts.
        assertEquals(desk, shadowOf(tree).getNextStartedActivity().getStringExtra("keyword"));
    }

    // job 12: the detail shows photos, price, seller, condition, postage, location; counts the view; lists the comments
    @Test
    public void productDetailShowsAndCountsView() throws Exception {
        String seller = TestEnv.register(TestEnv.newPhone()), buyer = TestEnv.register(TestEnv.newPhone());
        nickname(seller, "Sam");
        nickname(buyer, "Bea");
        // Two photos go up as photo_1 and photo_2 with photo_size=2; postage=5 with currency USD
        // is shown as Postage: 5USD below.
        String id = multipart("product/publish_product.php", "user_id=" + seller + "&type_id=10000003&type_parent_id=10000000&name=Camera"
                + "&price=25&currency=USD&degree=1&free_shipping=1&postage=5"
                + "&latitude=22.3&longitude=114.2&address=Harbour Road&photo_size=2", "p.png", PNG, "photo_1", "photo_2").optString("id");
        Product listed = product("0", id);                                  // listed before the comment came: none in its extras
        TestEnv.call("product/product_comment.php?product_id=" + id + "&user_id=" + buyer + "&content=Still+there%3F&accept_id=" + seller, null);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, withProduct(listed)).setup().get();
        assertEquals("Camera", text(detail, R.id.product_detail_tv_title));
        assertEquals("25", text(detail, R.id.product_detail_tv_price));
        assertEquals("Sam", text(detail, R.id.product_detail_tv_name));
        // degree=1 is shown as Like new.
        assertEquals("Like new", text(detail, R.id.product_detail_tv_status));
        assertEquals("Postage: 5USD", text(detail, R.id.product_detail_tv_postage));
        assertEquals("Harbour Road", text(detail, R.id.product_detail_tv_location));
        assertEquals(2, ((ViewPager) find(detail, R.id.product_detail_vp_photos)).getAdapter().getCount());
        // The detail counts this view at once, showing 1; the server's count is checked at the
        // end, since it is recorded asynchronously.
        assertEquals("Viewed 1 times", text(detail, R.id.product_detail_tv_view_count));
        LinearLayout comments = find(detail, R.id.product_detail_ll_comments_container);
        TestEnv.waitFor(() -> comments.getChildCount() == 1);
        assertEquals("Still there?", text(comments.getChildAt(0), R.id.item_comment_tv_content));
        assertEquals("Bea", text(comments.getChildAt(0), R.id.item_comment_tv_name));
        // With one comment, the comment bar is visible and its count reads 1.
        assertEquals(View.VISIBLE, find(detail, R.id.product_detail_rl_comment).getVisibility());
        assertEquals("1", text(detail, R.id.product_detail_tv_comment));
        TestEnv.waitFor(() -> product("0", id).viewCount == 1);
    }

    // job 13: tapping a detail photo opens the full-screen pager at that photo; paging updates the index
    @Test
    public void fullScreenPhotos() throws Exception {
        String seller = TestEnv.register(TestEnv.newPhone());
        String id = multipart("product/publish_product.php", "user_id=" + seller + "&type_id=10000002&type_parent_id=10000000&name=Laptop"
                + "&price=300&currency=USD&photo_size=2", "p.png", PNG, "photo_1", "photo_2").optString("id");
        ProductDetailActivity detail = detail("0", id);
        ViewPager photos = find(detail, R.id.product_detail_vp_photos);
        // The pager is laid out so its first page has a child view to click.
        layout(photos);
        photos.getChildAt(0).performClick();
        ProductPreviewActivity preview = next(detail, ProductPreviewActivity.class);
        HackyViewPager pager = find(preview, R.id.product_preview_vp_photos);
        assertEquals(2, pager.getAdapter().getCount());
        // The index reads current item plus 1 over the count: item 1 of 2 shows 2/2.
        assertEquals("1/2", text(preview, R.id.product_preview_tv_index));
        pager.setCurrentItem(1);
        assertEquals("2/2", text(preview, R.id.product_preview_tv_index));
    }

    // job 14: a video on the app's server is downloaded to the video cache (with the download dialog), then played;
    // no thread fails on the way
    @Test
    public void playsProductVideoFromCache() throws Exception {
        List<Throwable> crashes = new ArrayList<>(); // as on a device, where an exception in any thread ends the app
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on any thread are collected here; the previous handler is put back before the
        // final assert.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        String seller = TestEnv.register(TestEnv.newPhone());
        byte[] clip = "not really an mp4, but bytes to cache".getBytes("UTF-8");
        // The upload's reply holds videoPath, the server address the product is published with.
        JSONObject up = multipart("product/upload_video.php", "", "clip.mp4", clip, "video");
        String id = TestEnv.data(TestEnv.call("product/publish_product.php", "user_id=" + seller + "&type_id=10000003&type_parent_id=10000000"
                + "&name=Drone&price=80&currency=USD&photo_size=0&video_thumb=&video="
                + java.net.URLEncoder.encode(up.getString("videoPath"), "UTF-8"))).optString("id");
        ProductDetailActivity detail = detail("0", id);
        tap(find(detail, R.id.product_detail_iv_video_play));
        VideoPlayActivity player = next(detail, VideoPlayActivity.class);
        ShadowVideoView video = shadowOf((VideoView) find(player, R.id.video_play_vv_player));
        TestEnv.waitFor(() -> video.getVideoURIString() != null);
        // The cached file is named after the part of videoPath after the last slash.
        File cached = new File(new CachePathUtil().getCacheVideoPath(), up.getString("videoPath").replaceAll(".*/", ""));
        assertEquals(cached.getPath(), video.getVideoURIString());
        assertArrayEquals(clip, Files.readAllBytes(cached.toPath()));
        boolean progressShown = false;
        // A shown dialog holding the progress bar proves the download dialog appeared; |= keeps
        // true once found.
        for (Dialog d : ShadowDialog.getShownDialogs()) progressShown |= d.findViewById(R.id.dialog_download_pb_progress) != null;
        assertTrue(progressShown);
        video.getOnPreparedListener().onPrepared(null);                     // the player has the file ready
        // Once prepared, the video view is in the START state.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        Thread.setDefaultUncaughtExceptionHandler(host);
        assertEquals(List.of(), crashes);
    }

    // job 14: a video missing on the server: the download dialog closes with "could not be downloaded", nothing plays;
    // rotated while a video downloads: the new screen downloads and plays it, without the old screen's dialog
    @Test
    public void videoMissingOrRotated() throws Exception {
        // Uploads 4096 zero bytes and keeps the server's address for them.
        String url = multipart("product/upload_video.php", "", "turn.mp4", new byte[4096], "video").getString("videoPath");
        // The address plus .gone.mp4 names a file the server does not have.
        VideoPlayActivity missing = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("video", url + ".gone.mp4").putExtra("thumb", "")).setup().get();
        TestEnv.waitFor(() -> missing.getString(R.string.video_download_fail).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the download fragment is gone and no URI was given to the player.
        assertNull(missing.getSupportFragmentManager().findFragmentByTag("fragment_download"));
        assertNull(shadowOf((VideoView) find(missing, R.id.video_play_vv_player)).getVideoURIString());
        List<Runnable> downloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);             // the download waits till the rotation
        // recreate() rebuilds the activity as a rotation would, after setup queued the download in
        // the list.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("video", url).putExtra("thumb", "")).setup().recreate().get();
        // Runs the held download only now, so it completes for the recreated screen.
        downloads.forEach(Runnable::run);
        TestEnv.waitFor(() -> shadowOf((VideoView) find(player, R.id.video_play_vv_player)).getVideoURIString() != null);
        // The new screen plays the file with no download fragment left from the old one.
        assertNull(player.getSupportFragmentManager().findFragmentByTag("fragment_download"));
    }

    // job 15: comment on a product, then reply to a commenter; both show on top of the list and reach the server
    @Test
    public void commentAndReply() throws Exception {
        Account me = TestEnv.login();
        String seller = TestEnv.register(TestEnv.newPhone()), cal = TestEnv.register(TestEnv.newPhone());
        nickname(cal, "Cal");
        String id = TestEnv.publish(seller, "Guitar", 70);
        TestEnv.call("product/product_comment.php?product_id=" + id + "&user_id=" + cal + "&content=Tuned%3F&accept_id=" + seller, null);
        hostIMService();
        ProductDetailActivity detail = detail(me.id, id);
        LinearLayout comments = find(detail, R.id.product_detail_ll_comments_container);
        // Cal's comment must be shown before writing, so the counts that follow start from one.
        TestEnv.waitFor(() -> comments.getChildCount() == 1);
        // Tapping the comment count opens the input.
        tap(find(detail, R.id.product_detail_tv_comment));
        EditText input = find(detail, R.id.product_detail_et_input);
        input.setText("Is it boxed?");
        tap(find(detail, R.id.product_detail_btn_send));
        // New comments go on top: the new comment at index 0, Cal's at 1.
        TestEnv.waitFor(() -> comments.getChildCount() == 2);
        assertEquals("Is it boxed?", text(comments.getChildAt(0), R.id.item_comment_tv_content));
        assertTrue(TestEnv.call("product/product_comments.php?product_id=" + id, null).contains("Is it boxed?"));
        // Clicking Cal's row prefills the input with Reply Cal:, which makes the next send a
        // reply.
        comments.getChildAt(1).performClick();                              // reply to Cal
        assertEquals("Reply Cal:", input.getText().toString());
        input.append(" yes");
        tap(find(detail, R.id.product_detail_btn_send));
        TestEnv.waitFor(() -> comments.getChildCount() == 3);
        // A reply also reaches Cal's message list.
        assertTrue(TestEnv.call("message/message_list.php?user_id=" + cal, null).contains("Reply Cal: yes"));
        input.setText("Any scratches?");                                    // a comment again, no reply: Cal is not told
        tap(find(detail, R.id.product_detail_btn_send));
        TestEnv.waitFor(() -> comments.getChildCount() == 4);
        // Cal's first message is still the reply, so the later plain comment sent him nothing.
        assertEquals("Reply Cal: yes", TestEnv.list("message/message_list.php?user_id=" + cal).getJSONObject(0).getString("content"));
    }

    // job 16: favourite / unfavourite from the detail, the full-screen preview and the feed card's popup
    @Test
    public void favouriteFromThreeScreens() throws Exception {
        Account me = TestEnv.login();
        String id = TestEnv.publish(TestEnv.register(TestEnv.newPhone()), "Watch", 99);
        // The query whose list must hold the product exactly while it is favourited.
        String mine = "user_id=" + me.id + "&own_count=0&count=100&data_mode=4";
        ProductDetailActivity detail = detail(me.id, id);
        TextView love = find(detail, R.id.product_detail_tv_love);
        love.performClick();
        TestEnv.waitFor(() -> "1".equals(love.getText().toString()));
        // The red heart and the toast confirm the favourite, and the query lists only this
        // product.
        assertEquals(R.drawable.love_red, heart(love));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(id), ids(list(mine)));
        love.performClick();
        TestEnv.waitFor(() -> "0".equals(love.getText().toString()));
        // Unfavouriting turns the heart gray and empties the list.
        assertEquals(R.drawable.love_gray, heart(love));
        assertEquals(0, list(mine).size());

        // Started at photo 0 with the product as the preview's extra.
        ProductPreviewActivity preview = Robolectric.buildActivity(ProductPreviewActivity.class,
                withProduct(product(me.id, id)).putExtra("viewIndex", 0)).setup().get();
        TextView previewLove = find(preview, R.id.product_preview_tv_love);
        previewLove.performClick();
        TestEnv.waitFor(() -> "1".equals(previewLove.getText().toString()));
        assertEquals(R.drawable.love_red, heart(previewLove));
        // The favourite made in the preview reaches the server's count.
        assertEquals(1, product(me.id, id).favoriteCount);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();  // the feed card's "more" popup
        RecyclerView feed = find(main, R.id.product_list_rv);
        // The new product must be the feed's first card, so row 0 is its card; waits for that.
        TestEnv.waitFor(() -> feed.getAdapter().getItemCount() > 0 && id.equals(shown(feed).get(0).id));
        row(feed, 0).findViewById(R.id.item_product_iv_more).performClick();
        TextView item = popup().findViewById(R.id.product_list_more_tv_favorite);
        // The preview already favourited it, so the card's popup offers Unfavorite.
        assertEquals("Unfavorite", item.getText().toString());
        item.performClick();
        TestEnv.waitFor(() -> "Cancel Favorite Success!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(mine).size());
        assertEquals(0, product(me.id, id).favoriteCount);
    }

    // job 17: the detail's location opens the map with the seller's marker (its info window leads to the shop);
    // picking: PublishActivity -> SelectLocationActivity locates, "done" returns locationInfo, PublishActivity shows it
    @Test
    public void mapShowsAndPicksLocation() throws Exception {
        String seller = TestEnv.register(TestEnv.newPhone());
        nickname(seller, "Sam");
        String id = publish(seller, "Kayak", 150, "50000003", 22.3, 114.2);
        ProductDetailActivity detail = detail("0", id);
        tap(find(detail, R.id.product_detail_tv_location));
        SelectLocationActivity view = next(detail, SelectLocationActivity.class);
        ViewGroup map = map(view);
        // Two children: the seller's marker and its info window, which shows the nickname and
        // coordinates.
        TestEnv.waitFor(() -> map.getChildCount() == 2);                    // the marker and its info window
        assertEquals("Sam\n22.3,114.2", ((TextView) map.getChildAt(1)).getText().toString());
        map.getChildAt(1).performClick();
        // The info window starts a screen with the seller as the user extra.
        assertEquals(seller, ((User) shadowOf(view).getNextStartedActivity().getParcelableExtra("user")).id);

        TestEnv.login();
        Location home = new Location();
        home.address = "Saved home";
        home.latitude = 1;
        home.longitude = 2;
        SharedPreferencesUtils.writeLocation(MyApplication.mApp, home);    // a default location: no auto-locating
        // edit_mode 0 opens PublishActivity for a new product.
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("edit_mode", 0)).setup().get();
        assertEquals("Saved home", text(publish, R.id.publish_tv_location));
        tap(find(publish, R.id.publish_tv_location));
        // Started for a result, so the request's Intent is used to hand the result back.
        ShadowActivity.IntentForResult request = shadowOf(publish).getNextStartedActivityForResult();
        SelectLocationActivity pick = Robolectric.buildActivity(SelectLocationActivity.class, request.intent).setup().get();
        locate(30.5, 110.25);
        ViewGroup pickMap = map(pick);
        TestEnv.waitFor(() -> pickMap.getChildCount() == 2);
        menu(pick, R.id.menu_photos_done);
        // done returns RESULT_OK with locationInfo holding the fix's coordinates, compared within
        // 1e-9.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        LocationInfo picked = shadowOf(pick).getResultIntent().getExtras().getParcelable("locationInfo");
        assertEquals(30.5, picked.getLatitude(), 1e-9);
        assertEquals(110.25, picked.getLongitude(), 1e-9);
        shadowOf(publish).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // PublishActivity shows the picked place as latitude,longitude.
        assertEquals("30.5,110.25", text(publish, R.id.publish_tv_location));

        locate(31.25, 121.5);                                               // the phone knows its position before the map is ready
        tap(find(publish, R.id.publish_tv_location));
        request = shadowOf(publish).getNextStartedActivityForResult();
        SelectLocationActivity known = Robolectric.buildActivity(SelectLocationActivity.class, request.intent).setup().get();
        ViewGroup knownMap = map(known);
        TestEnv.waitFor(() -> knownMap.getChildCount() == 2);
        // The info window shows the location_info label and the coordinates of the fix known
        // before the map was ready.
        assertEquals(known.getString(R.string.location_info) + "\n31.25,121.5", ((TextView) knownMap.getChildAt(1)).getText().toString());
        menu(known, R.id.menu_photos_done);
        shadowOf(publish).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(known).getResultIntent());
        assertEquals("31.25,121.5", text(publish, R.id.publish_tv_location));
    }

    // job 18: the buyers' reviews of a product (exp_list.php), and their photos full screen in PreviewActivity
    @Test
    public void experienceReviewsWithPhotos() throws Exception {
        String seller = TestEnv.register(TestEnv.newPhone()), buyer = TestEnv.register(TestEnv.newPhone());
        nickname(buyer, "Bea");
        String id = TestEnv.publish(seller, "Blender", 30);
        // One review with score 4.0 and one photo.
        multipart("product/product_experience.php", "user_id=" + buyer + "&parent_id=0&product_id=" + id
                + "&score=4.0&content=Great seller&order_num=&photo_size=1", "r.png", PNG, "photo_1");
        ProductDetailActivity detail = detail("0", id);
        tap(find(detail, R.id.product_detail_btn_experiences));
        ExperienceListActivity reviews = next(detail, ExperienceListActivity.class);
        RecyclerView rv = find(reviews, R.id.experience_list_rv);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        View row = row(rv, 0);
        assertEquals("Bea", text(row, R.id.item_exp_tv_nickname));
        assertEquals("Great seller", text(row, R.id.item_exp_tv_content));
        // A review photo opens PreviewActivity with that review's one photo.
        row.findViewById(R.id.view_experience_iv_image).performClick();
        PreviewActivity preview = next(reviews, PreviewActivity.class);
        assertEquals(1, ((ViewPager) find(preview, R.id.preview_vp_photos)).getAdapter().getCount());
    }

    // job 18, more reviews after a failure: 21 reviews show 20; scrolling to the end with no connection fails, scrolling
    // there again loads the 21st
    @Test
    public void reviewsLoadMoreAfterFailure() throws Exception {
        String buyer = TestEnv.register(TestEnv.newPhone()), id = TestEnv.publish(TestEnv.register(TestEnv.newPhone()), "Kettle", 12);
        // Twenty-one reviews, one more than the first page of 20.
        for (int i = 0; i < 21; i++) {
            TestEnv.call("product/product_experience.php", "user_id=" + buyer + "&product_id=" + id + "&score=5.0&content=Fine&photo_size=0");
        }
        ExperienceListActivity reviews = Robolectric.buildActivity(ExperienceListActivity.class, new Intent().putExtra("productId", id)).setup().get();
        RecyclerView rv = find(reviews, R.id.experience_list_rv);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 20);
        layout(rv);
        // Offline, the scroll to the end makes the load-more request fail; settled waits for the
        // request queue to finish.
        TestEnv.offline();
        rv.scrollBy(0, 100000);
        TestEnv.waitFor(TestEnv::settled);
        // After VolleyUtils.initialize, a small scroll back and then to the end again must load
        // the 21st review, so the failure must not block loading more.
        VolleyUtils.initialize(reviews);
        rv.scrollBy(0, -10);
        rv.scrollBy(0, 100000);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 21);
    }

    // ---- rules and branches these jobs rest on ----

    // job 9, a failure after closing: the grid's request fails (no connection) after its screen was closed: nothing crashes
    @Test
    public void gridFailsAfterClosing() throws Exception {
        TestEnv.offline();
        // With the queue stopped, the grid's request goes out only after the screen is destroyed;
        // restarting then delivers the failure to a closed screen, which must not crash.
        VolleyUtils.getRequestQueue().stop();
        ActivityController<ProductSearchListActivity> screen = Robolectric.buildActivity(ProductSearchListActivity.class,
                new Intent().putExtra("keyword", "Vase")).setup();
        screen.pause().stop().destroy();
        VolleyUtils.getRequestQueue().start();
        TestEnv.waitFor(TestEnv::settled);
    }

    // job 17, positioning off while picking: the prompt cancelled, the screen shown again (back from home) asks again
    @Test
    public void pickWithLocationOffCancelled() {
        ShadowLocationManager manager = shadowOf((LocationManager) MyApplication.mApp.getSystemService(Context.LOCATION_SERVICE));
        // With both providers off, the screen asks in custom_dialog to turn positioning on.
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<SelectLocationActivity> screen = Robolectric.buildActivity(SelectLocationActivity.class).setup();
        TestEnv.answer(screen.get(), "custom_dialog", R.id.dialog_utils_dialog_cancel);
        // Pause through resume as on coming back from home; resuming must show the prompt again.
        screen.pause().stop().restart().start().resume();
        assertTrue(((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("custom_dialog")).getDialog().isShowing());
    }

    // an empty keyword does nothing (SearchActivity checks it): no list is opened
    @Test
    public void emptyKeywordIsIgnored() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // An empty keyword must not start the results screen.
        search(search, R.id.search_sbv, "");
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    // logged out: favouriting in the detail asks to log in (confirm opens LoginActivity); the server is untouched
    @Test
    public void favouriteNeedsLogin() {
        String id = TestEnv.publish(TestEnv.register(TestEnv.newPhone()), "Mug", 3);
        ProductDetailActivity detail = detail("0", id);
        tap(find(detail, R.id.product_detail_tv_love));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt's text sits in the dialog's content view.
        assertEquals("You are not logged in. Log in now?", text(prompt.findViewById(android.R.id.content), R.id.dialog_utils_content));
        prompt.findViewById(R.id.dialog_utils_dialog_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Declining to log in first leaves the server's favourite count at 0.
        assertEquals(0, product("0", id).favoriteCount);
    }

    // an empty comment is not sent (sendComment checks it); a product that is gone: the server's error shows as a toast
    @Test
    public void emptyCommentAndGoneProduct() {
        Account me = TestEnv.login();
        String id = TestEnv.publish(TestEnv.register(TestEnv.newPhone()), "Lamp", 8);
        // Fetched before the deletion, so its extras describe a product the server no longer has.
        Product gone = product(me.id, id);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, withProduct(gone)).setup().get();
        // Spaces only, which sendComment treats as empty, so nothing is sent.
        tap(find(detail, R.id.product_detail_tv_comment));
        ((EditText) find(detail, R.id.product_detail_et_input)).setText("   ");
        tap(find(detail, R.id.product_detail_btn_send));
        TestEnv.call("product/product_delete.php?product_id=" + id, null);
        // A second detail built after deletion; its request fails and the server's code 1004 is
        // shown as a toast.
        Robolectric.buildActivity(ProductDetailActivity.class, withProduct(gone)).setup();
        TestEnv.waitFor(() -> "Server error (code 1004)".equals(ShadowToast.getTextOfLatestToast()));
        // The first screen still shows no comment, and the server lists none for the product.
        assertEquals(0, ((LinearLayout) find(detail, R.id.product_detail_ll_comments_container)).getChildCount());
        assertTrue(TestEnv.call("product/product_comments.php?product_id=" + id, null).contains("\"data\":[]"));
    }

    // MainActivity's "nearby" tab (argument mode=nearby) starts sorted by distance from MyApplication's location
    @Test
    public void nearbyTabSortsByDistance() throws Exception {
        String seller = TestEnv.register(TestEnv.newPhone());
        // Same type and price; the fix at -33.8,151.21 is 0.01° from nearest and about 0.1° from
        // farther.
        String farther = publish(seller, "Far", 5, "60000002", -33.9, 151.3), nearest = publish(seller, "Near", 5, "60000002", -33.8, 151.2);
        locate(-33.8, 151.21);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main, R.id.main_fl_content).getLayoutParams().height = 1;  // a tiny screen: only the first row is bound
        tap(find(main, R.id.main_btn_nearby));
        RecyclerView grid = find(main, R.id.fun_product_rv_list);
        TestEnv.waitFor(() -> grid.getAdapter().getItemCount() >= 2);
        // Only the first two rows are compared, since other tests' products may also be nearby.
        assertEquals(List.of(nearest, farther), ids(shown(grid)).subList(0, 2));
    }

    // reviews: none yet shows the tips line; video: one on another host is played straight from its address
    @Test
    public void noReviewsAndForeignVideo() {
        ExperienceListActivity reviews = Robolectric.buildActivity(ExperienceListActivity.class,
                new Intent().putExtra("productId", TestEnv.publish(TestEnv.register(TestEnv.newPhone()), "Pen", 1))).setup().get();
        // Waits for the refresh to end, so the empty state is final before the tips line is
        // checked.
        TestEnv.waitFor(() -> !((SwipeRefreshLayout) find(reviews, R.id.experience_list_srl)).isRefreshing());
        assertEquals(View.VISIBLE, find(reviews, R.id.experience_list_tv_tips).getVisibility());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("video", "http://videos.example/v.mp4").putExtra("thumb", "")).setup().get();
        // A video on another host is given to the player by its own address, without a download.
        assertEquals("http://videos.example/v.mp4", shadowOf((VideoView) find(player, R.id.video_play_vv_player)).getVideoURIString());
        assertNull(player.getSupportFragmentManager().findFragmentByTag("fragment_download"));
    }
}
