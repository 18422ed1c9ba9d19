package com.calmetix.market;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
