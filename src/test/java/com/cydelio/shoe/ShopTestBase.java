package com.cydelio.shoe;

import android.os.Looper;

import com.cydelio.shoe.data.WebApi;
import com.cydelio.shoe.manager.UserManager;
import com.sun.net.httpserver.HttpServer;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.function.Function;

import shopserver.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the shop server replacement on a free port for each test and points the app at it.
 * Background requests run at once on the calling thread; their answers are posted to the main
 * looper, which the tests idle.
 */
public abstract class ShopTestBase {

    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "123456";

    protected ShopServer server;

    @Before
    public void startServer() {
        server = ShopServer.start(0);
        System.setProperty(WebApi.SERVER_PROPERTY, server.getBaseUrl());
        BackgroundExecutor.setExecutor(Runnable::run);
        UserManager.getInstance().exit();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(WebApi.SERVER_PROPERTY);
    }

    /** Runs what the main looper holds until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a server on 127.0.0.1 that answers each request with the body given for its path. */
    protected static HttpServer answering(Function<String, String> bodyForPath) throws IOException {
        HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", exchange -> {
            byte[] body = bodyForPath.apply(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        own.start();
        return own;
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs the ready-made account in through UserManager, as the login screen does. */
    protected static void login() {
        UserManager.getInstance().login(PHONE, PASSWORD, new com.cydelio.shoe.data.EmptyCallback());
        waitFor(() -> UserManager.getInstance().isLogin());
    }
}
