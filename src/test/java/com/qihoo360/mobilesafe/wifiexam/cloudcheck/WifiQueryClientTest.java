/*
 * Checks both halves of WifiQueryClient. encodeRequest wraps a JSON query into RequestMessage
 * bytes, and sendQuery posts those bytes to a URL and parses the RespondMessage reply. sendQuery
 * returns null when the reply carries error code 3 instead of 0. A local HTTP server answers with
 * a fixed reply whose error code the test switches between calls.
 */
package com.qihoo360.mobilesafe.wifiexam.cloudcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.qihoo360.mobilesafe.cloudsafe.model.RequestMessage;
import com.qihoo360.mobilesafe.cloudsafe.model.RespondMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WifiQueryClientTest {

    @Test
    public void requestIsEncodedAndAnswerDecodedOverHttp() throws Exception {
        byte[] request = WifiQueryClient.getInstance(RuntimeEnvironment.getApplication())
                .encodeRequest("wifi_sdk", "wifi", false, "{\"ssid\":\"CMCC\"}");
        RequestMessage decoded = RequestMessage.parseFrom(request);
        assertEquals("wifi_sdk", decoded.product);
        // wifi_query holds the JSON as Base64 text without line breaks, so decoding it yields the
        // original query.
        assertEquals("{\"ssid\":\"CMCC\"}", new String(Base64.decode(decoded.wifi_query.toByteArray(), Base64.NO_WRAP)));

        final AtomicReference<byte[]> posted = new AtomicReference<byte[]>();
        // A one-element array lets the handler lambda read a value the test changes later, which a
        // plain local could not, since lambdas capture only effectively final locals.
        final int[] errorCode = {0};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/q", exchange -> {
            InputStream in = exchange.getRequestBody();
            posted.set(in.readAllBytes());
            byte[] answer = RespondMessage.newBuilder().setError_code(errorCode[0])
                    .setWifi_result(a.a.a.a.ByteString.copyFrom("eyJzYWZlIjoxfQ==".getBytes())).build().toByteArray();
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/q";
            RespondMessage ok = WifiQueryClient.sendQuery(request, false, url, null);
            assertNotNull(ok);
            assertEquals("eyJzYWZlIjoxfQ==", new String(ok.wifi_result.toByteArray()));
            // The server received as many bytes as encodeRequest produced.
            assertEquals(request.length, posted.get().length);
            errorCode[0] = 3;
            // Same server, but the reply now carries error code 3, so sendQuery gives null instead
            // of the message.
            assertNull(WifiQueryClient.sendQuery(request, false, url, null));
        } finally {
            server.stop(0);
        }
    }
}
