package com.zentezo.platform.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zentezo.platform.http.IAspHttpCallback;
import com.zentezo.platform.http.IAspHttpCallbackEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientHandlerTest {

    static class Recorder implements IAspHttpCallbackEx {
        final CountDownLatch done = new CountDownLatch(1);
        String body;
        String file;
        int status;
        int error;

        public void handleRequestComplete(int id, int statusCode, Hashtable headers, InputStream in, int len) {
            status = statusCode;
            try {
                body = in == null ? null : new String(in.readAllBytes(), "UTF-8");
            } catch (Exception e) {
                body = "read failed";
            }
            done.countDown();
        }

        public void handleRequestError(int id, int errorCode) {
            error = errorCode;
            done.countDown();
        }

        public void handleProgressChanged(int id, int downloaded, int total) {
        }

        public void handleDownloadFileFinish(int id, String filePath) {
            file = filePath;
            done.countDown();
        }
    }

    @Test
    public void postGetDownloadAndErrorReachTheCallback() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            byte[] out = ("got:" + new String(in, "UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getQuery() == null ? 200 : 404, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.createContext("/headers", exchange -> {
            byte[] out = (exchange.getRequestHeaders().getFirst("X-A") + exchange.getRequestHeaders().getFirst("X-B")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            HttpClientHandler handler = new HttpClientHandler();
            Recorder post = new Recorder();
            Hashtable headers = new Hashtable();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            handler.post(base + "/echo", headers, "a=1&b=x y", 0, post);
            assertTrue(post.done.await(10, TimeUnit.SECONDS));
            assertEquals(200, post.status);
            assertEquals("got:a=1&b=x+y", post.body);
            // A form field without "=" goes with an empty value; a JSON body keeps its type and goes in UTF-8.
            assertEquals("got:a=1&flag=", posted(handler, base + "/echo", "application/x-www-form-urlencoded", "a=1&flag"));
            assertEquals("got:{\"city\":\"北京\"}", posted(handler, base + "/echo", "application/json", "{\"city\":\"北京\"}"));

            Recorder missing = new Recorder();
            handler.get(base + "/echo?missing", null, missing);
            assertTrue(missing.done.await(10, TimeUnit.SECONDS));
            assertEquals(404, missing.status);
            assertEquals(null, missing.body);

            Recorder refused = new Recorder();
            handler.get("http://127.0.0.1:1/none", null, refused);
            assertTrue(refused.done.await(10, TimeUnit.SECONDS));
            assertEquals(-1, refused.error);

            File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "f.txt");
            Recorder download = new Recorder();
            new HttpDownloadHandler().downloadFile(base + "/echo", null, target.getPath(), download);
            assertTrue(download.done.await(10, TimeUnit.SECONDS));
            assertEquals(target.getPath(), download.file);
            assertEquals("got:", new String(Files.readAllBytes(target.toPath()), "UTF-8"));

            // A get and a download carry the global header (X-A) and the call's own (X-B).
            Hashtable own = new Hashtable();
            own.put("X-B", "2");
            handler.setHeader("X-A", "1");
            Recorder got = new Recorder();
            handler.get(base + "/headers", own, got);
            assertTrue(got.done.await(10, TimeUnit.SECONDS));
            assertEquals("12", got.body);
            HttpDownloadHandler downloader = new HttpDownloadHandler();
            downloader.setHeader("X-A", "1");
            Recorder file = new Recorder();
            downloader.downloadFile(base + "/headers", own, target.getPath(), file);
            assertTrue(file.done.await(10, TimeUnit.SECONDS));
            assertEquals("12", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
        } finally {
            server.stop(0);
        }
    }

    /** An https server whose certificate no authority signed (a self-signed one) is refused. */
    @Test
    public void aSelfSignedServerIsRefused() throws Exception {
        File store = new File(RuntimeEnvironment.getApplication().getCacheDir(), "self.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                "-storepass", "changeit", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1")
                .inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "changeit".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Recorder get = new Recorder();
            new HttpHandler().get("https://127.0.0.1:" + server.getAddress().getPort() + "/", null, get);
            assertTrue(get.done.await(10, TimeUnit.SECONDS));
            assertEquals(-1, get.error);
        } finally {
            server.stop(0);
        }
    }

    /** The body that the echo service got from a post of data with the given Content-Type. */
    private static String posted(HttpClientHandler handler, String url, String contentType, String data) throws Exception {
        Hashtable headers = new Hashtable();
        headers.put("Content-Type", contentType);
        Recorder post = new Recorder();
        handler.post(url, headers, data, 0, post);
        assertTrue(post.done.await(10, TimeUnit.SECONDS));
        return post.body;
    }
}
