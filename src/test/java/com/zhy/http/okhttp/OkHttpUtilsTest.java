package com.zhy.http.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/** The okhttp replacement against a local server on 127.0.0.1: GET, form POST, text POST, download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttpUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;

    /** What a callback got, and on which thread. */
    private static class Outcome {
        volatile Object response;
        volatile Exception error;
        volatile boolean onMainThread;
        volatile boolean done;
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port, and a backlog of 0 leaves it to the system.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // The reply is "method query content-type X-Test body", with absent parts as "null". A
            // GET with a=1 2 and X-Test h gives "GET a=1%202 null h ", ending in a space because
            // the body is empty.
            String reply = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + type + " " + exchange.getRequestHeaders().getFirst("X-Test") + " " + body.toString("UTF-8");
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A new client for each test, so no connections carry over from the previous test's
        // server.
        OkHttpUtils.initClient(new OkHttpClient());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private StringCallback stringCallback(final Outcome outcome) {
        return new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // Records the delivery thread, because the tests demand callbacks on the main
                // thread.
                outcome.onMainThread = Looper.myLooper() == Looper.getMainLooper();
                outcome.response = response;
                outcome.done = true;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                outcome.onMainThread = Looper.myLooper() == Looper.getMainLooper();
                outcome.error = e;
                outcome.done = true;
            }
        };
    }

    /**
     * Callbacks posted to the paused main looper run only when it is idled here. The test gives up
     * after 10 s and then fails on done.
     */
    private static void await(Outcome outcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!outcome.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no callback came", outcome.done);
    }

    @Test
    public void getAndPostsDeliverTheBodyOnTheMainThread() throws Exception {
        Outcome get = new Outcome();
        OkHttpUtils.get().url(base + "/echo").addParams("a", "1 2").addHeader("X-Test", "h").build()
                .execute(stringCallback(get));
        await(get);
        // The space in the query value is sent as %20, and a GET carries no Content-Type.
        assertEquals("GET a=1%202 null h ", get.response);
        assertTrue(get.onMainThread);

        Outcome form = new Outcome();
        OkHttpUtils.post().url(base + "/echo").addParams("username", "u").addParams("password", "p&q").build()
                .execute(stringCallback(form));
        await(form);
        // The & inside a form value is encoded as %26, so it cannot split the pair.
        assertEquals("POST null application/x-www-form-urlencoded null username=u&password=p%26q",
                form.response);

        Outcome text = new Outcome();
        OkHttpUtils.postString().url(base + "/echo").content("<a>1</a>")
                .mediaType(MediaType.parse("application/xml; charset=utf-8")).build()
                .execute(stringCallback(text));
        await(text);
        assertEquals("POST null application/xml; charset=utf-8 null <a>1</a>", text.response);
    }

    @Test
    public void httpErrorAndUnreachableServerGoToOnError() throws Exception {
        Outcome missing = new Outcome();
        OkHttpUtils.get().url(base + "/missing").build().execute(stringCallback(missing));
        await(missing);
        assertNull(missing.response);
        assertTrue(missing.error.getMessage().contains("404"));
        assertTrue(missing.onMainThread);

        // With the server stopped, the next GET cannot connect and must end in onError.
        server.stop(0);
        Outcome down = new Outcome();
        OkHttpUtils.get().url(base + "/echo").build().execute(stringCallback(down));
        await(down);
        assertNotNull(down.error);
    }

    @Test
    public void fileCallBackSavesTheDownloadAndHandsOverTheFile() throws Exception {
        final Outcome outcome = new Outcome();
        // This folder does not exist yet, so the callback has to create it before writing.
        File dir = new File(tmp.getRoot(), "made/by/callback");
        OkHttpUtils.post().url(base + "/echo").addParams("k", "v").build()
                .execute(new FileCallBack(dir.getAbsolutePath(), "out.bin") {
                    @Override
                    public void onResponse(Object response, int id) {
                        outcome.response = response;
                        outcome.done = true;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        outcome.error = e;
                        outcome.done = true;
                    }
                });
        await(outcome);
        File file = (File) outcome.response;
        assertEquals(new File(dir, "out.bin"), file);
        // The saved file holds the response body byte for byte.
        assertEquals("POST null application/x-www-form-urlencoded null k=v",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
