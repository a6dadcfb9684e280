/*
 * Exercises DataCollectionAgent's event storage and upload against a local JDK HttpServer serving
 * /interface/batchUpload.service. onEvent stores each event under files/datacollection as Base64
 * text of a zip that holds the event XML. doEventUpload sends the stored events in one request
 * built from the given RequestData, and onEventRealtime sends a single event at once. The second
 * test holds the batch reply back to check that a batch still in flight stops a second batch from
 * sending its events again.
 */
package com.chinamobile.cmccwifi.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.chinamobile.cmccwifi.network.RequestData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Business events are kept in files and sent in one batch to a collection server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataCollectionAgentTest {

    /** The collection server's answer to an upload it took: return code 0. */
    private static void answerSuccess(HttpExchange ex) throws IOException {
        // The reply for every accepted upload: returnCode 0 in the response header.
        byte[] reply = "<root><responseHeader><returnCode>0</returnCode></responseHeader></root>".getBytes("UTF-8");
        // The exact byte length is sent as the content length, and closing the body stream ends
        // the exchange.
        ex.sendResponseHeaders(200, reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }

    @Test
    public void savedEventsAreSentInOneBatch() throws Exception {
        // Handler threads add each request body here, and the test polls it with timeouts.
        BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/interface/batchUpload.service", ex -> {
            InputStream in = ex.getRequestBody();
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // body as one token.
            bodies.add(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            answerSuccess(ex);
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Takes host:port with no scheme.
            DataCollectionAgent.init("127.0.0.1:" + server.getAddress().getPort());
            RequestData header = new RequestData();
            header.setMobileNo("13800000000"); // as the app holds it in memory, in plain text

            // nothing saved yet: no request, and the upload lock is given back
            DataCollectionAgent.doEventUpload(context, header);
            DataCollectionAgent.onEvent(context, "feedback", "<feedback>slow</feedback>");
            File dir = new File(context.getFilesDir(), "datacollection");
            String[] saved = dir.list();
            assertEquals(1, saved.length);
            // Stored file name: the event name, an @, and the .bizmessage suffix.
            assertTrue(saved[0], saved[0].startsWith("feedback@") && saved[0].endsWith(".bizmessage"));
            // The stored file is Base64 text. Decoded, it is a zip whose first entry holds the
            // event XML unchanged.
            String zipped = new String(java.nio.file.Files.readAllBytes(new File(dir, saved[0]).toPath()), "UTF-8");
            ZipInputStream unzip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(zipped)));
            unzip.getNextEntry();
            assertEquals("<feedback>slow</feedback>", new Scanner(unzip, "UTF-8").useDelimiter("\\A").next());

            DataCollectionAgent.doEventUpload(context, header);
            String body = bodies.poll(10, TimeUnit.SECONDS);
            assertNotNull(body);
            // Newlines are removed so the contains checks do not depend on how the body is broken
            // into lines.
            body = body.replace("\n", "");
            assertTrue(body, body.contains("<mobileNo>13800000000</mobileNo>"));
            // The stored Base64 text goes into the CDATA section unchanged, with the event name as
            // infName and zipType 1.
            assertTrue(body, body.contains("<inf><infName>feedback</infName><zipType>1</zipType><infMessage><![CDATA["
                    + zipped + "]]></infMessage></inf>"));
            // No further request within 300 ms, so the one stored file went out in a single batch.
            assertEquals(null, bodies.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aRealtimeEventSentDuringABatchDoesNotLetASecondBatchSendItAgain() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
        CountDownLatch batchAnswered = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool lets the realtime request be served while the handler holding the batch reply is
        // blocked. On the server's default single dispatcher thread, it would wait behind the
        // batch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/interface/batchUpload.service", ex -> {
            String body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            bodies.add(body);
            try {
                // the batch is answered only when the test says so; the realtime event at once
                if (body.contains("<infName>feedback</infName>")) {
                    // Capped at 10 seconds, so the handler cannot hang past the test. The finally
                    // block releases it earlier.
                    batchAnswered.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // answer now
            }
            answerSuccess(ex);
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            DataCollectionAgent.init("127.0.0.1:" + server.getAddress().getPort());
            RequestData header = new RequestData();
            File dir = new File(context.getFilesDir(), "datacollection");
            DataCollectionAgent.onEvent(context, "feedback", "<feedback>slow</feedback>");
            DataCollectionAgent.doEventUpload(context, header);
            // The batch body has arrived but its reply is held, so the batch is still in flight.
            assertNotNull(bodies.poll(10, TimeUnit.SECONDS));

            DataCollectionAgent.onEventRealtime(context, header, "speed", "<speed>1</speed>");
            assertTrue(bodies.poll(10, TimeUnit.SECONDS).contains("<infName>speed</infName>"));
            // the realtime answer is handled: its file is gone
            for (int i = 0; i < 100 && String.join(",", dir.list()).contains("speed@"); i++) {
                Thread.sleep(100);
            }
            // An extra margin after the file is gone, before the second batch is tried.
            Thread.sleep(300);
            // the batch is still being sent: a second one must not start and send the feedback again
            DataCollectionAgent.doEventUpload(context, header);
            // No request within a second: the feedback file still belongs to the open batch and is
            // not sent twice.
            assertEquals(null, bodies.poll(1, TimeUnit.SECONDS));
        } finally {
            // Released in finally, so the held handler replies even when an assert failed. The 500
            // ms lets that reply be written before the server stops.
            batchAnswered.countDown();
            Thread.sleep(500);
            server.stop(0);
        }
    }
}
