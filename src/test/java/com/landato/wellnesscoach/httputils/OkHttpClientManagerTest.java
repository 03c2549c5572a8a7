/*
 * Starts a local HTTP server on a free port before each test and calls OkHttpClientManager's
 * static async methods against it. The login context decodes the posted form into received, and
 * the broken context always answers 500. Recorder captures which callback ran and on which thread.
 * awaitOnMainLooper alternates short sleeps with draining Robolectric's main looper, because the
 * callbacks are posted there and do not run until the looper is idled.
 */
package com.landato.wellnesscoach.httputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The server calls of every screen: form fields posted as given, answers delivered on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {

    private HttpServer server;
    private String base;
    private final Map<String, String> received = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user/login", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                // The limit of 2 keeps any '=' inside the value. Decoding both parts means "p
                // w&=1" arrives whole only if the client encoded it.
                String[] kv = pair.split("=", 2);
                received.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            // The request's Content-Type is stored in the same map under its own key.
            received.put("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            answer(exchange, 200, "{\"code\":\"SUCCESS\",\"data\":\"token-1\"}");
        });
        server.createContext("/broken", exchange -> answer(exchange, 500, "oops"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, int status, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The exact body length is sent in the headers; try-with-resources closes the body, which
        // ends the exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Records what reached the callback, and whether it ran on the main thread. */
    private static class Recorder extends OkHttpClientManager.ResultCallback<String> {
        String success;
        Exception failure;
        boolean onMainThread;

        @Override
        public void onSuccess(String response) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            success = response;
        }

        @Override
        public void onFailure(Exception e) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            failure = e;
        }

        boolean done() {
            // Both fields still null means no callback has run yet.
            return success != null || failure != null;
        }
    }

    private static void awaitOnMainLooper(Recorder recorder) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds. The method returns quietly on timeout, and
        // the caller's assertions then fail.
        for (int i = 0; i < 500 && !recorder.done(); i++) {
            Thread.sleep(10);
            // Runs whatever tasks are queued on the main looper, including the posted callback.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postAsynSendsTheFormFieldsAndDeliversTheBodyOnTheMainThread() throws Exception {
        // LinkedHashMap keeps the fields in insertion order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("email", "anna@example.org");
        // The space, '&' and '=' must be encoded so the server's split and decode recover the
        // original value.
        params.put("password", "p w&=1");
        params.put("nickname", null);
        Recorder recorder = new Recorder();

        OkHttpClientManager.postAsyn(base + "user/login", recorder, params);
        // Right after the call nothing has been delivered, since the main looper has not been
        // idled yet.
        assertFalse("the answer waits for the main looper", recorder.done());
        awaitOnMainLooper(recorder);

        assertEquals("{\"code\":\"SUCCESS\",\"data\":\"token-1\"}", recorder.success);
        assertTrue(recorder.onMainThread);
        assertEquals("anna@example.org", received.get("email"));
        assertEquals("p w&=1", received.get("password"));
        assertFalse("a null value is left out", received.containsKey("nickname"));
        assertTrue(received.get("Content-Type").startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void anErrorStatusOrAnUnreachableServerGoesToOnFailureOnTheMainThread() throws Exception {
        Recorder status = new Recorder();
        OkHttpClientManager.getAsyn(base + "broken", status);
        awaitOnMainLooper(status);
        assertNotNull(status.failure);
        assertTrue(status.onMainThread);

        // Stopping the server first makes the same base address unreachable for the next call.
        server.stop(0);
        Recorder unreachable = new Recorder();
        OkHttpClientManager.postAsyn(base + "user/login", unreachable, new HashMap<String, String>());
        awaitOnMainLooper(unreachable);
        assertNotNull(unreachable.failure);
        assertTrue(unreachable.onMainThread);
    }
}
