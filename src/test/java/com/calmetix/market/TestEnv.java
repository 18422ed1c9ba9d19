package com.calmetix.market;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calmetix.market.entitiy.Account;
import com.calmetix.market.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Brings up the stand-ins that the tests and the start talk to (stubs/server, and Debian's prosody with
 * stubs/xmpp), when they aren't running yet, and waits on the main looper for Volley's answers.
 */
public final class TestEnv {
    public static final int PORT = Integer.getInteger("market.port", 18090);
    public static final int XMPP_PORT = Integer.getInteger("market.xmpp.port", 15222);

    private TestEnv() {
    }

    public static void startServer() {
        start(PORT, System.getProperty("java.home") + "/bin/java", "stubs/server/MarketServer.java", String.valueOf(PORT));
    }

    public static void startXmpp() {
        new File("/tmp/market-xmpp").mkdirs();
        start(XMPP_PORT, "prosody", "--config", "stubs/xmpp/prosody.cfg.lua");
    }

    private static synchronized void start(int port, String... command) {
        if (isOpen(port)) {
            return;
        }
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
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
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A phone number that no test used before. */
    public static String newPhone() {
        return "86" + (System.nanoTime() / 1000 % 10000000000L);
    }

    /** Registers a user on the server with the password "pass1234" and returns its id. */
    public static String register(String phone) {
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
        return data(call("product/publish_product.php", "user_id=" + userId + "&type_id=10000001&type_parent_id=10000000&name=" + name
                + "&price=" + price + "&original_price=" + (price * 2) + "&desc=As+new&currency=USD&degree=1&photo_size=0")).optString("id");
    }

    /** The "data" object of a server answer. */
    public static JSONObject data(String answer) {
        try {
            return new JSONObject(answer).getJSONObject("data");
        } catch (JSONException e) {
            throw new IllegalStateException(answer, e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
