/*
 * Drives the account and app-level screens in Robolectric against the local server that TestEnv
 * starts, one test per job and per error branch. Each test builds an activity, acts on its views,
 * then takes the Intent that screen started and builds the next activity from it, so a user's path
 * is replayed screen by screen. Accounts are made on the server through TestEnv.register or
 * TestEnv.login. The shared MyApplication instance holds the login state across screens, so tests
 * read app.isLogin and app.mAccount after each step. The private helpers build an incoming SMS
 * broadcast, scan the log for a password and fetch a page over HTTP.
 */
package com.calmetix.market;

import static com.calmetix.market.TestEnv.PNG;
import static com.calmetix.market.TestEnv.click;
import static com.calmetix.market.TestEnv.confirm;
import static com.calmetix.market.TestEnv.gson;
import static com.calmetix.market.TestEnv.idle;
import static com.calmetix.market.TestEnv.multipart;
import static com.calmetix.market.TestEnv.next;
import static com.calmetix.market.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.calmetix.market.common.volley.ResponseError;
import com.calmetix.market.entitiy.Account;
import com.calmetix.market.entitiy.Product;
import com.calmetix.market.service.IMService;
import com.calmetix.market.ui.AboutActivity;
import com.calmetix.market.ui.CheckPhoneActivity;
import com.calmetix.market.ui.CountryCodeActivity;
import com.calmetix.market.ui.LoginActivity;
import com.calmetix.market.ui.MainActivity;
import com.calmetix.market.ui.ProductDetailActivity;
import com.calmetix.market.ui.ProtocolActivity;
import com.calmetix.market.ui.RegisterActivity;
import com.calmetix.market.ui.SettingActivity;
import com.calmetix.market.ui.SplashActivity;
import com.calmetix.market.ui.VerificationActivity;
import com.calmetix.market.utils.CachePathUtil;
import com.calmetix.market.utils.SharedPreferencesUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Jobs 1-7 (account and app): auto-login, register, log in, log out, clear cache, update, user agreement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The running application instance, taken from MyApplication.mApp; the screens write their
     * login state into its isLogin and mAccount fields, which the tests read.
     */
    private MyApplication app;

    @Before
    public void setUp() {
        // Runs before every test, so the server that the screens and TestEnv.call talk to is up
        // before any activity is built.
        TestEnv.startServer();
        app = MyApplication.mApp;
    }

    // job 1: the stored account logs in through login.php at launch, then the main screen opens
    @Test
    public void autoLoginAtLaunch() {
        // The tests then log in with pass1234, so they rely on TestEnv.register giving the new
        // account that password.
        String phone = TestEnv.newPhone();
        String id = TestEnv.register(phone);
        SharedPreferencesUtils.writeAccount(app, new Account(id, phone, "", "pass1234", ""));
        // setup() runs create, start and resume, so the splash screen's launch-time login runs
        // here; next(splash) then returns the Intent it started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(app.isLogin);
        assertEquals(id, app.mAccount.id);
        assertEquals(phone, app.mAccount.phone);
        // The password goes to login.php, yet no log line may contain it.
        assertNotLogged("pass1234");
    }

    // job 1, error path: a stored account that the server refuses shows the server's error and opens MainActivity logged out
    @Test
    public void autoLoginRefusedStillOpensMain() {
        String phone = TestEnv.newPhone();
        // The stored password differs from the registered one, so login.php refuses the launch
        // login.
        SharedPreferencesUtils.writeAccount(app, new Account(TestEnv.register(phone), phone, "", "wrong99", ""));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertFalse(app.isLogin);
        // The toast must be the text ResponseError gives for code 1002, which ties the message to
        // the server's refusal and not to a local check.
        assertEquals(ResponseError.getMsgForCode(1002), ShadowToast.getTextOfLatestToast());
    }

    // job 2: number check -> calling code (for result) -> SMS code filled in by SMSReceiver -> password -> registered
    @Test
    public void registerWithPhoneSmsCodeAndPassword() throws Exception {
        // Prepared before VerificationActivity is built, because building that screen sends the
        // code by SMS at once.
        TestEnv.smsService();
        CheckPhoneActivity check = Robolectric.buildActivity(CheckPhoneActivity.class).setup().get();
        check.findViewById(R.id.check_phone_tv_code).performClick();
        // The code picker is started for a result, so this Intent is kept to hand the result back
        // through receiveResult.
        Intent forCode = shadowOf(check).getNextStartedActivity(); // for result
        CountryCodeActivity codes = Robolectric.buildActivity(CountryCodeActivity.class, forCode).setup().get();
        RecyclerView list = (RecyclerView) codes.findViewById(R.id.country_code_rv_codes);
        // A RecyclerView binds no rows until it is measured and laid out; without these two calls
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // United Kingdom (+44)
        assertTrue(codes.isFinishing());
        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and Intent are delivered to the checking screen by hand.
        shadowOf(check).receiveResult(forCode, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
        assertEquals("+44", text(check, R.id.check_phone_tv_code));

        // substring(2) drops the two-digit calling code that newPhone puts in front, leaving the
        // national part to type under +44.
        String number = TestEnv.newPhone().substring(2);
        ((EditText) check.findViewById(R.id.check_phone_et_input)).setText("0" + number); // the leading 0 is dropped
        check.findViewById(R.id.check_phone_btn_next).performClick();
        Intent toVerify = next(check);
        // The extra is the calling code's digits followed by the national number, without plus
        // sign or leading zero: typing 0123 under +44 gives 44123.
        assertEquals("44" + number, toVerify.getStringExtra("phoneNumber"));

        VerificationActivity verify = Robolectric.buildActivity(VerificationActivity.class, toVerify).setup().get();
        // ShadowSmsManager records the last text sent; its destination is the number and its body
        // is the code.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("44" + number, sms.getDestinationAddress());
        // Sent as a system broadcast so the app's own SMS receiver reads the code out of the PDU,
        // as it would on a device.
        app.sendBroadcast(smsReceived("+44" + number, sms.getText())); // the SMS arrives on the user's own phone
        Intent toRegister = next(verify);
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
        // The code field now holds exactly the SMS body, and the screen has moved on to
        // RegisterActivity without a tap.
        assertEquals(sms.getText(), text(verify, R.id.verification_et_code));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        ((EditText) register.findViewById(R.id.register_account_et_password)).setText("Secret7");
        register.findViewById(R.id.register_account_btn_finish).performClick();
        assertEquals(MainActivity.class.getName(), next(register).getComponent().getClassName());
        // Finishing registration starts IMService as well as opening MainActivity.
        assertEquals(IMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Account saved = SharedPreferencesUtils.readAccount(app);
        assertEquals("44" + number, saved.phone);
        assertTrue(app.isLogin);
        // the server now holds the account with that password
        assertEquals(saved.id, TestEnv.data(TestEnv.call("user/login.php?phone_number=44" + number + "&password=Secret7&mode=1", null)).optString("id"));
        assertNotLogged("Secret7");
    }

    // job 2, rule: a resend, then its 30 s countdown, fills in no code: only the SMS to the number (or the user) gives it
    @Test
    public void resendFillsInNoCode() {
        // The 31 s waits each outlast a 30 s countdown: the first re-enables resend, the second
        // ends the countdown that the resend started.
        TestEnv.smsService();
        VerificationActivity verify = Robolectric.buildActivity(VerificationActivity.class,
                new Intent().putExtra("phoneNumber", TestEnv.newPhone())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        click(verify.findViewById(R.id.verification_btn_resend));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Neither the resend nor the countdowns may put a code into the field or move on to
        // RegisterActivity.
        assertEquals("", text(verify, R.id.verification_et_code));
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertTrue(verify.findViewById(R.id.verification_btn_resend).isEnabled());
    }

    // job 2, rules: an already registered number is told so; a password outside 4-20 letters/digits is refused locally
    @Test
    public void registerRefusesTakenNumberAndBadPassword() throws Exception {
        String phone = TestEnv.newPhone();
        // Registered first, so check_phone.php reports the number as taken.
        TestEnv.register(phone);
        CheckPhoneActivity check = Robolectric.buildActivity(CheckPhoneActivity.class).setup().get();
        ((EditText) check.findViewById(R.id.check_phone_et_input)).setText(phone.substring(2)); // default code +86
        check.findViewById(R.id.check_phone_btn_next).performClick();
        // A taken number makes the checking screen finish after its toast; waitFor blocks until
        // the server's answer has arrived.
        TestEnv.waitFor(check::isFinishing);
        assertEquals(app.getString(R.string.toast_exist_phone), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(check).getNextStartedActivity());

        String fresh = TestEnv.newPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("phoneNumber", fresh)).setup().get();
        ((EditText) register.findViewById(R.id.register_account_et_password)).setText("pa ss!");
        // pa ss! holds a space and a punctuation mark, so RegisterActivity refuses it before
        // sending any request.
        register.findViewById(R.id.register_account_btn_finish).performClick();
        // Lets the main looper run the posted work so the toast is shown before it is read.
        idle();
        assertEquals(app.getString(R.string.toast_password_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPreferencesUtils.isLogined(app));
        // check_phone.php must still give response_code 0 for the fresh number, so no registration
        // reached the server.
        assertEquals(0, new JSONObject(TestEnv.call("user/check_phone.php?phone_number=" + fresh, null)).getInt("response_code"));
    }

    // job 3: SettingActivity's login entry opens LoginActivity, which logs in through login.php and saves the account
    @Test
    public void logInFromSettings() {
        String phone = TestEnv.newPhone();
        String id = TestEnv.register(phone);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // While logged out, the user row in SettingActivity leads to LoginActivity.
        setting.findViewById(R.id.setting_ll_user).performClick();
        Intent toLogin = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_password)).setText("pass1234");
        login.findViewById(R.id.login_btn_login).performClick();
        // LoginActivity finishes only after login.php succeeds; waitFor blocks until then.
        TestEnv.waitFor(login::isFinishing);
        assertTrue(app.isLogin);
        assertEquals(id, app.mAccount.id);
        assertEquals(id, SharedPreferencesUtils.readAccount(app).id);
        // The password is kept in the saved account, which the launch-time login of job 1 uses.
        assertEquals("pass1234", SharedPreferencesUtils.readAccount(app).password);
        assertEquals(IMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotLogged("pass1234");
    }

    // job 3, branches: an empty phone number is refused locally; ProductDetailActivity's login prompt leads to LoginActivity
    @Test
    public void loginChecksAndProductDetailPrompt() throws Exception {
        // Built without extras and with no phone typed, so only the local empty-phone check can
        // answer.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_password)).setText("pass1234");
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals(app.getString(R.string.toast_input_phone), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        String seller = TestEnv.register(TestEnv.newPhone());
        TestEnv.publish(seller, "Chair", 25);
        // The seller's products are read with the app's own query and Gson types, so the Product
        // passed to the detail is parsed the way the app parses it.
        List<Product> products = gson("product/product_list.php?user_id=" + seller + "&own_count=0&count=10"
                + "&data_mode=5&operate_mode=1&type_id=0&latitude=0&longitude=0", new TypeToken<List<Product>>() { }.getType());
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(app, ProductDetailActivity.class).putExtra("product", products.get(0))).setup().get();
        // Nobody is logged in here, so the favourite tap shows custom_dialog instead of calling
        // the server; confirming it starts LoginActivity.
        detail.findViewById(R.id.product_detail_tv_love).performClick(); // favourite needs a login
        confirm(detail, "custom_dialog");
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    // job 4: log out from SettingActivity: saved data cleared, IM service stopped, MessageFragment (MessageEvent 1) emptied
    @Test
    public void logOut() throws Exception {
        // Logs an account in and returns it; its id is the sender of the message below.
        Account me = TestEnv.login();
        app.startService(); // running since the login, as LoginActivity leaves it
        String seller = TestEnv.register(TestEnv.newPhone());
        // A one-photo product published by multipart upload; the reply's id field is the product
        // id the message refers to.
        String product = multipart("product/publish_product.php", "user_id=" + seller
                + "&type_id=10000001&type_parent_id=10000000&name=Desk&price=30&currency=USD&photo_size=1", "desk.png", PNG, "photo_1").getString("id");
        // A message from the logged-in account to the seller gives that account's inbox exactly
        // one row.
        TestEnv.call("message/message_defer.php", "send_id=" + me.id + "&accept_id=" + seller + "&product_id=" + product
                + "&type=1&content_type=1&content=Still+for+sale%3F&session=");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Switches MainActivity to the message tab; the inbox fills only after its fetch returns,
        // hence the wait for one row.
        main.findViewById(R.id.main_btn_message).performClick();
        idle();
        RecyclerView inbox = (RecyclerView) main.findViewById(R.id.message_rv);
        TestEnv.waitFor(() -> inbox.getChildCount() == 1);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_btn_exit).performClick();
        // Confirms the exit dialog, which does the log-out work.
        confirm(setting, "exit_dialog");
        assertTrue(setting.isFinishing());
        assertFalse(SharedPreferencesUtils.isLogined(app));
        assertFalse(app.isLogin);
        // getNextStoppedService shows that logging out stopped IMService.
        assertEquals(IMService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Runs the posted MessageEvent so the inbox fragment has cleared its rows before they are
        // counted.
        idle();
        assertEquals(0, inbox.getChildCount()); // no rows left on screen
        screen.pause().stop().destroy(); // unregisters its fragments from EventBus
    }

    // job 5: clearing the cache in SettingActivity deletes the files under CachePathUtil's tmp folder
    @Test
    public void clearLocalCache() throws Exception {
        // A file is placed in the tmp image folder before the screen exists, so clearing has
        // something to delete.
        File cropped = new File(new CachePathUtil().getTmpImagePath(), "crop_1.jpg");
        Files.write(cropped.toPath(), new byte[]{1, 2, 3});
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_ll_clear).performClick();
        // Clearing finishes asynchronously; the done toast marks its end, and only then is the
        // file checked.
        TestEnv.waitFor(() -> app.getString(R.string.toast_cache_clear_done).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cropped.exists());
    }

    // job 6: a higher server versionCode -> update dialog -> DownloadManager enqueue + apk_download_id -> install on completion
    @Test
    public void updateDownloadsAndInstallsApk() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_ll_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.about_ll_check).performClick();
        // The check is a server request; dialog_version appears only when the server's versionCode
        // is higher than the installed one.
        TestEnv.waitFor(() -> about.getSupportFragmentManager().findFragmentByTag("dialog_version") != null);
        confirm(about, "dialog_version");

        // The download id is read from preferences under apk_download_id; -1 is the default when
        // nothing was saved.
        long id = (Long) SharedPreferencesUtils.getParam(app, "apk_download_id", -1L);
        DownloadManager downloads = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertTrue(shadowOf(request).getUri().toString().endsWith("/market/version/market.apk"));
        // the system finishes the download and broadcasts DOWNLOAD_COMPLETE
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the same id, which the app's receiver answers by
        // starting the installer.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install Intent's data ends in /<id>, so it points at the download that just
        // completed.
        assertTrue(install.getData().toString().endsWith("/" + id));
    }

    // job 6, branch: when the installed versionCode equals the server's (2), the not-updated toast shows instead
    @Test
    public void updateNotNeededWhenVersionEqual() {
        // Sets the installed versionCode to 2, equal to the server's, so the check offers no
        // update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_ll_check).performClick();
        TestEnv.waitFor(() -> app.getString(R.string.toast_not_updated).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(about.getSupportFragmentManager().findFragmentByTag("dialog_version"));
    }

    // job 7: AboutActivity opens ProtocolActivity, which loads the server's agreement page for the locale
    @Test
    public void userAgreementForLocale() throws Exception {
        // Each case: the resource qualifier for the locale, the page file the URL must end with,
        // and the lang attribute that page must contain.
        String[][] cases = {{"en-rUS", "protocol.html", "lang=\"en\""}, {"zh-rCN", "protocol_cn.html", "lang=\"zh-CN\""},
                {"zh-rTW", "protocol_tw.html", "lang=\"zh-TW\""}};
        for (String[] c : cases) {
            // The new qualifiers apply to activities built afterwards, so each case builds a fresh
            // AboutActivity.
            RuntimeEnvironment.setQualifiers(c[0]);
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            about.findViewById(R.id.about_ll_protocol).performClick();
            ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
            String url = shadowOf((WebView) protocol.findViewById(R.id.protocol_text)).getLastLoadedUrl();
            assertTrue(url, url.endsWith("/market/" + c[1]));
            // Fetches the loaded URL over HTTP to check the server actually serves the page in
            // that language.
            assertTrue(get(url).contains(c[2]));
        }
    }

    /** The SMS_RECEIVED broadcast that the system sends: one GSM SMS-DELIVER PDU (UCS-2 text) from that number. */
    private static Intent smsReceived(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The address field holds only digits; the plus sign decides the type-of-address byte
        // instead.
        String digits = from.replace("+", "");
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes: 12 digits write 12.
        pdu.write(digits.length());
        // 0x91 marks an international number and is used when the sender starts with +; 0x81 is
        // used otherwise.
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        // An odd number of digits is padded with F so the digits pair up into whole bytes.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            // Each pair is written with its digits swapped: digits 4412 give 0x44 then 0x21, and a
            // last digit 5 padded with F gives 0xF5.
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x08); // UCS-2
        pdu.writeBytes(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}); // time stamp
        // UCS-2 text is two bytes per character, so a six-digit code takes 12 bytes and the length
        // byte is that byte count; write keeps only its low 8 bits.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        // format 3gpp makes the platform parse the pdus as GSM PDUs.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    /** No line of the app's log holds the password: it goes in the request's body, not in its logged address. */
    private static void assertNotLogged(String password) {
        // ShadowLog holds the app's log lines; String.valueOf turns a null message into "null", so
        // contains never meets null.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains(password));
        }
    }

    /**
     * Reads the whole reply as UTF-8 text; try-with-resources closes the stream even when reading
     * fails.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
