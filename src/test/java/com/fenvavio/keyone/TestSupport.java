package com.fenvavio.keyone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.fenvavio.keyone.accounts.ServerApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.BindException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubs.MailServer;

/** Shared by the tests: the server replacement in-process, a fresh ServerApi, and waiting for worker threads. */
public final class TestSupport {

    private static MailServer server;

    private TestSupport() {
    }

    /** Starts the server replacement on the host:port of config.json once per test JVM (the pom gives each test class its own). */
    public static synchronized MailServer server() throws Exception {
        if (server == null) {
            try {
                server = MailServer.start("src/main/assets/config.json");
            } catch (BindException alreadyRunning) {
                return null; // the README's start command runs it in its own process
            }
        }
        MailServer.version = "1.0";
        return server;
    }

    /** A new phone: the app's process-wide ServerApi is replaced, as at a fresh start. */
    public static void freshServerApi() throws Exception {
        server();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        Constructor<ServerApi> constructor = ServerApi.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = ServerApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    /** Empties the app's process-wide state left by earlier tests: database instance, refresh listeners and flags, favorite queues. */
    public static void freshAppState() throws Exception {
        Field database = com.fenvavio.keyone.accounts.MailDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        Field listeners = com.fenvavio.keyone.accounts.RefreshNotifier.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(null)).clear();
        com.fenvavio.keyone.accounts.RefreshNotifier.consumeRefreshRequest();
        Field inboxRefresh = InboxActivity.class.getDeclaredField("needRefresh");
        inboxRefresh.setAccessible(true);
        inboxRefresh.set(null, false);
        com.fenvavio.keyone.accounts.MailQueueHolder.getPrimaryQueue().clear();
        com.fenvavio.keyone.accounts.MailQueueHolder.getSecondaryQueue().clear();
    }

    /** The in-process server's HTTP listener, once server() has started it. */
    public static HttpServer http() throws Exception {
        return (HttpServer) serverField().get(server);
    }

    private static Field serverField() throws Exception {
        Field field = MailServer.class.getDeclaredField("server");
        field.setAccessible(true);
        return field;
    }

    /** Runs the steps while the in-process server does not answer (its port closed), then serves again, state kept. */
    public static void whileServerDown(Callable<?> steps) throws Exception {
        HttpServer http = http();
        java.net.InetSocketAddress address = http.getAddress();
        http.stop(0);
        try {
            steps.call();
        } finally {
            HttpServer again = HttpServer.create(address, 0);
            again.createContext("/", server);
            again.setExecutor(http.getExecutor());
            again.start();
            serverField().set(server, again);
        }
    }

    /** Runs the steps while the in-process server answers the paths under prefix through the handler, which may hand on to the server. */
    public static void whileAnswering(String prefix, HttpHandler handler, Callable<?> steps) throws Exception {
        http().createContext(prefix, handler);
        try {
            steps.call();
        } finally {
            http().removeContext(prefix);
        }
    }

    /** Answers the request with the body given. */
    public static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Runs the main looper until the condition holds, letting the app's worker threads work (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }
}
