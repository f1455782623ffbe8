/*
 * Runs FunHttpHelper against a real JDK HttpServer on a free loopback port, started before each
 * test and stopped after it. The server sends the method, X-Test header, Content-Type and body
 * back as text, so the assertions read what the client actually sent. send turns the asynchronous
 * callback into a return value through a latch, while sendSync is checked directly.
 */
package com.milavia.sdk.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The SDK's HTTP client against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FunHttpClientTest {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default; base
        // reads the actual port back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers "<method> <X-Test header> <content type> <body>", or 500 under /fail
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // getFirst gives null for a missing header, which prints as the word null: a GET with
            // X-Test one and no body echoes GET one null followed by a trailing space.
            byte[] out = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Test") + " "
                    + ex.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8"))
                    .getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 reply, not its character count.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/fail") ? 500 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Sends through FunHttpHelper and waits for the callback: [response, exception]. */
    private Object[] send(FunRequest request) throws Exception {
        // Whichever callback runs fills its slot: slot 0 with code|body, slot 1 with the
        // exception.
        Object[] result = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                result[0] = response.httpCode() + "|" + response.bodyString();
                done.countDown();
            }

            @Override
            public void onFailure(FunHttpException ex) {
                result[1] = ex;
                done.countDown();
            }
        });
        // A bounded wait, so a lost callback fails the test instead of hanging; the latch also
        // makes the callback's writes visible to this thread.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void getAndPostCarryHeadersAndBodies() throws Exception {
        Object[] get = send(new FunRequest.Builder().url(base + "/a").header("X-Test", "one").get().build());
        assertEquals("200|GET one null ", get[0]);

        Object[] post = send(new FunRequest.Builder().url(base + "/b").addHeader("X-Test", "two")
                .post(FunRequestBody.createJsonBody("{\"k\":1}")).build());
        // Only prefix and suffix are checked, since the content type may carry a charset before
        // the body.
        assertTrue(String.valueOf(post[0]), ((String) post[0]).startsWith("200|POST two application/json"));
        assertTrue(((String) post[0]).endsWith("{\"k\":1}"));
    }

    @Test
    public void errorStatusAndRefusedConnectionReachOnFailure() throws Exception {
        Object[] error = send(new FunRequest.Builder().url(base + "/fail").get().build());
        // A 500 status goes to onFailure, carrying the code in the exception.
        assertEquals(500, ((FunHttpException) error[1]).httpCode());

        // Stopping the server first makes the next connection fail; only that an exception arrives
        // is checked.
        server.stop(0);
        Object[] refused = send(new FunRequest.Builder().url(base + "/gone").get().build());
        assertNotNull(refused[1]);
    }

    @Test
    public void sendSyncReturnsAReadableBody() {
        // sendSync blocks and returns the response itself; the body ends with the text sent, after
        // the echo prefix.
        FunResponse response = FunHttpHelper.sendSync(new FunRequest.Builder().url(base + "/s")
                .post(FunRequestBody.createTextBody("hello")).build());
        assertEquals(200, response.httpCode());
        assertTrue(response.bodyString(), response.bodyString().endsWith(" hello"));
    }
}
