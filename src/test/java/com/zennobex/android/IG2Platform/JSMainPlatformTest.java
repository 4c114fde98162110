/*
 * Drives JSMainPlatform against the quicksdk classes and Engine's shadow platform, and checks what
 * reaches the engine through the recorded native calls. It covers init, login and logout, role
 * reports, payments, and the GET and POST helpers against a local HTTP server.
 */
package com.zennobex.android.IG2Platform;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quicksdk.Payment;
import com.quicksdk.User;
import com.quicksdk.entity.OrderInfo;
import com.sun.net.httpserver.HttpServer;
import com.zennobex.android.jgxcore.Engine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ShadowPlatform.class})
public class JSMainPlatformTest {
    private JSMainPlatform platform;

    @Before
    public void start() throws Exception {
        // Reset before each launch because the field is static and would carry over from another
        // run.
        Engine.ShadowPlatform.initAccepted = false;
        platform = Engine.launch().get().myJSPlatform;
    }

    @Test
    public void initResultIsHandedOnUntilTheEngineTakesIt() {
        // While the engine doesn't accept the init result, every update hands it over again, so
        // two updates make two calls. Once initAccepted is set, update three hands it over once
        // more and it is taken; update four sends nothing, so there are three calls in all.
        platform.update();
        platform.update();
        assertEquals(asList(asList(true), asList(true)), Engine.of("nativeOnInitFinish"));
        Engine.ShadowPlatform.initAccepted = true;
        platform.update();
        platform.update();
        assertEquals(3, Engine.of("nativeOnInitFinish").size());
    }

    @Test
    public void loginAndLogoutReachTheEngine() {
        platform.login();
        // Login completes asynchronously; Engine.until waits for the token before update delivers
        // login result 1.
        assertTrue(Engine.until(() -> !platform.getToken().isEmpty()));
        platform.update();
        assertEquals(asList(asList(1)), Engine.of("nativeOnLoginFinish"));
        // The token is JSON with the channel type, the game id from Constants, a 36-character UUID
        // token and a guest uin.
        assertTrue(platform.getToken(), platform.getToken().matches("\\{\"type\":\"quick\",\"appid\":\"YOUR_GAME_ID\",\"token\":\"[0-9a-f-]{36}\",\"game_uin\":\"guest-.*\"}"));

        platform.logout();
        platform.update();
        // Logout reaches the engine as 2 on the next update.
        assertEquals(asList(2), Engine.of("nativeOnLoginFinish").get(1));
    }

    @Test
    public void roleIsReportedOnTheFirstCallAndForItsEvents() {
        // The first call reports the role even for a plain event; later calls report only for
        // enterServer and levelUp, so level 4 from chat is not reported and 3 stays.
        platform.setInfo("chat", "r1", "Role", "1", "s1", "Server", "0", "0", "", "0");
        assertEquals("1", User.getInstance().getGameRoleInfo().getGameUserLevel());
        platform.setInfo("enterServer", "r1", "Role", "2", "s1", "Server", "0", "0", "", "0");
        assertEquals("2", User.getInstance().getGameRoleInfo().getGameUserLevel());
        platform.setInfo("levelUp", "r1", "Role", "3", "s1", "Server", "0", "0", "", "0");
        assertEquals("3", User.getInstance().getGameRoleInfo().getGameUserLevel());
        platform.setInfo("chat", "r1", "Role", "4", "s1", "Server", "0", "0", "", "0");
        assertEquals("3", User.getInstance().getGameRoleInfo().getGameUserLevel());
    }

    @Test
    public void paymentSendsTheOrderAndReportsItsResult() throws Exception {
        platform.setInfo("enterServer", "r1", "Role", "2", "s1", "Server", "0", "0", "", "0");
        platform.payPurchase("gem60", "Gems", "60 gems", "1", "6.0", "u1", "", "{\"a\":1}", "1");
        OrderInfo order = Payment.getInstance().getOrderInfo();
        // The order id starts with the role id, server id and product id. The JSON extras {"a":1}
        // become "a:1;", followed by the payId entry.
        assertTrue(order.getCpOrderID().startsWith("r1-s1-gem60-"));
        assertEquals("a:1;payId:" + order.getCpOrderID() + ";", order.getExtrasParams());
        platform.update();
        assertEquals(asList(asList(0)), Engine.of("nativeOnPayFinish"));

        // With setPaid(true) the payment result is 1 instead of 0; the finally block resets it so
        // later payments see an unpaid state.
        Payment.getInstance().setPaid(true);
        try {
            platform.payPurchase("gem60", "Gems", "60 gems", "1", "6.0", "u1", "", "{}", "1");
        } finally {
            Payment.getInstance().setPaid(false);
        }
        platform.update();
        assertEquals(asList(1), Engine.of("nativeOnPayFinish").get(1));

        // the engine's thread buys twice before the UI thread runs the first payment
        Thread engine = new Thread(() -> {
            platform.payPurchase("gem60", "Gems", "60 gems", "1", "6.0", "u1", "", "{}", "1");
            platform.payPurchase("gem120", "Gems", "120 gems", "1", "12.0", "u1", "", "{}", "1");
        });
        // The purchases made on another thread are posted to the main looper as two tasks. Each
        // runOneTask runs exactly one of them, in order, so the second order does not replace the
        // first before it is sent.
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(Payment.getInstance().getOrderInfo().getCpOrderID().startsWith("r1-s1-gem60-"));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(Payment.getInstance().getOrderInfo().getCpOrderID().startsWith("r1-s1-gem120-"));
    }

    @Test
    public void postAndGetReturnTheBody() throws Exception {
        HttpServer server = Engine.serve(exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // The reply ends with a line "end", and the helpers join the body's lines with no
            // separator, so "POST null x=2\nend" comes back as "POST null x=2end". GET carries the
            // parameters in the query with an empty body; for POST the query is null.
            String text = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body + "\nend";
            Engine.reply(exchange, 200, text.getBytes("UTF-8"));
        });
        try {
            assertEquals("GET a=1&b=2 end", JSMainPlatform.sendGet(Engine.url(server, "/get"), "a=1&b=2"));
            assertEquals("POST null x=2end", JSMainPlatform.sendPost(Engine.url(server, "/post"), "x=2"));
        } finally {
            server.stop(0);
        }
    }
}
