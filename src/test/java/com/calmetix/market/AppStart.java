/*
 * Runs the app end to end from the launcher activity in its manifest. It starts the local server
 * and XMPP endpoint through TestEnv, registers a seller and publishes one product, then builds the
 * launch activity and, in turn, every activity each screen starts, until MainActivity is reached.
 * The test passes once the feed's adapter holds at least one product.
 */
package com.calmetix.market;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.calmetix.market.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here (README): brings up the stand-ins, puts a seller's product on the server, runs the
 * launcher activity of the manifest in Robolectric and follows the screens it opens until MainActivity shows
 * its feed. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestEnv.startServer();
        TestEnv.startXmpp();
        // The number is 86 followed by the current time in ms modulo 100000000, up to eight
        // digits, so repeated runs do not collide.
        String phone = "86" + System.currentTimeMillis() % 100000000;
        // The regex keeps the word characters after "id":, skipping an optional quote: a reply
        // {"id":"42"} gives 42.
        String seller = TestEnv.call("user/register.php?phone_number=" + phone + "&password=seller1", null)
                .replaceAll(".*\"id\":\"?(\\w+).*", "$1");
        TestEnv.call("product/publish_product.php", "user_id=" + seller + "&type_id=10000001&type_parent_id=10000000&name=Bicycle"
                + "&price=120&original_price=300&desc=Good+bike&currency=USD&degree=1&photo_size=0");

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = start(launch);
        // Each screen must start another until MainActivity appears; waitFor peeks so the Intent
        // is taken only once it exists.
        while (!(screen instanceof MainActivity)) {
            final Activity current = screen;
            TestEnv.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
            screen = start(shadowOf(current).getNextStartedActivity());
        }
        RecyclerView feed = (RecyclerView) screen.findViewById(R.id.product_list_rv);
        TestEnv.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        System.out.println("feed: " + feed.getAdapter().getItemCount() + " products from the server");
        assertTrue(feed.getAdapter().getItemCount() > 0);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class named in the Intent's component is loaded, so any screen can be built without
        // knowing it in advance.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("screen: " + type.getSimpleName());
        return activity;
    }
}
